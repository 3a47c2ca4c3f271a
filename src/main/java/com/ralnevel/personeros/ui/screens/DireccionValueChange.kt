/*
 * Adapts a String callback for the optional address field by handing each new text and the held
 * state to setDireccion.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

/** Actualiza la dirección (campo opcional). */
internal class DireccionValueChange(
    private val direccion: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setDireccion(direccion, it)
    }
}
