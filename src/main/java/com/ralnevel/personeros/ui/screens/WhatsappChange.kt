/*
 * Forwards each new whatsapp text to setWhatsappValue along with the held state holder.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class WhatsappChange(
    private val whatsappDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setWhatsappValue(whatsappDelegate, it)
    }
}
