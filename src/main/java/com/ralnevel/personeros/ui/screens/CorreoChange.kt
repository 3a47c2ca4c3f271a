/*
 * Forwards each new correo text to setCorreoValue along with the held state holder.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class CorreoChange(
    private val correoDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setCorreoValue(correoDelegate, it)
    }
}
