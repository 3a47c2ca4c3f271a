package com.ralnevel.personeros.ui.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.ralnevel.personeros.data.repository.ActaEscrutinioRepository
import com.ralnevel.personeros.data.room.UploadState
import com.ralnevel.personeros.workers.ActaUploadWorker

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel de la bandeja de sincronización de actas de escrutinio.
 *
 * Responsabilidades:
 *  - Observar reactivamente las actas locales y la preferencia WiFi-only.
 *  - Permitir cambiar el filtro mostrado.
 *  - Disparar sincronización completa (resetea FALLO y fuerza worker).
 *  - Reintentar un acta concreta (vuelve a PENDIENTE y fuerza worker).
 *
 * @param app Application para resolver el repositorio y encolar el worker.
 */
class ActasBandejaVM(app: Application) : AndroidViewModel(app) {

    private val repo = ActaEscrutinioRepository(app)

    private val _ui = MutableStateFlow(ActasBandejaUiState())
    /** Estado observable de la bandeja. */
    val ui: StateFlow<ActasBandejaUiState> = _ui.asStateFlow()

    init {
        viewModelScope.launch {
            // combine emits only after both flows have emitted once; until then the defaults apply
            // (empty list, wifiOnly true). Copying the current state keeps filtro and the toast.
            // The collect is what keeps the combined flow running.
            combine(
                repo.observeTodas(),
                repo.observeWifiOnly()
            ) { lista, wifi ->
                _ui.update { it.copy(items = lista, wifiOnly = wifi) }
            }.collect { /* drenaje del flow */ }
        }
    }

    /** Cambia el filtro de la lista mostrada. */
    fun cambiarFiltro(f: ActasBandejaFiltro) {
        // tryEmit on a MutableStateFlow never fails.
        _ui.tryEmit(_ui.value.copy(filtro = f))
    }

    /** Persiste el toggle “Subir solo con Wi-Fi”. */
    fun setWifiOnly(b: Boolean) {
        viewModelScope.launch { repo.setWifiOnly(b) }
    }

    /**
     * Fuerza la sincronización:
     *  - Devuelve actas en FALLO a PENDIENTE (reset).
     *  - Encola el worker forzando el uso de red.
     */
    fun sincronizarAhora() {
        viewModelScope.launch {
            // Reset before enqueueing, so the worker finds the formerly failed actas already
            // PENDIENTE.
            repo.resetearFallidos()
            _ui.update { it.copy(sincronizando = true, toastear = "Sincronizando…") }
            ActaUploadWorker.enqueueForzarRed(getApplication())
            // Apaga el indicador tras un breve delay
            delay(1500)
            _ui.update { it.copy(sincronizando = false) }
        }
    }

    /**
     * Resetea a PENDIENTE un acta concreta
     * y dispara un worker inmediato.
     */
    fun reintentarItem(idLocal: Long) {
        viewModelScope.launch {
            // An unknown id does nothing: no state change, no worker, no toast.
            val entity = repo.getById(idLocal) ?: return@launch
            repo.updateEstado(entity.id_local, UploadState.PENDIENTE, 0, null)
            ActaUploadWorker.enqueueForzarRed(getApplication())
            _ui.update { it.copy(toastear = "Reintentando subida…") }
        }
    }

    /** Limpia el toast transitorio. */
    fun consumirToast() {
        // Cleared once shown so the same message is not shown again.
        _ui.tryEmit(_ui.value.copy(toastear = null))
    }
}
