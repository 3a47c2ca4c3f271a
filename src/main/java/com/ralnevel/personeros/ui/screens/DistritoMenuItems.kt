/*
 * Emits one dropdown item per district name. Clicking an item stores that name in the shared
 * distrito state and sets distExp to false, closing the enclosing menu.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.DistritoMenuItems(
    distritos: List<String>,
    distrito: MutableState<String>,
    distExp: MutableState<Boolean>
) {
    // An empty list leaves the menu with no items to choose.
    distritos.forEach { d ->
        DropdownMenuItem(
            text = { Text(d) },
            onClick = remember(distrito, d, distExp) {
                {
                    // Select the district and close the menu
                    distrito.value = d
                    distExp.value = false
                }
            }
        )
    }
}
