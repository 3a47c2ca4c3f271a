/*
 * Fills the district menu with one item per name; a click stores that name and closes the menu
 * through distExpState.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.DistritoMenuContent(
    distritos: List<String>,
    distritoState: MutableState<String>,
    distExpState: MutableState<Boolean>
) {
    // An empty distritos list leaves the menu with no items.
    distritos.forEach { d ->
        DropdownMenuItem(
            text = { Text(d) },
            onClick = { distritoState.value = d; distExpState.value = false }
        )
    }
}
