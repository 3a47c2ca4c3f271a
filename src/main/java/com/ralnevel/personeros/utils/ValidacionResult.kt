/*
 * Holds one validation outcome; fields that were never measured keep their defaults.
 */
package com.ralnevel.personeros.utils

data class ValidacionResult(
    val ok: Boolean,
    val motivo: String = "",
    val sugerencia: String = "",
    val ladoLargoPx: Int = 0,
    val brilloPromedio: Double = 0.0,
    val contrasteStd: Double = 0.0,
    val nitidezVarLaplace: Double = 0.0
)
