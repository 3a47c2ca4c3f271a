/*
 * Draws the standard dropdown arrow icon and reads the shared expansion flag, so the icon
 * recomposes to show the open or closed state.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FabDniModalTrailingIcon(
    expandMesa: MutableState<Boolean>,
) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandMesa.value)
}
