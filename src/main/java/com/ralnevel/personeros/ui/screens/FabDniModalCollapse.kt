/*
 * Closes the dropdown by setting the shared expansion flag to false when invoked.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class FabDniModalCollapse(
    private val expandMesa: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expandMesa.value = false
    }
}
