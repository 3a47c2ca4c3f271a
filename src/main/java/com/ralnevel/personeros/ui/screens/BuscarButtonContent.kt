/*
 * Fills a button's row with a small white progress spinner while the DNI lookup is loading, and
 * otherwise with a search icon, a 4 dp gap and the label "Buscar". The choice comes from the
 * dniLookupLoading flag in the observed PersoneroCentroUiState, so the same button shows progress
 * without any extra parameter.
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

@Composable
internal fun RowScope.BuscarButtonContent(state: State<PersoneroCentroUiState>) {
    // Reading state.value inside the composable subscribes it to changes, so it recomposes and
    // switches branches whenever the loading flag flips.
    val isLoading = state.value.dniLookupLoading
    if (isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        // The icon has no content description because the "Buscar" text right after it labels the
        // button.
        Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("Buscar")
    }
}
