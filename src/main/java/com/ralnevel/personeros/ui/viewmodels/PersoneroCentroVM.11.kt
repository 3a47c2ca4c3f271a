package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.repository.MesaRepository
import kotlinx.coroutines.launch

class PersoneroCentroVM(application: Application) : AndroidViewModel(application) {

    private val mesaRepository = MesaRepository()

    fun confirmarFabAbrirAsignarMesa() {
        val st = _uiState.value
        // Before step 3, RENIEC/ONPE data or a person found by DNI prefill the form instead
        if (st.asignarPasoActual < 3) {
            if (st.reniecUsado || st.onpeSugirioNumMesa != null) {
                preseleccionarCentroYMesaONPEyAbrirForm()
                return
            }
            if (st.dniLookupResult?.persona != null) {
                preseleccionarCentroYMesaONPEyAbrirForm()
                return
            }
        }
        // Otherwise both the FAB DNI centre and mesa are needed. If either is null, the form stays
        // closed.
        val centro = st.fabDniCentro
        val mesa = st.fabDniMesa
        if (centro != null && mesa != null) {
            _uiState.value = st.copy(
                showAsignarMesaForm = true,
                mesaAsignar = mesa,
                centroAsignar = centro,
                personeroAsignar = null,
                observacionesAsignacion = "",
                asignacionError = null,
                asignacionExitosa = false,
                showFabDniDialog = false,
            )
            // Loads the mesa choices for the chosen centre once the form is shown.
            loadMesasDisponibles(centro.id_centro)
        }
    }

    fun confirmarRegistrarYAsignarCentro(
        dni: String,
        nombre: String,
        apellidos: String,
        telefono1: String?,
        whatsapp: String?,
        correo: String?,
        provincia: String?,
        distrito: String?,
        direccion: String?,
    ) {
        val state = _uiState.value
        // Without a selected centre nothing is sent and no loading flag is set.
        val centro = state.centroParaAsignarPC ?: return
        viewModelScope.launch {
            _uiState.value = state.copy(
                registrandoAsignacion = true,
                registroAsignacionError = null,
            )
            // Missing provincia or distrito fall back to the centre's own values. The mesa is null
            // because this is a CENTRO assignment, and blank observations are sent as null.
            mesaRepository.registroAsignacionInteligente(
                "CENTRO",
                dni,
                nombre,
                apellidos,
                telefono1,
                whatsapp,
                correo,
                provincia ?: centro.provincia,
                distrito ?: centro.distrito,
                direccion,
                centro.id_centro,
                null,
                state.observacionesAsignacion.takeIf { it.isNotBlank() },
            ).onSuccess {
                // Reads the current state, not the earlier snapshot, so changes made while the
                // request ran are kept.
                _uiState.value = _uiState.value.copy(
                    asignacionExitosa = true,
                    showRegistrarPCDialog = false,
                    showAsignarPCDialog = false,
                    registrandoAsignacion = false,
                )
                refreshAll(centro.id_centro)
            }.onFailure { err ->
                _uiState.value = _uiState.value.copy(
                    registrandoAsignacion = false,
                    registroAsignacionError = err.message ?: "Error al registrar y asignar personero centro",
                )
            }
        }
    }
}
