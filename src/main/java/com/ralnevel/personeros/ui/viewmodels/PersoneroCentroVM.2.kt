package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.PersoneroDisponible
import com.ralnevel.personeros.data.repository.MesaRepository
import kotlinx.coroutines.launch

class PersoneroCentroVM(application: Application) : AndroidViewModel(application) {
    private val mesaRepository = MesaRepository()

    private fun loadMesasForCentro(centroId: Int) {
        val tag = "PersoneroCentroVM.loadMesas"
        viewModelScope.launch {
            // Loading and error are tracked per centro, so several centros can load at once; a
            // retry clears that centro's previous error before the request starts.
            _uiState.value = _uiState.value.copy(
                cargandoMesasPorCentro = _uiState.value.cargandoMesasPorCentro + centroId,
                errorMesasPorCentro = _uiState.value.errorMesasPorCentro - centroId
            )

            Log.d(tag, "Cargando mesas centroId=$centroId ...")

            mesaRepository.getMesas(centroId)
                .onSuccess { mesas ->
                    Log.d(tag, "OK centroId=$centroId -> ${mesas.size} mesas. IDs=${mesas.map { it.id_mesa }}")

                    val mapa = _uiState.value.mesasPorCentro.toMutableMap()
                    // Removing before re-inserting moves this centro to the end of the map's
                    // insertion order, since toMutableMap returns a LinkedHashMap.
                    mapa.remove(centroId)
                    mapa[centroId] = mesas

                    _uiState.value = _uiState.value.copy(
                        mesasPorCentro = mapa.toMap(),
                        cargandoMesasPorCentro = _uiState.value.cargandoMesasPorCentro - centroId
                    )
                }
                .onFailure { e ->
                    val msg = e.message ?: "Error al cargar mesas"
                    // Failure sets both the per-centro error and the global errorMessage.
                    Log.e(tag, "FAIL centroId=$centroId -> $msg", e)

                    _uiState.value = _uiState.value.copy(
                        errorMesasPorCentro = _uiState.value.errorMesasPorCentro + (centroId to msg),
                        cargandoMesasPorCentro = _uiState.value.cargandoMesasPorCentro - centroId,
                        errorMessage = msg
                    )
                }
        }
    }

    fun openAsignarMesa(mesa: Mesa, centro: CentroVotacion) {
        // Resets selection, RENIEC data and confirmation so nothing from a previous assignment
        // carries over.
        _uiState.value = _uiState.value.copy(
            asignarModalAbierto = true,
            mesaParaAsignar = mesa,
            centroParaAsignar = centro,
            personeroSeleccionado = null,
            observaciones = "",
            personeroRENIEC = null,
            reniecModalAbierto = false,
            flujoAsignacion = FlujoAsignacionPM.MESA_MANUAL_RENIEC,
            honorariosConfirm = false,
            confirmAction = null,
            mostrarConfirmacion = false
        )
        // Called after the state update so loadMesasDisponibles reads the new centroParaAsignar
        // for provincia and distrito.
        loadMesasDisponibles(centro.id_centro)
    }

    private fun loadPersonerosDisponibles(provincia: String, distrito: String, centroId: Int?) {
        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.getPersonerosCentroDisponibles()
                // An unsuccessful response keeps the previous list; only a thrown exception
                // empties it.
                if (response.isSuccessful && response.body() != null) {
                    _uiState.value = _uiState.value.copy(
                        personerosDisponibles = response.body()!!
                    )
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    personerosDisponibles = emptyList()
                )
            }
        }
    }

    private fun loadMesasDisponibles(centroId: Int?) {
        viewModelScope.launch {
            // Snapshot taken at launch; personeros are loaded only if a centro was set at that
            // moment.
            val s = _uiState.value
            val provincia = s.centroParaAsignar?.provincia
            val distrito = s.centroParaAsignar?.distrito

            mesaRepository.getMesasDisponibles(
                centroId = centroId,
                provincia = provincia,
                distrito = distrito
            ).onSuccess { disponibles ->
                _uiState.value = _uiState.value.copy(mesasDisponibles = disponibles)

                // cargar personeros
                s.centroParaAsignar?.let { centro ->
                    loadPersonerosDisponibles(centro.provincia, centro.distrito, centroId)
                }
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(
                    errorMessage = e.message ?: "Error al cargar mesas disponibles"
                )
            }
        }
    }

    /**
     * Choosing from the list drops any RENIEC result, so only one personero source is active.
     */
    fun selectPersonero(personero: PersoneroDisponible) {
        _uiState.value = _uiState.value.copy(
            personeroSeleccionado = personero,
            personeroRENIEC = null
        )
    }

    // Formularios
    fun updateObservaciones(text: String) {
        _uiState.value = _uiState.value.copy(observaciones = text)
    }

    fun closeAsignarModal() {
        // Only hides the modal; mesa, centro and selection stay until the next openAsignarMesa
        // resets them.
        _uiState.value = _uiState.value.copy(asignarModalAbierto = false)
    }
}
