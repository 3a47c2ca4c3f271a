/*
 * Function object that writes each string it receives into the held state, replacing the old
 * value.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class ApellidosChangeHandler(
    private val apellidos: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        apellidos.value = it
    }
}
