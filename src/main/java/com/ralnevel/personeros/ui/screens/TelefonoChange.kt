/*
 * Forwards each new telefono text to setTelefonoValue along with the held state holder.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class TelefonoChange(
    private val telefonoDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setTelefonoValue(telefonoDelegate, it)
    }
}
