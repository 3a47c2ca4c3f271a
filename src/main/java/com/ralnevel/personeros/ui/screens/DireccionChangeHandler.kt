/*
 * Callback that writes each new text value into the shared direccion state.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class DireccionChangeHandler(private val direccion: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { direccion.value = it }
}
