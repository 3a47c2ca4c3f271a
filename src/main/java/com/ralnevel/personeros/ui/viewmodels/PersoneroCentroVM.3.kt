package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.repository.MesaRepository
import kotlinx.coroutines.launch

class PersoneroCentroVM(application: Application) : AndroidViewModel(application) {

    private val mesaRepository = MesaRepository()

    /**
     * The reason is reset so text typed for an earlier target does not carry over.
     */
    fun abrirDesasignarCentro(centroId: Int) {
        _uiState.value = _uiState.value.copy(
            showDesasignarMotivoDialog = true,
            desasignacionTipo = "CENTRO",
            desasignacionId = centroId,
            desasignacionMotivo = ""
        )
    }

    fun abrirDesasignarMesa(mesaId: Int) {
        _uiState.value = _uiState.value.copy(
            showDesasignarMotivoDialog = true,
            desasignacionTipo = "MESA",
            desasignacionId = mesaId,
            desasignacionMotivo = ""
        )
    }

    fun cerrarDesasignarMotivoDialog() {
        _uiState.value = _uiState.value.copy(
            showDesasignarMotivoDialog = false,
            desasignacionMotivo = "",
            desasignacionTipo = null,
            desasignacionId = null
        )
    }

    fun updateDesasignacionMotivo(motivo: String) {
        _uiState.value = _uiState.value.copy(desasignacionMotivo = motivo)
    }

    fun confirmarDesasignacionConMotivo() {
        val current = _uiState.value
        val tipo = current.desasignacionTipo
        val id = current.desasignacionId
        val motivo = current.desasignacionMotivo.trim()

        // Without a pending type and id there is nothing to unassign, so the call does nothing and
        // the dialog stays as it is.
        if (id == null || tipo == null) return
        // The reason is trimmed first, so "  ab " counts as 2 characters and is rejected; the
        // dialog stays open so the user can fix it.
        if (motivo.length < 3) {
            _uiState.value = current.copy(error = "El motivo debe tener al menos 3 caracteres")
            return
        }

        when (tipo) {
            "MESA" -> desasignarMesa(id, motivo)
            "CENTRO" -> desasignarCentro(id, motivo)
        }

        // The unassignment runs in its own coroutine with id and reason passed as arguments, so
        // closing the dialog here and clearing its fields does not affect the request in flight.
        // An unrecognised type still closes the dialog.
        cerrarDesasignarMotivoDialog()
    }

    fun confirmarAsignacion() {
        val state = _uiState.value
        // Caso 1: asignación genérica de personero a mesa
        state.mesaParaAsignar?.let { mesa ->
            val personero = state.personeroSeleccionado
            if (personero == null) {
                _uiState.value = state.copy(errorAsignacion = "Debe seleccionar un personero")
                return
            }
            viewModelScope.launch {
                // Clears any earlier assignment error so only this attempt's outcome is shown.
                _uiState.value = state.copy(isSaving = true, errorAsignacion = null)
                mesaRepository.asignarMesa(
                    idMesa = mesa.id_mesa,
                    idSolicitud = personero.id_solicitud,
                    idCentro = state.centroParaAsignar?.id_centro,
                    observaciones = state.observacionesAsignacion.ifBlank { null },
                    idUsuario = personero.idUsuarioSeguro
                ).fold(
                    onSuccess = {
                        _uiState.value = _uiState.value.copy(
                            showAsignarMesaDialog = false,
                            isSaving = false,
                            asignacionExitosa = true
                        )
                        refreshAll(state.centroParaAsignar?.id_centro)
                    },
                    onFailure = {
                        _uiState.value = _uiState.value.copy(
                            isSaving = false,
                            errorAsignacion = it.message ?: "Error al asignar"
                        )
                    }
                )
            }
            // Table assignment takes precedence: without this return, a state holding both targets
            // would also run the centre assignment.
            return
        }
        // Caso 2: asignación de personero de centro
        state.centroParaAsignarPC?.let { centro ->
            val personero = state.personeroSeleccionado
            if (personero == null) {
                _uiState.value = state.copy(errorAsignacion = "Debe seleccionar un personero")
                return
            }
            viewModelScope.launch {
                _uiState.value = state.copy(isSaving = true, errorAsignacion = null)
                val idUsuario = personero.idUsuarioSeguro
                // Centre assignment needs a user id, and the check runs after isSaving was set, so
                // it must turn isSaving back off before returning.
                if (idUsuario == null) {
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        errorAsignacion = "El personero seleccionado no tiene ID de usuario asociado. Regístralo primero como usuario."
                    )
                    return@launch
                }
                mesaRepository.asignarCentroAPersonero(
                    idUsuario = idUsuario,
                    idCentro = centro.id_centro,
                    idSolicitud = personero.id_solicitud,
                    observaciones = state.observacionesAsignacion.ifBlank { null }
                ).fold(
                    onSuccess = {
                        _uiState.value = _uiState.value.copy(
                            isSaving = false,
                            asignacionExitosa = true,
                            showAsignarPCDialog = false
                        )
                        refreshAll(centro.id_centro)
                    },
                    onFailure = {
                        _uiState.value = _uiState.value.copy(
                            isSaving = false,
                            errorAsignacion = it.message ?: "Error al asignar personero de centro"
                        )
                    }
                )
            }
        }
    }

    private fun desasignarMesa(mesaId: Int, motivo: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(desasignandoMesaId = mesaId)
            mesaRepository.desasignarMesa(mesaId, motivo).fold(
                onSuccess = {
                    refreshAll()
                },
                onFailure = {
                    _uiState.value = _uiState.value.copy(error = it.message ?: "Error al desasignar")
                }
            )
            // Runs after both success and failure, so the per-table busy marker never stays set.
            _uiState.value = _uiState.value.copy(desasignandoMesaId = null)
        }
    }

}
