/*
 * Binds one Mesa to a callback as a no-argument function that forwards that Mesa.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.data.models.Mesa

class AsignarMesaRowAction(
    private val onAsignarMesa: (Mesa) -> Unit,
    private val mesa: Mesa
): () -> Unit{
     override fun invoke() {
        onAsignarMesa(mesa)
    }
}
