/*
 * Renders the header of the personero centre screen: a title and a subtitle that depend on the
 * caller's role. For a non-centre user, the subtitle is the first non-blank location text taken in
 * order from the selected filters, the first filtered centre, the assigned display names and the
 * given provincia and distrito. If all of these are blank, a fixed label is shown. For a centre
 * personero, the subtitle is the assigned centre from the profile state. The header reads
 * uiState.value and perfilPC.value during composition, so a change to either recomposes it.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.ralnevel.personeros.data.models.PerfilUsuarioCompletoResponse
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState

@Composable
internal fun PersoneroCentroHeaderContent(
    esPersoneroCentro: Boolean,
    asignadaProvinciaDisplay: String?,
    asignadaDistritoDisplay: String?,
    provincia: String?,
    distrito: String?,
    perfilPC: MutableState<PerfilUsuarioCompletoResponse?>,
    uiState: State<PersoneroCentroUiState>
) {
    Column {
        if (!esPersoneroCentro) {
            Text(
                text = "Asignación de Mesas",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )

            // Null and blank values are dropped before joining, so one filter shows alone without
            // a separator. For example, provincia "Lima" with no distrito gives "Lima". With no
            // filters the result is "", and the next source takes over.
            val subtFromFilters = listOfNotNull(
                uiState.value.provinciaFilter,
                uiState.value.distritoFilter
            ).filter { it.isNotBlank() }.joinToString(" · ")

            // Only the first centre in the filtered list is used. An empty list gives "" through
            // orEmpty, and so does a centre whose provincia and distrito are both null or blank.
            val subtFromCentros = uiState.value.filteredCentros
                .firstOrNull()
                ?.let { c -> listOfNotNull(c.provincia, c.distrito).filter { it.isNotBlank() }.joinToString(" · ") }
                .orEmpty()

            val subtFromAsignadas = listOfNotNull(
                asignadaProvinciaDisplay,
                asignadaDistritoDisplay
            ).filter { it.isNotBlank() }.joinToString(" · ")

            val subtFromUserLocation = listOfNotNull(
                provincia,
                distrito
            ).filter { it.isNotBlank() }.joinToString(" · ")

            // firstOrNull applies the priority order, so a later source is used only when every
            // earlier one is blank. For example, with no filters, no centres and assigned "Cusco",
            // the result is "Cusco" even when provincia is set.
            val subt = listOf(
                subtFromFilters, // si el usuario seleccionó filtros, esto manda
                subtFromCentros,
                subtFromAsignadas,
                subtFromUserLocation
            ).firstOrNull { it.isNotBlank() }.orEmpty()

            if (subt.isNotBlank()) {
                Text(
                    text = subt,
                    color = Color.White.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                Text(
                    text = "Jurisdicción Asignada",
                    color = Color.White.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        } else {
            Text(
                text = "Gestión de su Centro",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            // Falls back from the local name to the local code, then to a fixed label. A blank but
            // non-null nombre_local is still shown, because only null moves to the next choice.
            val nombreCentro = perfilPC.value?.centro_asignado?.nombre_local
                ?: perfilPC.value?.centro_asignado?.codigo_local
                ?: "Centro Asignado"
            Text(
                text = nombreCentro,
                color = Color.White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
