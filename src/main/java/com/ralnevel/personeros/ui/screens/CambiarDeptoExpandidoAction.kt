/*
 * Flips the shared Boolean state on each call, so two calls in a row bring back the starting
 * value.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class CambiarDeptoExpandidoAction(private val deptoExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { deptoExpanded.value = !deptoExpanded.value }
}
