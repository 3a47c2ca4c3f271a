/*
 * Callback that sets the shared role-filter expanded state to false, so repeated calls leave it
 * false.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class CerrarFiltroRolAction(private val rolFilterExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { rolFilterExpanded.value = false }
}
