/*
 * Builds a modal's two-line header: a fixed bold purple title over a grey subtitle naming the
 * given mesa. The subtitle depends on asignacionFlujo, read from the passed State, so the header
 * recomposes when that value changes. A null flow gives the plain wording, and each
 * FlujoAsignacionPM case adds its own icon and prefix.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.ui.viewmodels.FlujoAsignacionPM
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState

@Composable
internal fun RegistrarPersoneroDirectoModalTitle(
    mesa: Mesa,
    state: State<PersoneroCentroUiState>,
) {
    val flujoAsignacion = state.value.asignacionFlujo
    // Example: with no flow set and nombreCompleto "12", the subtitle reads "Asignar a Mesa 12".
    val subtituloHeader = when (flujoAsignacion) {
        null -> "Asignar a Mesa ${mesa.nombreCompleto}"
        FlujoAsignacionPM.DNI_PM_ONPE -> "🔍 Asignación ONPE · Mesa ${mesa.nombreCompleto}"
        FlujoAsignacionPM.MESA_MANUAL_RENIEC -> "✋ Asignación manual · Mesa ${mesa.nombreCompleto}"
    }
    Column {
        Text(
            "Registrar Personero",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF7B1FA2)
        )
        Text(
            subtituloHeader,
            style = MaterialTheme.typography.bodySmall,
            color = Color(0xFF546E7A)
        )
    }
}
