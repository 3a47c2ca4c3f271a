package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

// Quick DNI registration dialog. It reads the view model state, works out the name,
// address and location shown for the person, and renders the form card inside the dialog.
@Composable
private fun FabRegistroRapidoDniModal(
    viewModel: PersoneroCentroVM,
    esPersoneroCentro: Boolean,
    centroDefaultUnico: CentroVotacion? = null,
    onDismiss: () -> Unit,
) {
    val ui by viewModel.uiState.collectAsState()
    val centro = ui.fabDniCentro ?: centroDefaultUnico
    val mesa = ui.fabDniMesa
    val mesasCentro = centro?.let { ui.mesasPorCentro[it.id_centro] } ?: emptyList()
    // The `== true` turns a missing result into false; any one non-blank name, surname or mesa
    // counts as loaded.
    val onpeDatosCargados =
        ui.reniecUsado && ui.reniecResult?.let {
            !it.nombre.isNullOrBlank() || !it.apellidos.isNullOrBlank() || !it.num_mesa.isNullOrBlank()
        } == true
    val lookup = ui.dniLookupResult
    val personaPreview = lookup?.persona
    val ok = ui.reniecUsado && ui.reniecResult?.ok == true
    val ren = ui.reniecResult
    val nombresOnpe =
        (personaPreview?.nombre ?: ren?.nombre ?: listOfNotNull(ren?.first_name).joinToString(" ").ifBlank { null } ?: "").trim()
    val apellidosOnpe =
        (personaPreview?.apellidos ?: ren?.apellidos ?: listOfNotNull(ren?.paternal_last_name, ren?.maternal_last_name).joinToString(" ").ifBlank { null }
            ?: "").trim()
    val direccionOnpe = (personaPreview?.direccion ?: ren?.direccion ?: "").trim()
    // Province and district fall back to the centre, never to the lookup persona.
    val provinciaOnpe = (ren?.provincia ?: centro?.provincia ?: "").trim()
    val distritoOnpe = (ren?.distrito ?: centro?.distrito ?: "").trim()
    // Requires both a centre and a mesa.
    val mostrarForm = ui.showSeccionFormularioFab && centro != null && mesa != null

    // Keyed on Unit, so this runs once each time the dialog enters composition, not on state
    // changes. It clears the assignment flow, then preselects the default centre only if none is
    // already chosen in state.
    LaunchedEffect(Unit) {
        viewModel.limpiarAsignacionFlujo()
        if (centroDefaultUnico != null && ui.fabDniCentro == null) {
            viewModel.seleccionarFabCentro(centroDefaultUnico)
        }
    }

    Dialog(onDismissRequest = onDismiss) {
        ElevatedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
        ) {
            FabRegistroRapidoDniModalCard(
                onpeDatosCargados = onpeDatosCargados,
                personaPreview = personaPreview,
                ok = ok,
                ren = ren,
                nombresOnpe = nombresOnpe,
                apellidosOnpe = apellidosOnpe,
                centro = centro,
                mesa = mesa,
                esPersoneroCentro = esPersoneroCentro,
                mostrarForm = mostrarForm,
                ui = ui,
                viewModel = viewModel,
                direccionOnpe = direccionOnpe,
                mesasCentro = mesasCentro,
                onDismiss = onDismiss,
                provinciaOnpe = provinciaOnpe,
                distritoOnpe = distritoOnpe,
            )
        }
    }
}
