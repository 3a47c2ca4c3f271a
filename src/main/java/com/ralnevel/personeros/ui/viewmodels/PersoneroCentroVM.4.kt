package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.MiCentroStatsResponse
import com.ralnevel.personeros.data.repository.MesaRepository
import kotlinx.coroutines.launch

class PersoneroCentroVM(application: Application) : AndroidViewModel(application) {
    private val mesaRepository = MesaRepository()

    fun desasignarCentro(id: Int, motivo: String) {
        viewModelScope.launch {
            // Marks which centro is being unassigned, so only that one shows progress.
            _uiState.value = _uiState.value.copy(desasignandoCentroId = id)
            val result = mesaRepository.desasignarCentro(id, motivo)
            result.fold(
                onSuccess = { refreshAll(id) },
                onFailure = { _uiState.value = _uiState.value.copy(
                    error     = it.message ?: "Error al desasignar centro"
                )}
            )
            // Cleared after both outcomes, so a failed unassignment never leaves the centro stuck
            // as in progress.
            _uiState.value = _uiState.value.copy(desasignandoCentroId = null)
        }
    }

    fun clearAsignarSuccess() {
        _uiState.value = _uiState.value.copy(asignarSuccess = false)
    }

    // Recarga las mesas del centro
    fun refreshCentro(centroId: Int) {
        loadMesasForCentro(centroId)
    }

    fun loadMiCentroStats(onStatsLoaded: ((MiCentroStatsResponse) -> Unit)? = null) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingMiCentroStats = true)
            try {
                val resp = RetrofitInstance.api.getMiCentroStats()
                // Both the HTTP status and the body's ok flag must pass; otherwise the previous
                // miCentroStats stays and no error is set.
                if (resp.isSuccessful && resp.body()?.ok == true) {
                    // ok == true already implies a non-null body.
                    val stats = resp.body()!!
                    _uiState.value = _uiState.value.copy(
                        isLoadingMiCentroStats = false,
                        miCentroStats = stats
                    )
                    // Runs only on success, after the new stats are in the UI state.
                    onStatsLoaded?.invoke(stats)
                } else {
                    _uiState.value = _uiState.value.copy(isLoadingMiCentroStats = false)
                }
            } catch (e: Exception) {
                // Exceptions only clear the loading flag, like a rejected response.
                _uiState.value = _uiState.value.copy(isLoadingMiCentroStats = false)
            }
        }
    }

    fun avanzarPasoAsignar(paso: Int) {
        _uiState.value = _uiState.value.copy(asignarPaso = paso)
    }

    // Vuelve al primer paso y descarta los datos del turno en curso
    fun limpiarAsignacionFlujo() {
        // asignarSuccess is left as is; clearAsignarSuccess resets it.
        _uiState.value = _uiState.value.copy(
            asignarPaso          = 1,
            centroSeleccionado   = null,
            asignarRespuesta     = null,
            turnoNueva           = null,
            turnoSalienteId      = null,
            turnoPersoneroId     = null,
            turnoCodigo          = "",
            turnoPersoneroEncontrado = null,
            turnoCodigoError     = null,
            turnoMesaId          = null,
            turnoMesaNumero      = null,
            turnoCentroDestino   = null,
            turnoMensaje         = null,
            turnoMostrarHoja4    = false
        )
    }

}
