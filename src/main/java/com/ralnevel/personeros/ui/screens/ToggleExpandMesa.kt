/*
 * Flips the shared expandMesa state on each call and ignores its Boolean argument.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

class ToggleExpandMesa(
    private val expandMesa:MutableState<Boolean>
):(Boolean)->Unit{
      override fun invoke(it: Boolean) {
        expandMesa.value = !expandMesa.value
    }
}
