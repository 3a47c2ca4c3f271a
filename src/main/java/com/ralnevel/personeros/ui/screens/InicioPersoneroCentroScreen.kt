/*
 * Home screen for a personero de centro. It takes PersoneroCentroVM from the current ViewModel
 * store owner, asks it once to load this user's centro figures, and draws whatever uiState holds:
 * a spinner, an error line, or a card of figures. When the centro has an id, a button passes that
 * id to onAbrirActas so the caller can open the centro's actas.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

/** Home of the personero de centro: its centro's figures and the way into that centro's actas. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InicioPersoneroCentroScreen(onLogout: () -> Unit, onAbrirActas: (Int) -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
    // does not create a new one or lose loaded figures.
    val viewModel: PersoneroCentroVM = viewModel()
    val state by viewModel.uiState.collectAsState()
    // Keyed on Unit, so the load runs once each time the screen enters composition and not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.loadMiCentroStats() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Personero de Centro", color = Color.White, fontWeight = FontWeight.Bold) },
                actions = { IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, "Salir", tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = primaryCleanBlue)
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            val stats = state.miCentroStats
            // With no figures, miCentroStatsLoading alone chooses between the spinner and the
            // error line.
            if (stats == null) {
                if (state.miCentroStatsLoading) CircularProgressIndicator(color = primaryCleanBlue)
                else Text("No se pudo cargar su centro", color = MaterialTheme.colorScheme.error)
            } else {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // A missing centro still shows the card with the fallback title, so the
                        // mesa counts are shown even without centro details.
                        Text(stats.centro?.nombre_local ?: "Mi centro", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        stats.centro?.direccion_local?.let { Text(it) }
                        Text("Mesas: ${stats.mesas_totales}")
                        Text("Asignadas: ${stats.mesas_asignadas}")
                        Text("Libres: ${stats.mesas_libres}")
                        // The format uses the default locale and one decimal place: 87.456 shows
                        // as "87.5%", or "87,5%" where the locale uses a decimal comma.
                        Text("Cobertura: ${"%.1f".format(stats.cobertura_porcentaje)}%")
                    }
                }
                // Without a centro id there is nothing to pass to onAbrirActas, so the button is
                // left out.
                stats.centro?.id_centro?.let { id ->
                    Button(
                        onClick = { onAbrirActas(id) },
                        colors = ButtonDefaults.buttonColors(containerColor = primaryCleanBlue),
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Actas del centro") }
                }
            }
        }
    }
}
