/*
 * Callback that sets the role menu state to false, whatever its current value.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class CerrarRolMenuAction(private val rolExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { rolExpanded.value = false }
}
