/*
 * Keeps two independent screen states for an admin user, each exposed as a read-only StateFlow: a
 * coverage dashboard that drills down from GENERAL to PROVINCIA to DISTRITO, and a list of
 * solicitudes to audit. Each action launches a coroutine in viewModelScope, calls a repository and
 * folds the returned Result into a copy of the current state, so the UI sees loading, data or an
 * error message. The user's role comes from TokenDataStore at creation and again lazily at load
 * time, and is sent with every solicitudes query. Approving or rejecting a solicitud reloads the
 * list with the filters then in the state.
 */
package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.models.CoberturaResponse
import com.ralnevel.personeros.data.models.DesgloseItem
import com.ralnevel.personeros.data.models.SolicitudPersonero
import com.ralnevel.personeros.data.models.TokenDataStore
import com.ralnevel.personeros.data.repository.CoberturaRepository
import com.ralnevel.personeros.data.repository.SolicitudRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class AdminVM(application: Application) : AndroidViewModel(application) {

    private val coberturaRepository = CoberturaRepository()
    private val solicitudRepository = SolicitudRepository()
    /**
     * Built from the application context, which lives as long as the view model rather than any
     * single screen.
     */
    private val tokenDataStore = TokenDataStore(application.applicationContext)

    // ═══ Dashboard State ═══
    private val _dashboardState = MutableStateFlow(AdminDashboardUiState())
    /**
     * Only this class writes the mutable flow; observers get a read-only view, and every update
     * replaces the whole state through copy.
     */
    val dashboardState: StateFlow<AdminDashboardUiState> = _dashboardState.asStateFlow()

    // ═══ Solicitudes State ═══
    private val _solicitudesState = MutableStateFlow(SolicitudesUiState())
    val solicitudesState: StateFlow<SolicitudesUiState> = _solicitudesState.asStateFlow()
    // La carga de solicitudes en curso; una carga nueva la cancela.
    private var solicitudesJob: Job? = null

    init {
        viewModelScope.launch {
            // firstOrNull takes just one emission and stops collecting, so a later change of token
            // is not seen here; if there is no token or no role, rolUsuario keeps its default and
            // loadSolicitudes tries again itself.
            tokenDataStore.tokenData.firstOrNull()?.rol?.let { rol ->
                _solicitudesState.value = _solicitudesState.value.copy(rolUsuario = rol)
            }
        }
    }

    // ═══════════════════════════════════════════════════════════
    // DASHBOARD DE COBERTURA
    // ═══════════════════════════════════════════════════════════

    /**
     * Guarda la provincia asignada.
     */
    fun setProvinciaAsignada(provincia: String?) {
        // Only stores the value; no load is started, and nothing in this class reads
        // provinciaAsignada back.
        _dashboardState.value = _dashboardState.value.copy(provinciaAsignada = provincia)
    }

    /**
     * Guarda el distrito asignado.
     */
    fun setDistritoAsignado(distrito: String?) {
        _dashboardState.value = _dashboardState.value.copy(distritoAsignado = distrito)
    }

    /**
     * Carga la cobertura general y, si tiene éxito, el desglose.
     */
    fun loadCoberturaGeneral() {
        viewModelScope.launch {
            // The previous error is cleared at the start so a stale message does not remain beside
            // new data.
            _dashboardState.value = _dashboardState.value.copy(isLoading = true, errorMessage = null)

            val result = coberturaRepository.getCoberturaGeneral()

            result.fold(
                onSuccess = { cobertura ->
                    _dashboardState.value = _dashboardState.value.copy(
                        coberturaGeneral = cobertura,
                        nivelActual = "GENERAL",
                        isLoading = false
                    )
                    // Cargar desglose
                    cargarDesglose()
                },
                onFailure = { e ->
                    _dashboardState.value = _dashboardState.value.copy(
                        isLoading = false,
                        errorMessage = e.message ?: "Error al cargar cobertura"
                    )
                }
            )
        }
    }

    private fun cargarDesglose() {
        viewModelScope.launch {
            val result = coberturaRepository.getDesglose()
            // On failure the breakdown is dropped silently and desgloseList keeps whatever it held
            // before.
            result.onSuccess { list ->
                _dashboardState.value = _dashboardState.value.copy(desgloseList = list)
            }
            // No mostrar error para desglose
        }
    }

    /**
     * Drill-down: del nivel general a provincia.
     */
    fun drillDownProvincia(provincia: String) {
        viewModelScope.launch {
            _dashboardState.value = _dashboardState.value.copy(isLoading = true, errorMessage = null)

            val result = coberturaRepository.getCoberturaProvincia(provincia)

            // On success only the province fields change; coberturaGeneral is kept, so going back
            // shows it again without a new request. On failure nivelActual stays where it was.
            result.fold(
                onSuccess = { cobertura ->
                    _dashboardState.value = _dashboardState.value.copy(
                        coberturaProvincia = cobertura,
                        nivelActual = "PROVINCIA",
                        provinciaSeleccionada = provincia,
                        isLoading = false
                    )
                },
                onFailure = { e ->
                    _dashboardState.value = _dashboardState.value.copy(
                        isLoading = false,
                        errorMessage = e.message ?: "Error"
                    )
                }
            )
        }
    }

    /**
     * Drill-down: de provincia a distrito.
     */
    fun drillDownDistrito(provincia: String, distrito: String) {
        viewModelScope.launch {
            _dashboardState.value = _dashboardState.value.copy(isLoading = true, errorMessage = null)

            val result = coberturaRepository.getCoberturaDistrito(provincia, distrito)

            // The province is recorded as well, so a jump straight to a district still leaves a
            // province level to go back to.
            result.fold(
                onSuccess = { cobertura ->
                    _dashboardState.value = _dashboardState.value.copy(
                        coberturaDistrito = cobertura,
                        nivelActual = "DISTRITO",
                        provinciaSeleccionada = provincia,
                        distritoSeleccionado = distrito,
                        isLoading = false
                    )
                },
                onFailure = { e ->
                    _dashboardState.value = _dashboardState.value.copy(
                        isLoading = false,
                        errorMessage = e.message ?: "Error"
                    )
                }
            )
        }
    }

    /**
     * Navegar hacia atrás en el drill-down.
     */
    fun goBack() {
        // Steps up exactly one level and clears only the deeper level's data; at GENERAL, or any
        // other value, nothing changes.
        val state = _dashboardState.value
        when (state.nivelActual) {
            "DISTRITO" -> {
                _dashboardState.value = state.copy(
                    nivelActual = "PROVINCIA",
                    distritoSeleccionado = null,
                    coberturaDistrito = null
                )
            }
            "PROVINCIA" -> {
                _dashboardState.value = state.copy(
                    nivelActual = "GENERAL",
                    provinciaSeleccionada = null,
                    coberturaProvincia = null
                )
            }
        }
    }

    /**
     * Obtiene la cobertura correspondiente al nivel actual del drill-down.
     */
    fun getCurrentCobertura(): CoberturaResponse? {
        val state = _dashboardState.value
        // Any level other than DISTRITO or PROVINCIA, including GENERAL, falls back to the general
        // coverage.
        return when (state.nivelActual) {
            "DISTRITO" -> state.coberturaDistrito
            "PROVINCIA" -> state.coberturaProvincia
            else -> state.coberturaGeneral
        }
    }

    /**
     * Returns a snapshot of the current list; callers that need updates should collect
     * dashboardState instead.
     */
    fun getDesgloseList(): List<DesgloseItem> = _dashboardState.value.desgloseList

    // ═══════════════════════════════════════════════════════════
    // AUDITORÍA DE SOLICITUDES
    // ═══════════════════════════════════════════════════════════

    /**
     * Carga solicitudes con filtros opcionales.
     */
    fun loadSolicitudes() {
        // The state is read before launching, so the filters sent come from the moment of the call,
        // not from when the request runs. An earlier load still running is cancelled, so its
        // older answer cannot overwrite this one.
        val currentState = _solicitudesState.value
        solicitudesJob?.cancel()
        solicitudesJob = viewModelScope.launch {
            // The role comes from the snapshot; if it is still null or blank, for example because
            // init has not finished reading the token, it is read again here and stored for later
            // loads.
            var rolToUse = currentState.rolUsuario
            if (rolToUse.isNullOrBlank()) {
                rolToUse = tokenDataStore.tokenData.firstOrNull()?.rol
                if (rolToUse != null) {
                    _solicitudesState.value = _solicitudesState.value.copy(rolUsuario = rolToUse)
                }
            }

            _solicitudesState.value = _solicitudesState.value.copy(isLoading = true, errorMessage = null)

            val result = solicitudRepository.getSolicitudes(
                currentState.selectedEstadoFilter,
                currentState.selectedProvincia,
                currentState.selectedDistrito,
                currentState.searchQuery.ifBlank { null },
                rolToUse
            )
            // If a newer load cancelled this job while the request was running, this throws
            // CancellationException, so a superseded result never reaches the state.
            ensureActive()

            result.fold(
                onSuccess = { list ->
                    _solicitudesState.value = _solicitudesState.value.copy(
                        solicitudes = list,
                        filteredSolicitudes = applySolicitudFilters(list, _solicitudesState.value.searchQuery),
                        isLoading = false
                    )
                },
                onFailure = { e ->
                    _solicitudesState.value = _solicitudesState.value.copy(
                        isLoading = false,
                        errorMessage = e.message ?: "Error al cargar solicitudes"
                    )
                }
            )
        }
    }

    /**
     * Filter local by search query on nombre/DNI.
     */
    private fun applySolicitudFilters(list: List<SolicitudPersonero>, query: String): List<SolicitudPersonero> {
        // With a blank query the same list is returned unfiltered.
        if (query.isBlank()) return list
        return list.filter {
            // A null persona, nombreCompleto or dni counts as no match; a query of "123" matches a
            // dni "45612378" because contains checks any substring.
            it.persona?.nombreCompleto?.contains(query, ignoreCase = true) == true ||
                    it.persona?.dni?.contains(query, ignoreCase = true) == true
        }
    }

    /**
     * Actualiza el filtro de búsqueda por nombre/DNI.
     */
    fun updateSolicitudesSearch(query: String) {
        // Filters only the list already loaded, with no network call; the server-side search sent
        // by loadSolicitudes changes only on the next load.
        val filtered = applySolicitudFilters(_solicitudesState.value.solicitudes, query)
        _solicitudesState.value = _solicitudesState.value.copy(
            searchQuery = query,
            filteredSolicitudes = filtered
        )
    }

    /**
     * Cambia el filtro de estado y recarga.
     */
    fun updateSolicitudesFiltroEstado(estado: String?) {
        // The filter must be stored before calling loadSolicitudes, which takes its snapshot of
        // the state at the moment it is called.
        _solicitudesState.value = _solicitudesState.value.copy(selectedEstadoFilter = estado)
        loadSolicitudes()
    }

    /**
     * Aprueba una solicitud.
     */
    fun aprobarSolicitud(id: Int, comentarios: String? = null) {
        // Approval is sent to the repository as the estado "ASIGNADO".
        procesarEstado(id, "ASIGNADO", comentarios)
    }

    /**
     * Rechaza una solicitud.
     */
    fun rechazarSolicitud(id: Int, comentarios: String? = null) {
        procesarEstado(id, "RECHAZADO", comentarios)
    }

    /**
     * isProcessing holds the id of the solicitud being updated so the UI can mark that row; a
     * second call while one is running overwrites it, and whichever finishes first sets it back to
     * null.
     */
    private fun procesarEstado(id: Int, estado: String, comentarios: String? = null) {
        viewModelScope.launch {
            _solicitudesState.value = _solicitudesState.value.copy(
                isProcessing = id, procesarError = null
            )

            val result = solicitudRepository.actualizarEstado(id, estado, comentarios)

            result.fold(
                onSuccess = {
                    _solicitudesState.value = _solicitudesState.value.copy(
                        isProcessing = null, procesarSuccess = true
                    )
                    // Recargar lista
                    loadSolicitudes()
                },
                onFailure = { e ->
                    _solicitudesState.value = _solicitudesState.value.copy(
                        isProcessing = null,
                        procesarError = e.message ?: "Error al procesar"
                    )
                }
            )
        }
    }

    /**
     * procesarSuccess is never reset elsewhere in this class, so it stays true after a success
     * until this is called.
     */
    fun clearProcesarSuccess() {
        _solicitudesState.value = _solicitudesState.value.copy(procesarSuccess = false)
    }
}
