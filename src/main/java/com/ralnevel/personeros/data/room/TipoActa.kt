/*
 * Acta types, stored by constant name in the tipo_acta column.
 */
package com.ralnevel.personeros.data.room

enum class TipoActa {
    REGIONAL,
    PROVINCIAL_DISTRITAL
}
