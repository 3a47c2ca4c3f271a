/*
 * Forwards each new apellidos text to setApellidosValue along with the held state holder.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class ApellidosChange(
    private val apellidosDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setApellidosValue(apellidosDelegate, it)
    }
}
