/*
 * Draws the Material 3 dropdown trailing arrow, whose direction follows the provincia open flag
 * read through readProvinciaExpanded.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TrailingIconContent(
    provExpDelegate: MutableState<Boolean>
) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = readProvinciaExpanded(provExpDelegate))
}
