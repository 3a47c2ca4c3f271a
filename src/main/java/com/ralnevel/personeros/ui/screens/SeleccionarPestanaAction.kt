/*
 * Tab callback that writes its fixed idx into the shared selected-tab state, so calling it again
 * leaves the state as it is.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class SeleccionarPestanaAction(private val idx: Int, private val selectedTab: MutableState<Int>) : () -> Unit {
    override fun invoke() { selectedTab.value = idx }
}
