/*
 * Supplies the content of a search button row. The row shows either a progress spinner or a search
 * icon with the Buscar label, depending on the DNI lookup loading flag in the UI state.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState

private fun searchButtonContent(
    state: State<PersoneroCentroUiState>
): @Composable RowScope.() -> Unit = {
    if (state.value.dniLookupLoading) {
        // The loading flag is read through state.value inside the lambda, so a new flag value
        // brings a recomposition that swaps spinner and icon.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        // The icon has a null content description; the Buscar text next to it is the visible
        // label.
        Icon(
            Icons.Default.Search,
            null,
            Modifier.size(18.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text("Buscar")
    }
}
