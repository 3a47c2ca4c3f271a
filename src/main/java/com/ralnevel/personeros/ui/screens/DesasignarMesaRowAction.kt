/*
 * Binds one Mesa to a callback, and invoking it with no arguments passes that Mesa's id_mesa.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.data.models.Mesa

class DesasignarMesaRowAction(
    private val onDesasignarMesa: (Int) -> Unit,
    private val mesa: Mesa
): () -> Unit{
     override fun invoke() {
        onDesasignarMesa(mesa.id_mesa)
    }
}
