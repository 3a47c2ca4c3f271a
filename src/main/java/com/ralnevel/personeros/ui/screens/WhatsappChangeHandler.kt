/*
 * Function object that writes each string it receives into the held state, replacing the old
 * value.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class WhatsappChangeHandler(
    private val whatsapp: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        whatsapp.value = it
    }
}
