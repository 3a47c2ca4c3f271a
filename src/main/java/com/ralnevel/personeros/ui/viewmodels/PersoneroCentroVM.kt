/*
 * Drives a screen that lists voting centres and their tables (mesas) and assigns personeros to
 * them, holding all screen data in one immutable PersoneroCentroUiState published through a
 * StateFlow. Centres come from CentroVotacionRepository or straight from RetrofitInstance.api.
 * Each centre's tables are fetched on demand and cached in mesasPorCentro, and that cache also
 * feeds the text filter. Assignment runs through several modal flows: picking an existing
 * personero, registering and assigning by DNI, or assigning a centre-level personero. A DNI lookup
 * falls back to ONPE or RENIEC depending on asignacionFlujo, and every successful write ends in
 * refreshAll. Top-level extension functions at the end classify the flow and the ONPE role text.
 */
package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.MesaCentroResponse
import com.ralnevel.personeros.data.models.MiCentroStatsResponse
import com.ralnevel.personeros.data.models.Persona
import com.ralnevel.personeros.data.models.PersonaDNILookupResponse
import com.ralnevel.personeros.data.models.PersoneroDisponible
import com.ralnevel.personeros.data.models.RegistrarYAsignarMesaRequest
import com.ralnevel.personeros.data.models.ReniecResponse
import com.ralnevel.personeros.data.repository.CentroVotacionRepository
import com.ralnevel.personeros.data.repository.MesaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Public methods either update _uiState synchronously or launch in viewModelScope, so network work
 * is cancelled with the ViewModel. No method returns data to its caller; callers observe uiState
 * instead.
 */
class PersoneroCentroVM(application: Application) : AndroidViewModel(application) {

    /**
     * Both repositories are built by the ViewModel itself. centroRepository serves centre lists
     * and single-centre lookups. mesaRepository serves every table, lookup, assignment and
     * unassignment call.
     */
    private val centroRepository = CentroVotacionRepository()
    private val mesaRepository = MesaRepository()

    /**
     * The single source of truth for the screen. Each change replaces the whole value via copy, so
     * the snapshot a write starts from decides every other field it carries.
     */
    private val _uiState = MutableStateFlow(PersoneroCentroUiState())
    /**
     * Read-only view handed to the UI; only this class can emit new values.
     */
    val uiState: StateFlow<PersoneroCentroUiState> = _uiState.asStateFlow()

    /**
     * Inicializa la pantalla:
     * - Carga centros si no hay datos cargados o si [forceRefresh] = true.
     * - Si [forceRefresh] es true, limpia primero las mesas cargadas y el centro expandido.
     */
    fun inicializar(provincia: String? = null, distrito: String? = null, forceRefresh: Boolean = false) {
        // A forced refresh drops the cached tables and the expanded centre before reloading, so no
        // table list from before the reload survives it.
        if (forceRefresh) {
            // Limpiar mesas cargadas y centro expandido
            _uiState.value = _uiState.value.copy(mesasPorCentro = emptyMap(), centroExpandido = null)
        }
        // Without force, centres load only once. A second call made while the first is still
        // loading sees isLoading=true and is skipped. A call made after centres arrived sees a
        // non-empty list and is skipped too.
        if (forceRefresh || (_uiState.value.centros.isEmpty() && !_uiState.value.isLoading)) {
            loadCentros(provincia, distrito)
        }
    }

    // =========================================================================
    // Carga de centros
    // =========================================================================

    fun loadCentros(provincia: String? = null, distrito: String? = null) {
        // The filters are stored in state first so that refreshAll can later reload with the same
        // provincia and distrito.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = true, errorMessage = null,
                provinciaFilter = provincia, distritoFilter = distrito
            )
            // Primero intentar con admin_centros; si falla, usar getCentrosVotacion
            val adminResult = centroRepository.getAdminCentros(provincia, distrito)
            // The admin endpoint is tried first. Only when it fails is the public list requested,
            // and only that fallback receives the current search text, with a blank query sent as
            // null.
            val result = if (adminResult.isSuccess) {
                adminResult
            } else {
                centroRepository.getCentrosVotacion(
                    provincia, distrito, _uiState.value.searchQuery.ifBlank { null }
                )
            }
            // On success both the full list and the filtered view are replaced, using the query
            // current at completion. On failure the previous lists stay and only errorMessage and
            // isLoading change.
            result.fold(
                onSuccess = { centros ->
                    val filtrados = applyFilters(centros, _uiState.value.searchQuery)
                    _uiState.value = _uiState.value.copy(
                        centros = centros, filteredCentros = filtrados, isLoading = false
                    )
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        errorMessage = e.message ?: "Error al cargar centros", isLoading = false
                    )
                }
            )
        }
    }

    /**
     * Client-side search over the given centres, and a blank query returns the list unchanged.
     * Otherwise a centre is kept if its own fields contain the trimmed query, if a cached table
     * number equals it exactly, or if a cached table's nombreCompleto contains it.
     */
    private fun applyFilters(centros: List<CentroVotacion>, query: String): List<CentroVotacion> {
        if (query.isBlank()) return centros
        val q = query.trim()
        val state = _uiState.value

        // 1. Centro coincide por nombre_local, codigo_local, distrito o provincia
        val matchCentroDirecto = centros.filter { c ->
            c.nombre_local.contains(q, ignoreCase = true) ||
                    c.codigo_local.contains(q, ignoreCase = true) ||
                    c.distrito.contains(q, ignoreCase = true) ||
                    c.provincia.contains(q, ignoreCase = true)
        }

        // 2. Centro tiene una mesa con ese número exacto
        // Table matches only consider centres whose tables are already in mesasPorCentro. Centres
        // never expanded can match only by their own fields.
        val matchPorNumMesa = centros.filter { c ->
            val mesas = state.mesasPorCentro[c.id_centro] ?: return@filter false
            // Table numbers are compared for equality: query "12" matches num_mesa "12" but not
            // "112". A null num_mesa compares as an empty string and never matches a non-blank
            // query.
            mesas.any { m -> (m.num_mesa ?: "") == q }
        }

        // 3. Centro tiene una mesa cuyo nombreCompleto coincide
        val matchPorTextoMesa = centros.filter { c ->
            val mesas = state.mesasPorCentro[c.id_centro] ?: return@filter false
            mesas.any { m -> m.nombreCompleto.contains(q, ignoreCase = true) }
        }

        // The concatenation keeps direct matches first, then table-number matches, then table-text
        // matches. distinctBy keeps the first occurrence per id_centro, so a centre found several
        // ways appears once, at its earliest position.
        return (matchCentroDirecto + matchPorNumMesa + matchPorTextoMesa)
            .distinctBy { it.id_centro }
    }

    /**
     * Recarga centros y las mesas del centro afectado (o del expandido).
     * Sin centro, descarta todas las mesas cargadas.
     */
    private fun refreshAll(centroIdAfectado: Int? = null) {
        // Filters and the expanded id are read from this snapshot before loadCentros launches, so
        // they reflect the screen as it was at call time.
        val st = _uiState.value
        loadCentros(st.provinciaFilter, st.distritoFilter)
        // An explicit centre wins over the expanded one. If both are null, the whole table cache
        // is cleared instead of a single entry.
        val cid = centroIdAfectado ?: st.centroExpandido
        // Invalidar cache del centro afectado
        val newMesasCache = st.mesasPorCentro.toMutableMap().apply {
            if (cid != null) remove(cid) else clear()
        }
        // Only mesasPorCentro is replaced, built from the snapshot st taken on entry.
        _uiState.value = _uiState.value.copy(
            mesasPorCentro = newMesasCache.toMap(),
        )
        // Recargar mesas del centro
        if (cid != null) loadMesasForCentro(cid)
    }

    /**
     * Stores the query and refilters the centres already loaded, without any network request.
     */
    fun updateSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(
            searchQuery = query,
            filteredCentros = applyFilters(_uiState.value.centros, query)
        )
    }

    // =========================================================================
    // Expansión de centros
    // =========================================================================

    fun toggleCentroExpandido(centroId: Int) {
        val state = _uiState.value
        // Tapping the expanded centre collapses it to null. Tapping any other centre expands that
        // one instead, so at most one centre is expanded at a time.
        val nuevoExpandido = if (state.centroExpandido == centroId) null else centroId

        // Limpiar error previo
        _uiState.value = _uiState.value.copy(
            centroExpandido = nuevoExpandido,
            errorMesasPorCentro = state.errorMesasPorCentro - centroId
        )

        // Each expansion drops that centre's cached list and reloads it, so reopening a centre
        // always fetches fresh tables. Collapsing leaves the cache untouched.
        if (nuevoExpandido != null) {
            // Invalidar cache para forzar recarga fresca
            val newCache = state.mesasPorCentro.toMutableMap().apply { remove(centroId) }
            _uiState.value = _uiState.value.copy(mesasPorCentro = newCache.toMap())
            loadMesasForCentro(centroId)
        }
    }

    /**
     * Fetches one centre's tables. The centre id stays in cargandoMesasPorCentro for the whole
     * request and is removed on both outcomes. Calls for different centres can run at the same
     * time.
     */
    private fun loadMesasForCentro(centroId: Int) {
        val tag = "PersoneroCentroVM.loadMesas"
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                cargandoMesasPorCentro = _uiState.value.cargandoMesasPorCentro + centroId,
                errorMesasPorCentro = _uiState.value.errorMesasPorCentro - centroId
            )

            Log.d(tag, "Cargando mesas centroId=$centroId ...")

            mesaRepository.getMesas(centroId)
                .onSuccess { mesas ->
                    Log.d(tag, "OK centroId=$centroId -> ${mesas.size} mesas. IDs=${mesas.map { it.id_mesa }}")

                    // The map is rebuilt from the current state rather than a snapshot taken
                    // before the request, so results for other centres that arrived meanwhile are
                    // kept.
                    val mapa = _uiState.value.mesasPorCentro.toMutableMap()
                    mapa.remove(centroId)
                    mapa[centroId] = mesas

                    _uiState.value = _uiState.value.copy(
                        mesasPorCentro = mapa.toMap(),
                        cargandoMesasPorCentro = _uiState.value.cargandoMesasPorCentro - centroId
                    )
                }
                .onFailure { e ->
                    val msg = e.message ?: "Error al cargar mesas"
                    Log.e(tag, "FAIL centroId=$centroId -> $msg", e)

                    // A failure is recorded twice: per centre in errorMesasPorCentro and globally
                    // in errorMessage. Any list already cached for this centre stays in place.
                    _uiState.value = _uiState.value.copy(
                        errorMesasPorCentro = _uiState.value.errorMesasPorCentro + (centroId to msg),
                        cargandoMesasPorCentro = _uiState.value.cargandoMesasPorCentro - centroId,
                        errorMessage = msg
                    )
                }
        }
    }

    /**
     * Opens the modal for picking an existing personero for one table. The flow becomes
     * MESA_MANUAL_RENIEC, which makes later DNI lookups query RENIEC and makes
     * preseleccionarCentroYMesaONPEyAbrirForm return early.
     */
    fun openAsignarMesa(mesa: Mesa, centro: CentroVotacion) {
        _uiState.value = _uiState.value.copy(
            showAsignarModal = true,
            mesaParaAsignar = mesa,
            centroParaAsignar = centro,
            personeroSeleccionado = null,
            observacionesAsignacion = "",
            reniecResult = null,
            asignacionFlujo = FlujoAsignacionPM.MESA_MANUAL_RENIEC
        )
        // Must run after the state write above, because loadMesasDisponibles reads provincia and
        // distrito from centroParaAsignar.
        loadMesasDisponibles(centro.id_centro)
    }

    private fun loadPersonerosDisponibles(provincia: String, distrito: String, centroId: Int?) {
        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.getPersonerosCentroDisponibles()
                // A non-success response or a null body leaves the previous list in place; only a
                // thrown exception empties it.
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

    /**
     * Loads the free tables for the centre and, on success, chains the personero load. A failure
     * only sets errorMessage and skips the personero load.
     */
    private fun loadMesasDisponibles(centroId: Int?) {
        viewModelScope.launch {
            // Snapshot taken when the coroutine starts. The personero load uses centroParaAsignar
            // as it was then and is skipped if that was null.
            val s = _uiState.value
            val provincia = s.centroParaAsignar?.provincia
            val distrito = s.centroParaAsignar?.distrito

            mesaRepository.getMesasDisponibles(
                centroVotacionId = centroId,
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
     * Choosing a personero also drops any RENIEC result held in state.
     */
    fun selectPersonero(personero: PersoneroDisponible) {
        _uiState.value = _uiState.value.copy(
            personeroSeleccionado = personero,
            reniecResult = null
        )
    }

    // Formularios
    fun updateObservaciones(text: String) {
        _uiState.value = _uiState.value.copy(observacionesAsignacion = text)
    }

    /**
     * Only hides the modal. mesaParaAsignar, centroParaAsignar and the chosen personero stay set,
     * so confirmarAsignacion still branches on mesaParaAsignar afterwards.
     */
    fun closeAsignarModal() {
        _uiState.value = _uiState.value.copy(showAsignarModal = false)
    }

    /**
     * desasignacionTipo is a plain string; confirmarDesasignacionConMotivo dispatches only on
     * exactly "CENTRO" or "MESA".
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

    /**
     * Resets all four dialog fields, so a later confirm made without reopening the dialog returns
     * early on the null id.
     */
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

    /**
     * Validates, then dispatches. A missing id or type returns silently. The reason is trimmed
     * before the length check: "ab " becomes "ab", length 2, so an error is set and the dialog
     * stays open.
     */
    fun confirmarDesasignacionConMotivo() {
        val current = _uiState.value
        val tipo = current.desasignacionTipo
        val id = current.desasignacionId
        val motivo = current.desasignacionMotivo.trim()

        if (id == null || tipo == null) return
        if (motivo.length < 3) {
            _uiState.value = current.copy(errorMessage = "El motivo debe tener al menos 3 caracteres")
            return
        }

        // An unrecognised tipo dispatches nothing, yet the dialog is still closed below.
        when (tipo) {
            "MESA" -> desasignarMesa(id, motivo)
            "CENTRO" -> desasignarCentro(id, motivo)
        }

        // The dialog closes right away while the unassignment coroutine keeps running; its outcome
        // shows up through the isDesasignando fields and errorMessage.
        cerrarDesasignarMotivoDialog()
    }

    /**
     * There are two cases, chosen by state. A non-null mesaParaAsignar means a table assignment,
     * which ends at the return below. Otherwise a non-null centroParaAsignarPC means a centre
     * assignment. If both are null, nothing happens.
     */
    fun confirmarAsignacion() {
        val state = _uiState.value
        // Caso 1: asignación genérica de personero a mesa
        state.mesaParaAsignar?.let { mesa ->
            val personero = state.personeroSeleccionado
            // A missing personero is reported before any coroutine starts, so isAsignando is never
            // set.
            if (personero == null) {
                _uiState.value = state.copy(asignarError = "Debe seleccionar un personero")
                return
            }
            viewModelScope.launch {
                // The busy flag is written from the entry snapshot state, not from the current
                // value.
                _uiState.value = state.copy(isAsignando = true, asignarError = null)
                // The personero is identified by id_solicitud. idUsuarioSeguro is passed alongside
                // and may be null here, unlike in the centre case.
                mesaRepository.asignarMesa(
                    mesaId = mesa.id_mesa,
                    personeroId = personero.id_solicitud,
                    centroVotacionId = state.centroParaAsignar?.id_centro,
                    observaciones = state.observacionesAsignacion.ifBlank { null },
                    idUsuarioReal = personero.idUsuarioSeguro
                ).fold(
                    onSuccess = {
                        _uiState.value = _uiState.value.copy(
                            showAsignarModal = false,
                            isAsignando = false,
                            asignarSuccess = true
                        )
                        refreshAll(state.centroParaAsignar?.id_centro)
                    },
                    onFailure = {
                        _uiState.value = _uiState.value.copy(
                            isAsignando = false,
                            asignarError = it.message ?: "Error al asignar"
                        )
                    }
                )
            }
            // Without this return the centre case below would also run whenever
            // centroParaAsignarPC is set.
            return
        }
        // Caso 2: asignación de personero de centro
        state.centroParaAsignarPC?.let { centro ->
            val personero = state.personeroSeleccionado
            if (personero == null) {
                _uiState.value = state.copy(asignarError = "Debe seleccionar un personero")
                return
            }
            viewModelScope.launch {
                _uiState.value = state.copy(isAsignando = true, asignarError = null)
                val idUsuario = personero.idUsuarioSeguro
                // Centre assignment needs a user id, and the check runs after isAsignando was set,
                // so it must turn isAsignando back off before returning.
                if (idUsuario == null) {
                    _uiState.value = _uiState.value.copy(
                        isAsignando = false,
                        asignarError = "El personero seleccionado no tiene ID de usuario asociado. Regístralo primero como usuario."
                    )
                    return@launch
                }
                // On success the centre modal closes and refreshAll reloads the centres and this
                // centre's tables.
                mesaRepository.asignarCentroAPersonero(
                    idUsuario = idUsuario,
                    idCentro = centro.id_centro,
                    idSolicitud = personero.id_solicitud,
                    observaciones = state.observacionesAsignacion.ifBlank { null }
                ).fold(
                    onSuccess = {
                        _uiState.value = _uiState.value.copy(
                            isAsignando = false,
                            asignarSuccess = true,
                            showAsignarCentroModal = false
                        )
                        refreshAll(centro.id_centro)
                    },
                    onFailure = {
                        _uiState.value = _uiState.value.copy(
                            isAsignando = false,
                            asignarError = it.message ?: "Error al asignar personero de centro"
                        )
                    }
                )
            }
        }
    }

    /**
     * isDesasignando holds the table id while the call runs and is reset to null after either
     * outcome.
     */
    private fun desasignarMesa(mesaId: Int, motivo: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isDesasignando = mesaId)
            // After success refreshAll gets no centre id. It therefore reloads the expanded
            // centre's tables, or clears the whole table cache when no centre is expanded.
            mesaRepository.desasignarMesa(mesaId, motivo).fold(
                onSuccess = {
                    refreshAll()
                },
                onFailure = {
                    _uiState.value = _uiState.value.copy(errorMessage = it.message ?: "Error al desasignar")
                }
            )
            _uiState.value = _uiState.value.copy(isDesasignando = null)
        }
    }

    /**
     * Works like desasignarMesa but is tracked in isDesasignandoCentro. On success refreshAll
     * receives the given id as the affected centre.
     */
    fun desasignarCentro(id: Int, motivo: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isDesasignandoCentro = id)
            val result = mesaRepository.desasignarCentro(id, motivo)
            result.fold(
                onSuccess = { refreshAll(id) },
                onFailure = { _uiState.value = _uiState.value.copy(
                    errorMessage     = it.message ?: "Error al desasignar centro"
                )}
            )
            _uiState.value = _uiState.value.copy(isDesasignandoCentro = null)
        }
    }

    fun clearAsignarSuccess() {
        _uiState.value = _uiState.value.copy(asignarSuccess = false)
    }

    // Recarga las mesas del centro
    fun refreshCentro(centroId: Int) {
        // Reloads without first dropping the cached list, so the old tables stay visible until the
        // new list replaces them.
        loadMesasForCentro(centroId)
    }

    /**
     * The callback runs only when the response is successful and body.ok is true. Every other
     * outcome just clears the loading flag, leaving miCentroStats as it was and reporting no
     * error.
     */
    fun loadMiCentroStats(onStatsLoaded: ((MiCentroStatsResponse) -> Unit)? = null) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(miCentroStatsLoading = true)
            try {
                val resp = RetrofitInstance.api.getMiCentroStats()
                // body()?.ok == true treats a null body or a null ok as a failed load.
                if (resp.isSuccessful && resp.body()?.ok == true) {
                    val stats = resp.body()!!
                    _uiState.value = _uiState.value.copy(
                        miCentroStatsLoading = false,
                        miCentroStats = stats
                    )
                    onStatsLoaded?.invoke(stats)
                } else {
                    _uiState.value = _uiState.value.copy(miCentroStatsLoading = false)
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(miCentroStatsLoading = false)
            }
        }
    }

    fun avanzarPasoAsignar(paso: Int) {
        // The step is stored without bounds checks. The values this class itself writes are 1, 2
        // and 3.
        _uiState.value = _uiState.value.copy(asignarPasoActual = paso)
    }

    // Vuelve al primer paso y descarta los datos del turno en curso
    fun limpiarAsignacionFlujo() {
        _uiState.value = _uiState.value.copy(
            asignarPasoActual = 1
        )
    }

    // Optimización: solo carga el centro específico asignado al usuario
    // Mapeo EXPLÍCITO de campos API usando constructor directo.
    fun loadSingleCentroById(centroId: Int) {
        // Replaces centros and filteredCentros with this single centre and writes its tables
        // straight into the cache, without going through loadMesasForCentro.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null
            )
            try {
                val api = RetrofitInstance.api

                // 1. Cargar centro: endpoint público y luego el de admin
                val pubResp = try { api.getCentroVotacionById(centroId) } catch (e: Exception) { null }
                var centroBase: CentroVotacion? = pubResp?.takeIf { it.isSuccessful }?.body()

                // Source precedence: the admin centre replaces the public one whenever present.
                // Only when both are missing are the two repository lookups tried, in turn.
                val centroEnriquecido: CentroVotacion? = try {
                    api.getAdminCentroById(centroId).takeIf { it.isSuccessful }?.body()
                } catch (e: Exception) { null }

                // Usar centro enriquecido si está disponible
                if (centroEnriquecido != null) {
                    centroBase = centroEnriquecido
                } else if (centroBase == null) {
                    // fallback al repositorio
                    val fallback = centroRepository.getCentroById(centroId).getOrNull()
                    centroBase = fallback ?: centroRepository.getCentroVotacionById(centroId).getOrNull()
                }

                // A null here means every source failed or returned nothing.
                if (centroBase == null) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "Centro no encontrado (id=$centroId). Confirme que id_centro_asignado existe en tabla centro_votacion."
                    )
                    return@launch
                }

                // 2. Asegurar que centro.id_centro esté correctamente poblado (API puede no enviarlo)
                val centroRealId = if (centroBase.id_centro > 0) centroBase.id_centro else centroId
                val centro = centroBase.copy(id_centro = centroRealId)

                // 3. Cargar mesas del centro, con fallback a las mesas de admin
                val respMesas = try { api.getMesasCentro(centroId) } catch (e: Exception) { null }
                val listaMesasRaw = respMesas?.takeIf { it.isSuccessful }?.body()
                    ?: ((try { api.getAdminMesas(centroId = centroId, perPage = 5000) } catch (e: Exception) { null })
                        ?.takeIf { it.isSuccessful }?.body()
                        ?: emptyList())

                val listaCentros = listOf(centro)

                // 4. Mapear mesas con personero enrichment
                val mesasMapped = listaMesasRaw.map { mcr: MesaCentroResponse ->
                    // Determinar si tiene personero asignado (campo API o estado OCUPADA)
                    val asignada = mcr.asignada_api == true
                    // A table counts as occupied if the API flag is true or its estado reads
                    // OCUPADA in any case. This combined value is what goes into asignada_api,
                    // which other methods read when they pick unassigned tables.
                    val ocupada = asignada || mcr.estado?.uppercase() == "OCUPADA"
                    val nombreMini = mcr.personero?.nombreCompleto ?: ""
                    // Name precedence: personero_nombre_api if non-blank, else the nested
                    // personero's full name if non-blank, else null.
                    val nombrePersonero = mcr.personero_nombre_api?.takeIf { it.isNotBlank() }
                        ?: nombreMini.takeIf { it.isNotBlank() }
                    // Location fields missing on the table are filled from the centre, and every
                    // table is tied to the centre's possibly corrected id.
                    Mesa(
                        id_mesa = mcr.id_mesa,
                        num_mesa = mcr.num_mesa,
                        cod_local = mcr.cod_local ?: centro.codigo_local,
                        codi_ubigeo = mcr.codi_ubigeo,
                        nombre_local = mcr.nombre_local ?: centro.nombre_local,
                        direccion_local = mcr.direccion_local ?: centro.direccion_local,
                        departamento = mcr.departamento ?: centro.departamento,
                        provincia = mcr.provincia ?: centro.provincia,
                        distrito = mcr.distrito ?: centro.distrito,
                        estadoApi = mcr.estado,
                        personero = mcr.personero,
                        id_centro_asignado = centro.id_centro,
                        asignada_api = ocupada,
                        personero_nombre_api = nombrePersonero,
                        personero_dni_api = mcr.personero_dni_api,
                        personero_idusuario_api = mcr.personero_idusuario_api
                    )
                }

                // Merged into the existing cache, so tables for other centres remain. The same
                // list is also stored under codigo_local parsed as an integer when that differs
                // from the id: centre 42 with code " 0123" is stored under 42 and under 123. A
                // non-numeric code adds no second key.
                val nuevasMesasPorCentro = _uiState.value.mesasPorCentro.toMutableMap().apply {
                    this[centro.id_centro] = mesasMapped
                    // Registrar también con el codigo_local numérico si difiere de id_centro
                    centro.codigo_local?.trim()?.toIntOrNull()?.takeIf { it != centro.id_centro }?.let { codInt ->
                        this[codInt] = mesasMapped
                    }
                }
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    centros = listaCentros,
                    filteredCentros = listaCentros,
                    mesasPorCentro = nuevasMesasPorCentro
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.message ?: "Error al cargar centro asignado"
                )
            }
        }
    }

    // ════════════════════════════════════════════════════════════
    // BÚSQUEDA POR DNI
    // ════════════════════════════════════════════════════════════

    fun updateDniLookup(v: String) {
        // Editing the DNI keeps the previous lookup result unless the field becomes blank, and it
        // always clears registrarError.
        _uiState.value = _uiState.value.copy(
            dniLookup = v,
            // Limpiar resultado si se borra el DNI
            dniLookupResult = if (v.isBlank()) null else _uiState.value.dniLookupResult,
            registrarError = null,
        )
    }

    /**
     * Busca una persona por DNI en la BD interna en segundo plano.
     * Si no existe, consulta ONPE o RENIEC y arma una persona sugerida.
     */
    fun buscarPersonaPorDni() {
        val dni = _uiState.value.dniLookup.trim()
        // A blank DNI returns before any state change.
        if (dni.isBlank()) return
        viewModelScope.launch {
            // Each lookup starts by clearing the previous internal result, the RENIEC/ONPE data
            // and both error fields.
            _uiState.value = _uiState.value.copy(
                dniLookupResult = null,
                dniLookupLoading = true,
                reniecResult = null,
                reniecCargando = false,
                reniecUsado = false,
                registrarError = null,
                asignarError = null,
            )
            // The flow is captured before the first network call, so it decides between ONPE and
            // RENIEC even if asignacionFlujo changes while the lookup runs.
            val flujoResolucionOnpe = _uiState.value.asignacionFlujo
            val result = mesaRepository.buscarPersonaPorDni(dni)
            var encontradoPersonaInterna = false
            // A successful response with encontrado=false writes nothing here. The loading flag
            // stays on and the lookup continues to the external source.
            result.onSuccess { resp ->
                encontradoPersonaInterna = resp.encontrado
                if (resp.encontrado) {
                    _uiState.value = _uiState.value.copy(
                        dniLookupLoading = false,
                        dniLookupResult = resp,
                        reniecResult = null,
                    )
                }
            }
            // A failing internal lookup is not final. It records encontrado=false and the error
            // message, then the code still falls through to ONPE or RENIEC.
            result.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    dniLookupResult = PersonaDNILookupResponse(encontrado = false),
                    registrarError = error.message,
                )
            }
            // Si existe en BD interna no hay nada más que hacer; si no existe,
            // se consulta ONPE (botón morado) o RENIEC según el flujo actual.
            if (encontradoPersonaInterna) return@launch

            // Only the DNI_PM_ONPE flow queries ONPE; any other flow, null included, queries
            // RENIEC.
            val consultarOnpe = flujoResolucionOnpe.esDniPmOnpe()
            _uiState.value = _uiState.value.copy(reniecCargando = true)
            val reniecResult = if (consultarOnpe) {
                mesaRepository.consultarOnpePorDni(dni)
            } else {
                mesaRepository.consultarReniecPorDni(dni)
            }
            
            // tieneDatos requires ok plus at least one non-blank name, surname, address or table
            // number. A response with ok but all of these blank is handled like no data.
            reniecResult.onSuccess { reniec ->
                val tieneDatos = reniec.ok && (
                    !reniec.nombre.isNullOrBlank() || !reniec.first_name.isNullOrBlank() ||
                    !reniec.apellidos.isNullOrBlank() || !reniec.paternal_last_name.isNullOrBlank() ||
                    !reniec.direccion.isNullOrBlank() || !reniec.num_mesa.isNullOrBlank()
                )
                if (tieneDatos) {
                    // Name precedence: nombre, else first_name. Surnames: apellidos, else paternal
                    // and maternal joined by a space with nulls dropped, so paternal "A" with
                    // maternal null gives "A". An all-blank join yields null.
                    val nombreReal = reniec.nombre?.takeIf { it.isNotBlank() }
                        ?: listOfNotNull(reniec.first_name).joinToString(" ").takeIf { it.isNotBlank() }
                    val apellidosReal = reniec.apellidos?.takeIf { it.isNotBlank() }
                        ?: listOfNotNull(reniec.paternal_last_name, reniec.maternal_last_name).joinToString(" ").takeIf { it.isNotBlank() }
                    val departamentoReal = reniec.departamento?.takeIf { it.isNotBlank() }
                    val provinciaReal = reniec.provincia?.takeIf { it.isNotBlank() }
                    val distritoReal = reniec.distrito?.takeIf { it.isNotBlank() }
                    
                    // A missing name, surname, province or district becomes an empty string in the
                    // suggested Persona, while direccion stays nullable.
                    val personaSugerida = Persona(
                        dni = dni,
                        nombre = nombreReal ?: "",
                        apellidos = apellidosReal ?: "",
                        provincia = provinciaReal ?: "",
                        distrito = distritoReal ?: "",
                        direccion = reniec.direccion
                    )
                    // Alerta si la ONPE ya lo ubica en un centro/mesa
                    // distinta a las que él tiene.
                    val hayConflictoCargo = reniec.tieneCargoMesaOnpeDiferente()
                    val yaAceptada = _uiState.value.alertaCargoOnpeAceptada
                    // The conflict alert shows at most once per FAB session. After
                    // aceptarAlertaCargoOnpe sets alertaCargoOnpeAceptada, later conflicts skip it
                    // until abrirFabRegistroRapido or cancelarAlertaCargoOnpe reset the flag.
                    val mostrarAlerta = hayConflictoCargo && !yaAceptada
                    // Solo el botón morado ONPE trae centro/mesa para preseleccionar.
                    val debeAutoResolverMesa = consultarOnpe
                    // In the RENIEC flow all three ONPE location hints are written as null, which
                    // clears any left over from an earlier ONPE lookup.
                    val numMesaOnpe = if (debeAutoResolverMesa)
                        reniec.num_mesa?.takeIf { it.isNotBlank() } else null
                    val nombreLocalOnpe = if (debeAutoResolverMesa)
                        reniec.nombre_local?.takeIf { it.isNotBlank() } else null
                    val codLocalOnpe = if (debeAutoResolverMesa)
                        reniec.cod_local?.takeIf { it.isNotBlank() } else null
                    _uiState.value = _uiState.value.copy(
                        dniLookupLoading = false,
                        reniecCargando = false,
                        reniecResult = reniec,
                        reniecUsado = true,
                        dniLookupResult = PersonaDNILookupResponse(
                            encontrado = false,
                            persona = personaSugerida,
                            sugerencias = listOf(personaSugerida)
                        ),
                        onpeSugirioDepartamento = departamentoReal,
                        onpeSugirioProvincia = provinciaReal,
                        onpeSugirioDistrito = distritoReal,
                        onpeSugirioCentroNombre = nombreLocalOnpe,
                        onpeSugirioCentroCodLocal = codLocalOnpe,
                        onpeSugirioNumMesa = numMesaOnpe,
                        // Con conflicto ONPE por doble cargo se queda en el paso actual
                        // hasta aceptar el aviso; sin conflicto se pasa al paso 2.
                        asignarPasoActual = if (mostrarAlerta) _uiState.value.asignarPasoActual else 2,
                        showAlertaCargoOnpe = mostrarAlerta,
                        alertaCargoOnpeData = if (mostrarAlerta) reniec else null,
                    )
                    // Fast-path del botón ONPE: resuelve centro/mesa y preselecciona.
                    if (debeAutoResolverMesa) {
                        // Auto-resolution needs at least one of the local code, table number or
                        // local name. With none of them, the user picks centre and table manually.
                        if (!codLocalOnpe.isNullOrBlank() || !numMesaOnpe.isNullOrBlank() || !nombreLocalOnpe.isNullOrBlank()) {
                            Log.d("DBG_DNI_ASIG", "=== [VM ONPE onSuccess] BOTON MORADO flujo=$flujoResolucionOnpe dispara auto-selección desde ONPE ===")
                            // Called after the state write above because it reads the onpeSugirio
                            // fields from state.
                            resolverYPreseleccionarFabCentroMesaDesdeOnpe()
                        }
                    }
                } else {
                    // No usable data: the raw response is kept, but dniLookupResult stays as set
                    // earlier and the step does not advance. It is null after a not-found lookup,
                    // or encontrado=false after an internal failure.
                    _uiState.value = _uiState.value.copy(
                        dniLookupLoading = false,
                        reniecCargando = false,
                        reniecResult = reniec,
                    )
                }
            }
            reniecResult.onFailure { errorRed ->
                val prefijoError = if (consultarOnpe) "ONPE" else "RENIEC"
                // Error text precedence: the network error's message if non-blank, then an
                // existing registrarError such as the internal lookup failure, then a generic
                // message naming the source that was queried.
                _uiState.value = _uiState.value.copy(
                    dniLookupLoading = false,
                    reniecCargando = false,
                    registrarError = errorRed.message?.takeIf { it.isNotBlank() }
                        ?: _uiState.value.registrarError
                        ?: "No se pudo consultar $prefijoError para este DNI."
                )
            }
        }
    }

    // ════════════════════════════════════════════════════════════
    // REGISTRAR NUEVO
    // ════════════════════════════════════════════════════════════
    fun abrirRegistrarNuevo() {
        _uiState.value = _uiState.value.copy(
            showRegistrarNuevo = true,
            registrarError = null
        )
    }

    fun cerrarRegistrarNuevo() {
        _uiState.value = _uiState.value.copy(
            showRegistrarNuevo = false,
            registrarError = null
        )
    }

    // =========================================================================
    // REGISTRAR + ASIGNAR PERSONERO DE MESA
    // =========================================================================

    /**
     * Registra un personero de mesa y lo asigna a la mesa indicada en una sola operación.
     * Si no se pasan mesa o centro, se toman del estado (mesaParaAsignar/centroParaAsignar
     * y, en su defecto, fabDniMesa/fabDniCentro).
     */
    fun confirmarRegistrarYAsignar(
        dni: String,
        nombre: String,
        apellidos: String,
        telefono1: String?,
        whatsapp: String?,
        correo: String?,
        provincia: String?,
        distrito: String?,
        direccion: String?,
        mesa: Mesa? = null,
        centro: CentroVotacion? = null
    ) {
        // This snapshot supplies the fallback selection, the observations and the logs; the
        // arguments take precedence over it.
        val stIn = _uiState.value
        Log.d("DBG_DNI_ASIG", "=== [VM] confirmarRegistrarYAsignar INI (recibe mesaArg/centroArg) ===")
        Log.d("DBG_DNI_ASIG", "   ARG mesa  = ${mesa?.let { "id=${it.id_mesa} num=${it.num_mesa}" }}")
        Log.d("DBG_DNI_ASIG", "   ARG centro= ${centro?.let { "id=${it.id_centro} cod=${it.codigo_local} nom=${it.nombre_local.take(30)}" }}")
        Log.d("DBG_DNI_ASIG", "   state.mesaParaAsignar = ${stIn.mesaParaAsignar?.let { "id=${it.id_mesa} num=${it.num_mesa}" }}")
        Log.d("DBG_DNI_ASIG", "   state.centroParaAsignar = ${stIn.centroParaAsignar?.let { "id=${it.id_centro} cod=${it.codigo_local}" }}")
        Log.d("DBG_DNI_ASIG", "   state.fabDniMesa       = ${stIn.fabDniMesa?.let { "id=${it.id_mesa} num=${it.num_mesa}" }}")
        Log.d("DBG_DNI_ASIG", "   state.fabDniCentro     = ${stIn.fabDniCentro?.let { "id=${it.id_centro} cod=${it.codigo_local}" }}")

        // Usar el argumento si viene; si no, recurrir al estado.
        val mesaDef = mesa ?: stIn.mesaParaAsignar ?: stIn.fabDniMesa
        // Each value has its own precedence: argument, then mesaParaAsignar/centroParaAsignar,
        // then the FAB selection. Mesa and centre are resolved independently, so each can come
        // from a different source.
        val centroDef = centro ?: stIn.centroParaAsignar ?: stIn.fabDniCentro

        Log.d("DBG_DNI_ASIG", "   [POST-PRECEDENCIA FINAL] mesa  = ${mesaDef?.let { "id=${it.id_mesa} num=${it.num_mesa}" }}")
        Log.d("DBG_DNI_ASIG", "   [POST-PRECEDENCIA FINAL] centro= ${centroDef?.let { "id=${it.id_centro} cod=${it.codigo_local}" }}")

        // Both a table and a centre must be resolved. Otherwise only errorMessage is set and
        // nothing is sent.
        if (mesaDef == null || centroDef == null) {
            Log.e("DBG_DNI_ASIG", "   [PRE_ERROR] Error no hay mesa/centro. mesa=$mesaDef centro=$centroDef")
            _uiState.value = _uiState.value.copy(
                errorMessage = "Error: no hay mesa o centro seleccionado para asignar. Vuelva atrás y vuelva a elegir."
            )
            return
        }

        // Validación previa: el teléfono es obligatorio y debe tener al menos 6 caracteres
        val telTrim = telefono1?.trim() ?: ""
        // The phone is trimmed first, so " 12345 " becomes "12345", length 5, and gets the length
        // message. An empty or whitespace-only value gets the mandatory-field message. Six or more
        // characters pass, and no digit check is made.
        if (telTrim.isBlank() || telTrim.length < 6) {
            val errMsg = if (telTrim.isBlank())
                "⚠️ El campo Teléfono es obligatorio. Por favor ingrese al menos 6 dígitos para poder contactar al personero."
            else
                "⚠️ El Teléfono debe tener al menos 6 dígitos (actual ${telTrim.length})."
            Log.w("DBG_DNI_ASIG", "   [PRE_ERROR_TEL] telefono1=[$telTrim] (${telTrim.length} digitos) -> no pasa validacion obligatoria")
            _uiState.value = _uiState.value.copy(
                errorMessage = errMsg
            )
            return
        }

        viewModelScope.launch {
            // Derivar provincia/distrito desde el centro si no vienen
            val provDerivada = (provincia ?: centroDef.provincia)?.trim()?.takeIf { it.isNotBlank() }
            val distDerivado = (distrito ?: centroDef.distrito)?.trim()?.takeIf { it.isNotBlank() }

            // Indicador de carga mientras se registra
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            // Optional text fields are trimmed and sent as null when blank. telefono2 carries the
            // whatsapp value.
            val req = RegistrarYAsignarMesaRequest(
                dni = dni.trim(),
                nombre = nombre.trim(),
                apellidos = apellidos.trim(),
                telefono1 = telTrim,
                telefono2 = whatsapp?.trim().takeIf { !it.isNullOrBlank() },
                correo = correo?.trim().takeIf { !it.isNullOrBlank() },
                provincia = provDerivada,
                distrito = distDerivado,
                direccion = direccion?.trim().takeIf { !it.isNullOrBlank() },
                id_centro = centroDef.id_centro,
                id_mesa = mesaDef.id_mesa,
                observaciones = stIn.observacionesAsignacion.trim().takeIf { it.isNotBlank() }
            )

            // runCatching turns an exception thrown by the repository call into a failed Result,
            // so thrown and returned failures both reach onFailure.
            runCatching {
                mesaRepository.registrarYAsignarMesaDirecto(req)
            }.getOrElse { Result.failure(it) }.onSuccess {
                // Builds the success card from the submitted values, not from a server response.
                // The table line falls back to nombreCompleto when num_mesa is null.
                val resumen = buildString {
                    append("✅ Personero registrado y asignado con éxito")
                    append("\n\n👤 ${nombre.trim()} ${apellidos.trim()}")
                    append("\n🆔 DNI: ${dni.trim()}")
                    append("\n📍 Centro: ${centroDef.nombre_local}")
                    centroDef.codigo_local?.takeIf { it.isNotBlank() }?.let { append(" (Cód. ${centroDef.codigo_local})") }
                    append("\n🗳️  Mesa N°: ${mesaDef.num_mesa ?: mesaDef.nombreCompleto}")

                    // Provincia/distrito del registro (o del centro) en el resumen
                    val prov = (provincia ?: centroDef.provincia)?.trim().orEmpty()
                    val dist = (distrito ?: centroDef.distrito)?.trim().orEmpty()
                    if (prov.isNotBlank() || dist.isNotBlank()) {
                        val provDistCard = listOf(prov, dist).filter { it.isNotBlank() }.joinToString(" / ")
                        append("\n🌎 $provDistCard")
                    }
                }

                // Closes the registration form and opens the success alert, which
                // cerrarAlertaAsignacionExitosa later clears.
                _uiState.value = _uiState.value.copy(
                    showRegistrarNuevo = false,
                    isRegistrandoYAsignando = false,
                    isLoading = false,
                    showAsignacionExitosa = true,
                    asignacionExitosaResumen = resumen
                )

                refreshAll(centroDef.id_centro)

            }.onFailure { err ->
                val userMsg = (err.message?.takeIf { it.isNotBlank() } ?: "Error al registrar y asignar personero de mesa").trim()
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = userMsg
                )
            }
        }
    }

    // =========================================================================
    // MODALES DE CENTRO
    // =========================================================================

    /**
     * Abre el modal de asignación para el centro indicado.
     */
    fun abrirAsignarCentroModal(centro: CentroVotacion) {
        // Clearing mesaParaAsignar is what routes confirmarAsignacion to the centre-personero
        // case, since the table case is checked first.
        _uiState.value = _uiState.value.copy(
            observacionesAsignacion = "",
            mesaParaAsignar = null,
            personeroSeleccionado = null,
            showAsignarModal = false,
            showAsignarCentroModal = true,
            centroParaAsignarPC = centro,
            registrarCentroError = null
        )
    }

    /**
     * Clearing centroParaAsignarPC stops confirmarAsignacion and confirmarRegistrarYAsignarCentro
     * from acting on this centre later.
     */
    fun cerrarAsignarCentroModal() {
        _uiState.value = _uiState.value.copy(
            showAsignarCentroModal = false,
            centroParaAsignarPC = null
        )
    }

    fun abrirRegistrarCentroNuevo() {
        _uiState.value = _uiState.value.copy(
            showRegistrarCentroModal = true,
            registrarCentroError = null
        )
    }

    fun cerrarRegistrarCentroNuevo() { _uiState.value = _uiState.value.copy(showRegistrarCentroModal = false) }
    /**
     * Initial centre precedence: the argument, then the first loaded centre, then the first
     * filtered one. The centre's first cached table with asignada_api not true is preselected,
     * else its first table. With no cached tables the table stays null and nothing is loaded here.
     */
    fun abrirFabRegistroRapido(centroDefault: CentroVotacion? = null) {
        val state = _uiState.value
        val centroInicial = centroDefault ?: state.centros.firstOrNull() ?: state.filteredCentros.firstOrNull()
        // Primera mesa del centro sin personero asignado; si no hay, la primera del centro.
        val mesaInicial = centroInicial
            ?.let { state.mesasPorCentro[it.id_centro] }
            ?.let { lista -> lista.firstOrNull { it.asignada_api != true } ?: lista.firstOrNull() }
        // Resets the whole FAB session: the flow becomes DNI_PM_ONPE so lookups query ONPE, the
        // step returns to 1, the alert acceptance and the success card are cleared, and the form
        // section is hidden.
        _uiState.value = state.copy(
            dniLookupResult = null,
            registrarError = null,
            dniLookupLoading = false,
            showFabDniRapido = true,
            fabDniCentro = centroInicial,
            fabDniMesa = mesaInicial,
            reniecResult = null,
            asignarPasoActual = 1,
            asignacionFlujo = FlujoAsignacionPM.DNI_PM_ONPE,
            showAlertaCargoOnpe = false,
            alertaCargoOnpeData = null,
            alertaCargoOnpeAceptada = false,
            showAsignacionExitosa = false,
            asignacionExitosaResumen = null,
            showSeccionFormularioFab = false
        )
    }
    /**
     * Clearing the FAB selection means confirmarRegistrarYAsignar can no longer fall back to it.
     */
    fun cerrarFabRegistroRapido() {
        _uiState.value = _uiState.value.copy(
            showFabDniRapido = false,
            fabDniCentro = null,
            fabDniMesa = null
        )
    }
    fun cerrarAlertaAsignacionExitosa() { _uiState.value = _uiState.value.copy(showAsignacionExitosa = false, asignacionExitosaResumen = null) }
    // ── FAB formulario (+): mostrar campos DNI / Teléfono / Asignar ───────────
    fun mostrarSeccionFormularioFab() {
        _uiState.value = _uiState.value.copy(showSeccionFormularioFab = true)
    }
    fun ocultarSeccionFormularioFab() {
        _uiState.value = _uiState.value.copy(showSeccionFormularioFab = false, registrarError = null)
    }
    /**
     * Marks the conflict as accepted. The step moves to 2 only if it was below 2 and there is
     * alert data or a RENIEC result: step 1 with data gives 2, while step 3 stays 3.
     */
    fun aceptarAlertaCargoOnpe() { val st = _uiState.value; val data = st.alertaCargoOnpeData ?: st.reniecResult; val estabaMostrando1er = st.asignarPasoActual < 2; _uiState.value = st.copy(showAlertaCargoOnpe = false, alertaCargoOnpeAceptada = true, asignarPasoActual = if (estabaMostrando1er && data != null) 2 else st.asignarPasoActual) }
    /**
     * Rejecting resets the step to 1 and clears the acceptance flag. In the ONPE flow the found
     * person is also dropped; the other flow keeps dniLookupResult.
     */
    fun cancelarAlertaCargoOnpe() { _uiState.value = _uiState.value.copy(showAlertaCargoOnpe = false, alertaCargoOnpeData = null, alertaCargoOnpeAceptada = false, asignarPasoActual = 1, registrarError = null, dniLookupResult = if (_uiState.value.asignacionFlujo.esDniPmOnpe()) null else _uiState.value.dniLookupResult) }
    /**
     * Unlike the mapping in loadSingleCentroById, fields are copied as returned with no fill-in
     * from the centre. Only a null departamento gets the fixed default "LORETO", and asignada_api
     * is the raw flag without the OCUPADA check.
     */
    private fun _mesaCentroResponseToMesa(mcr: MesaCentroResponse): Mesa = Mesa(id_mesa = mcr.id_mesa, num_mesa = mcr.num_mesa, cod_local = mcr.cod_local, codi_ubigeo = mcr.codi_ubigeo, nombre_local = mcr.nombre_local, direccion_local = mcr.direccion_local, departamento = mcr.departamento ?: "LORETO", provincia = mcr.provincia, distrito = mcr.distrito, estadoApi = mcr.estado, personero = mcr.personero, asignada_api = mcr.asignada_api, personero_nombre_api = mcr.personero_nombre_api, personero_dni_api = mcr.personero_dni_api, personero_idusuario_api = mcr.personero_idusuario_api)

    /**
     * Auto-selección ONPE ↔ UI.
     * Lee la sugerencia ONPE (mesa/centro) del state y pre-selecciona fabDniCentro/fabDniMesa
     * y centroParaAsignar/mesaParaAsignar.
     *
     * RUTA PRIORITARIA: si ONPE devolvió un número de mesa (numMesa), buscar la mesa y
     * centro de votación correspondientes en el repositorio para obtener el objeto Mesa completo.
     *
     * FALLBACK: si falla la búsqueda remota, sugerencia local por código/nombre de local,
     * y para la mesa por num_mesa o la primera con asignada_api distinto de true.
     */
    fun resolverYPreseleccionarFabCentroMesaDesdeOnpe() {
        // When ONPE gave a table number, this method returns at once and finishes in a coroutine.
        // Otherwise it updates state before returning.
        val st = _uiState.value

        // Leer los campos sugeridos por ONPE desde el state
        val numMesaONPE           = (st.onpeSugirioNumMesa         ?: "").trim()
        val codLocalONPE          = (st.onpeSugirioCentroCodLocal  ?: "").trim()
        val nombreLocalONPE       = (st.onpeSugirioCentroNombre    ?: "").trim()

        Log.d("DBG_DNI_ASIG",
            "=== [VM] resolverYPreseleccionarFabDesdeOnpe INI: " +
            "numMesa=$numMesaONPE codLocal=$codLocalONPE nomLoc=${nombreLocalONPE.take(40)}")

        // ─────────────────────────────────────────────────────────────────────
        // RUTA PRIORITARIA: número de mesa conocido → buscar en el repositorio
        // ─────────────────────────────────────────────────────────────────────
        if (numMesaONPE.isNotBlank()) {
            viewModelScope.launch {
                var resolvioOk = false

                // A single lookup by table number yields both the table response and its centre.
                val res = mesaRepository.buscarMesaYCentroPorNumeroMesa(numMesaONPE)
                if (res.isSuccess) {
                    val (mcr, cv) = res.getOrThrow()
                    val mesaNueva = _mesaCentroResponseToMesa(mcr)

                    Log.d("DBG_DNI_ASIG",
                        "   RUTA1 ENDPOINT OK: centro=${cv.nombre_local?.take(30)} " +
                        "cod=${cv.codigo_local} mesa=${mesaNueva.num_mesa}")

                    val stAct = _uiState.value

                    // Agregar centro a la lista si no existe
                    val centroExisteEnLista = stAct.centros.any {
                        it.id_centro == cv.id_centro ||
                        (it.codigo_local?.trim() ?: "") == (cv.codigo_local?.trim() ?: "")
                    }
                    // A centre with id 0 is never appended.
                    val nuevaListaCentros =
                        if (!centroExisteEnLista && cv.id_centro != 0)
                            stAct.centros + cv
                        else
                            stAct.centros

                    // Agregar mesa al mapa de mesas del centro
                    val newMesasPorCentro = stAct.mesasPorCentro.toMutableMap()
                    // Cache key: the returned centre id, else the current FAB centre's id. A key
                    // of 0 means the table is not cached at all.
                    val idCentroMap = if (cv.id_centro != 0) cv.id_centro
                                      else (stAct.fabDniCentro?.id_centro ?: 0)
                    if (idCentroMap != 0) {
                        val mesasActuales =
                            (newMesasPorCentro[idCentroMap] ?: emptyList()).toMutableList()
                        // Upsert by id_mesa: an existing entry is replaced in place and a new one
                        // is appended, so repeated resolves never duplicate a table.
                        val idx = mesasActuales.indexOfFirst { it.id_mesa == mesaNueva.id_mesa }
                        if (idx >= 0) mesasActuales[idx] = mesaNueva
                        else mesasActuales.add(mesaNueva)
                        newMesasPorCentro[idCentroMap] = mesasActuales
                    }

                    // filteredCentros is recomputed only when a centre was appended, which
                    // produces a new list instance; otherwise the old filter result is kept. Both
                    // the FAB fields and the modal fields point at the resolved table.
                    _uiState.value = stAct.copy(
                        centros          = nuevaListaCentros,
                        filteredCentros  = if (nuevaListaCentros !== stAct.centros)
                                               applyFilters(nuevaListaCentros, stAct.searchQuery)
                                           else stAct.filteredCentros,
                        mesasPorCentro   = newMesasPorCentro,
                        fabDniCentro     = cv,
                        fabDniMesa       = mesaNueva,
                        centroParaAsignar = cv,
                        mesaParaAsignar  = mesaNueva,
                        registrarError   = null
                    )
                    resolvioOk = true
                }

                // Reached whenever the endpoint result is a failure. State is read anew because it
                // may have changed during the request.
                if (!resolvioOk) {
                    Log.w("DBG_DNI_ASIG",
                        "   RUTA1 falló, fallback local: ${res.exceptionOrNull()?.message?.take(80)}")
                    // ── FALLBACK local: match por codLocal / nombre / first para centro;
                    //    num_mesa para la mesa, con fallback a asignada_api ──────────
                    val stLoc = _uiState.value
                    // Fallback centre precedence: the current FAB centre, then an exact trimmed
                    // codigo_local match, then a case-insensitive local name match, then the first
                    // filtered centre, then the first centre.
                    val centroSel: CentroVotacion? = stLoc.fabDniCentro
                        ?: (if (codLocalONPE.isNotBlank())
                               stLoc.centros.firstOrNull { (it.codigo_local ?: "").trim() == codLocalONPE }
                           else null)
                        ?: (if (nombreLocalONPE.isNotBlank())
                               stLoc.centros.firstOrNull {
                                   (it.nombre_local ?: "").trim()
                                       .equals(nombreLocalONPE, ignoreCase = true)
                               }
                           else null)
                        // ★ FALLBACK FINAL: first centro if ONPE gave no matching data
                        ?: stLoc.filteredCentros.firstOrNull()
                        ?: stLoc.centros.firstOrNull()

                    var mesaSel: Mesa? = null
                    if (centroSel != null) {
                        val mesasCentro = stLoc.mesasPorCentro[centroSel.id_centro] ?: emptyList()
                        // Table precedence within that centre: num_mesa equal to the ONPE number,
                        // then the first table not marked assigned, then the first table.
                        mesaSel = mesasCentro.firstOrNull {
                            (it.num_mesa ?: "").trim() == numMesaONPE
                        } ?: mesasCentro.firstOrNull { it.asignada_api != true }
                         ?: mesasCentro.firstOrNull()
                        // With no cached tables a load is started, but this pass still selects no
                        // table and shows the manual-selection warning; the load only fills the
                        // cache.
                        if (mesaSel == null && mesasCentro.isEmpty() && centroSel.id_centro != 0) {
                            loadMesasForCentro(centroSel.id_centro)
                        }
                    }
                    // Each selection keeps its existing value when nothing was found. The warning
                    // is set if either the centre or the table is still missing on this pass.
                    _uiState.value = stLoc.copy(
                        fabDniCentro      = centroSel ?: stLoc.fabDniCentro,
                        fabDniMesa        = mesaSel   ?: stLoc.fabDniMesa,
                        centroParaAsignar = centroSel ?: stLoc.centroParaAsignar,
                        mesaParaAsignar   = mesaSel   ?: stLoc.mesaParaAsignar,
                        registrarError    = if (centroSel == null || mesaSel == null)
                            "⚠️ No se pudo auto-seleccionar centro/mesa desde ONPE (Mesa N° " +
                            "$numMesaONPE). Por favor selecciónelos manualmente." else null
                    )
                }
            }
            return  // Esperar resultado asíncrono
        }

        // ─────────────────────────────────────────────────────────────────────
        // SIN NÚMERO DE MESA — Fallback: auto-centro por codLocal/nombre,
        // mesa por asignada_api o primera disponible
        // ─────────────────────────────────────────────────────────────────────
        var centroSel: CentroVotacion? = st.fabDniCentro
        var mesaSel: Mesa? = null

        // Without a table number an existing FAB centre is kept. Only when it is null are the
        // code, name and first-centre matches tried.
        if (centroSel == null) {
            if (codLocalONPE.isNotBlank()) {
                centroSel = st.centros.firstOrNull { (it.codigo_local ?: "").trim() == codLocalONPE }
            }
            if (centroSel == null && nombreLocalONPE.isNotBlank()) {
                centroSel = st.centros.firstOrNull {
                    (it.nombre_local ?: "").trim().equals(nombreLocalONPE, ignoreCase = true)
                }
            }
            // ★ FALLBACK FINAL
            if (centroSel == null) centroSel = st.filteredCentros.firstOrNull()
                ?: st.centros.firstOrNull()
        }

        if (centroSel != null) {
            val mesasCentro = st.mesasPorCentro[centroSel.id_centro] ?: emptyList()
            // With no number to match, the first unassigned table is picked, or else the first
            // table.
            mesaSel = mesasCentro.firstOrNull { it.asignada_api != true }
                ?: mesasCentro.firstOrNull()
            // The load is triggered only when the centre has no cache entry at all; a cached empty
            // list is not reloaded.
            if (st.mesasPorCentro[centroSel.id_centro] == null) {
                loadMesasForCentro(centroSel.id_centro)
            }
        }

        // State is written only when something was selected, and this path never touches
        // registrarError.
        if (centroSel != null || mesaSel != null) {
            _uiState.value = st.copy(
                fabDniCentro      = centroSel ?: st.fabDniCentro,
                fabDniMesa        = mesaSel   ?: st.fabDniMesa,
                centroParaAsignar = centroSel ?: st.centroParaAsignar,
                mesaParaAsignar   = mesaSel   ?: st.mesaParaAsignar
            )
        }
    }

    /**
     * Selecciona un centro en el dropdown "Asignar a Mesa" y pre-selecciona
     * una de sus mesas ya cargadas, si las hay.
     */
    fun seleccionarFabCentro(centro: CentroVotacion) {
        // Switching centre replaces the table selection: the first cached unassigned table, else
        // the first cached table, else null when the centre's tables are not loaded. No load is
        // started.
        val st         = _uiState.value
        val mesasYaCargadas = st.mesasPorCentro[centro.id_centro]
        val mesaAuto   = mesasYaCargadas?.firstOrNull { it.asignada_api != true }
            ?: mesasYaCargadas?.firstOrNull()

        _uiState.value = st.copy(
            fabDniCentro      = centro,
            fabDniMesa        = mesaAuto
        )
    }

    fun seleccionarFabMesa(mesa: Mesa) {
        _uiState.value = _uiState.value.copy(fabDniMesa = mesa)
    }
    /**
     * Preselecciona el centro y la mesa sugeridos por ONPE (endpoint por número de mesa o,
     * si falla, búsqueda local) y deja el estado listo para registrar al nuevo personero.
     */
    fun preseleccionarCentroYMesaONPEyAbrirForm() {
        val st = _uiState.value
        val flujo = st.asignacionFlujo
        val numMesaONPE = (st.onpeSugirioNumMesa ?: "").trim()
        val codLocalONPE = (st.onpeSugirioCentroCodLocal ?: "").trim()
        val nombreLocalONPE = (st.onpeSugirioCentroNombre ?: "").trim()
        
        if (flujo.esMesaManual()) {
            // Flujo manual: sin preselección de centro/mesa
            _uiState.value = st.copy(registrarError = null)
            // The manual flow selects no centre or mesa and does not open the form.
            return
        }
        
        // Con número de mesa sugerido por ONPE: se consulta el endpoint por número
        if (numMesaONPE.isNotBlank()) {
            // Uses the same endpoint as resolverYPreseleccionarFabCentroMesaDesdeOnpe, but success
            // also moves to step 3 and opens the registration form.
            viewModelScope.launch {
                // Obtener mesa y centro vía endpoint por número de mesa
                val resultadoPorNumero = mesaRepository.buscarMesaYCentroPorNumeroMesa(numMesaONPE)
                if (resultadoPorNumero.isSuccess) {
                    val (mesaCentroResponse, centroConMesa) = resultadoPorNumero.getOrThrow()
                    val mesaNueva = _mesaCentroResponseToMesa(mesaCentroResponse)
                    
                    Log.d(
                        "PersoneroCentroVM.preONPE",
                        "✅ ÉXITO ENDPOINT por-numero: centro=${centroConMesa.nombre_local} (id=${centroConMesa.id_centro} cod=${centroConMesa.codigo_local}) mesa=${mesaNueva.num_mesa} (id=${mesaNueva.id_mesa})"
                    )
                    
                    val stAct = _uiState.value
                    // Upsert del centro en la lista si no está presente
                    val centroExisteEnLista = stAct.centros.any { 
                        it.id_centro == centroConMesa.id_centro || 
                        (it.codigo_local?.trim() ?: "") == (centroConMesa.codigo_local?.trim() ?: "")
                    }
                    // Same upsert rules as in resolverYPreseleccionarFabCentroMesaDesdeOnpe: a
                    // centre is matched by id or trimmed code, and id 0 is never appended.
                    val nuevaListaCentros = if (!centroExisteEnLista && centroConMesa.id_centro != 0) {
                        stAct.centros + centroConMesa
                    } else {
                        stAct.centros
                    }
                    
                    // Precargar/upsert de la mesa en mesasPorCentro[id_centro]
                    val newMesasPorCentro = stAct.mesasPorCentro.toMutableMap()
                    val idCentroMap = if (centroConMesa.id_centro != 0) centroConMesa.id_centro else (stAct.fabDniCentro?.id_centro ?: 0)
                    if (idCentroMap != 0) {
                        val mesasActuales = newMesasPorCentro[idCentroMap]?.toMutableList() ?: mutableListOf()
                        // Upsert en lugar de duplicar (reemplaza por id_mesa)
                        val idx = mesasActuales.indexOfFirst { it.id_mesa == mesaNueva.id_mesa }
                        if (idx >= 0) {
                            mesasActuales[idx] = mesaNueva
                        } else {
                            mesasActuales.add(mesaNueva)
                        }
                        newMesasPorCentro[idCentroMap] = mesasActuales
                    }
                    
                    // Here filteredCentros uses structural inequality, so it is recomputed only
                    // when the list contents changed.
                    _uiState.value = stAct.copy(
                        registrarError = null,
                        centros = nuevaListaCentros,
                        filteredCentros = if (nuevaListaCentros != stAct.centros) applyFilters(nuevaListaCentros, stAct.searchQuery) else stAct.filteredCentros,
                        mesasPorCentro = newMesasPorCentro,
                        
                        // Poblar props de tarjeta y acción directa
                        fabDniCentro = centroConMesa,
                        centroParaAsignar = centroConMesa,
                        mesaParaAsignar = mesaNueva,
                        fabDniMesa = mesaNueva,
                        asignarPasoActual = 3,
                        
                        // Forzar vista directa de registrar nuevo miembro
                        showRegistrarNuevo = true
                    )
                    
                    Log.d(
                        "DBG_DNI_ASIG",
                        "=== [VM] preseleccionarCentroYMesaONPE RUTA 1 (endpoint) ==="
                    )
                    Log.d("DBG_DNI_ASIG", "   setea state.mesaParaAsignar  = id=${mesaNueva.id_mesa} num=${mesaNueva.num_mesa}")
                    Log.d("DBG_DNI_ASIG", "   setea state.centroParaAsignar= id=${centroConMesa.id_centro} cod=${centroConMesa.codigo_local} nom=${centroConMesa.nombre_local.take(30)}")
                    Log.d("DBG_DNI_ASIG", "   setea state.fabDniMesa/centro OK. showRegistrarNuevo = TRUE. Ahora usuario debe ver modal y clickear botón.")
                    return@launch
                }
                
                Log.w(
                    "PersoneroCentroVM.preONPE",
                    "❌ Falló endpoint por-numero, usando fallback local: ${resultadoPorNumero.exceptionOrNull()?.message}"
                )
                
                // FALLBACK LOCAL (si el endpoint por-numero falla)
                val stLoc = _uiState.value
                // The fallback centre order matches resolverYPreseleccionarFabCentroMesaDesdeOnpe:
                // FAB centre, code, name, first filtered, first.
                var centroSel: CentroVotacion? = stLoc.fabDniCentro
                var mesaSel: Mesa? = null
                
                if (centroSel == null) {
                    if (codLocalONPE.isNotBlank()) {
                        centroSel = stLoc.centros.firstOrNull { (it.codigo_local ?: "").trim() == codLocalONPE }
                    }
                    if (centroSel == null && nombreLocalONPE.isNotBlank()) {
                        centroSel = stLoc.centros.firstOrNull { (it.nombre_local ?: "").trim().equals(nombreLocalONPE, ignoreCase = true) }
                    }
                    if (centroSel == null) {
                        centroSel = stLoc.filteredCentros.firstOrNull() ?: stLoc.centros.firstOrNull()
                    }
                }
                
                if (centroSel != null) {
                    val mesasCentro = stLoc.mesasPorCentro[centroSel.id_centro] ?: emptyList()
                    // An exact table-number match is tried first. The load below runs only when
                    // the centre has no tables, before the fallback to the first unassigned or
                    // first table.
                    mesaSel = mesasCentro.firstOrNull { (it.num_mesa ?: "").trim() == numMesaONPE }
                    
                    if (mesaSel == null && mesasCentro.isEmpty() && centroSel.id_centro != 0) {
                        loadMesasForCentro(centroSel.id_centro)
                    }
                    
                    if (mesaSel == null) {
                        mesaSel = mesasCentro.firstOrNull { it.asignada_api != true } ?: mesasCentro.firstOrNull()
                    }
                }

                // Even when selection failed, the form opens at step 3 with a warning asking for a
                // manual choice.
                _uiState.value = stLoc.copy(
                    // Setear FABs y state naturales
                    centroParaAsignar = centroSel ?: stLoc.centroParaAsignar,
                    mesaParaAsignar = mesaSel ?: stLoc.mesaParaAsignar,
                    fabDniCentro = centroSel ?: stLoc.fabDniCentro,
                    fabDniMesa = mesaSel ?: stLoc.fabDniMesa,
                    asignarPasoActual = 3,
                    showRegistrarNuevo = true,
                    // Mostrar error si falló la auto-selección
                    registrarError = if (centroSel == null || mesaSel == null) {
                        "⚠️ No se pudo auto-seleccionar centro/mesa desde ONPE (Mesa N° $numMesaONPE). Por favor selecciónelos manualmente."
                    } else {
                        null
                    }
                )
            }
            return
        }
        
        // Sin número de mesa sugerido: se toma el centro sugerido por ONPE y su primera
        // mesa no asignada (o la primera mesa disponible en el estado).
        var centroSel: CentroVotacion? = st.fabDniCentro
        var mesaSel: Mesa? = null
        
        // Same centre chain as the fallback above; the table is chosen by assignment status only,
        // since there is no number to match.
        if (centroSel == null) {
            if (codLocalONPE.isNotBlank()) {
                centroSel = st.centros.firstOrNull { (it.codigo_local ?: "").trim() == codLocalONPE }
            }
            if (centroSel == null && nombreLocalONPE.isNotBlank()) {
                centroSel = st.centros.firstOrNull { (it.nombre_local ?: "").trim().equals(nombreLocalONPE, ignoreCase = true) }
            }
            if (centroSel == null) {
                centroSel = st.filteredCentros.firstOrNull() ?: st.centros.firstOrNull()
            }
        }
        
        if (centroSel != null) {
            val mesasCentro = st.mesasPorCentro[centroSel.id_centro] ?: emptyList()
            mesaSel = mesasCentro.firstOrNull { it.asignada_api != true } ?: mesasCentro.firstOrNull()
            
            // Loads only for a centre with no cache entry at all. The current pass keeps whatever
            // mesaSel was found, possibly null.
            if (st.mesasPorCentro[centroSel.id_centro] == null) {
                loadMesasForCentro(centroSel.id_centro)
            }
        }

        // This path does not touch registrarError, so an earlier error message stays visible.
        _uiState.value = st.copy(
            // Setear FABs y state naturales
            centroParaAsignar = centroSel ?: st.centroParaAsignar,
            mesaParaAsignar = mesaSel ?: st.mesaParaAsignar,
            fabDniCentro = centroSel ?: st.fabDniCentro,
            fabDniMesa = mesaSel ?: st.fabDniMesa,
            asignarPasoActual = 3,
            showRegistrarNuevo = true
        )

    }

    /**
     * A two-stage button. Before step 3, any ONPE/RENIEC data or a found person sends it to the
     * preselection, which sets step 3 except in the manual flow. Pressed again at step 3, it opens
     * the assign modal if both the FAB centre and table are set; otherwise nothing happens.
     */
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
        val centro = st.fabDniCentro
        val mesa = st.fabDniMesa
        if (centro != null && mesa != null) {
            // Copies the FAB choice into the modal fields, resets the observations and result
            // flags, and hides the FAB. Unlike openAsignarMesa, the flow is left unchanged.
            _uiState.value = st.copy(
                showAsignarModal = true,
                mesaParaAsignar = mesa,
                centroParaAsignar = centro,
                personeroSeleccionado = null,
                observacionesAsignacion = "",
                asignarError = null,
                asignarSuccess = false,
                showFabDniRapido = false,
            )
            // Runs after the write so that loadMesasDisponibles reads provincia and distrito from
            // the new centroParaAsignar.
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
        // Without centroParaAsignarPC nothing happens and no error is shown.
        val state = _uiState.value
        val centro = state.centroParaAsignarPC ?: return
        viewModelScope.launch {
            // Written from the entry snapshot, whose observations are also used below.
            _uiState.value = state.copy(
                isRegistrandoYAsignandoCentro = true,
                registrarCentroError = null,
            )
            // Positional arguments: the type "CENTRO", the person fields, province and district
            // falling back to the centre only when null, the centre id, and null for the table.
            // Observations are sent untrimmed when not blank.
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
                // Success closes both centre modals, then refreshAll reloads the centre's data.
                _uiState.value = _uiState.value.copy(
                    asignarSuccess = true,
                    showRegistrarCentroModal = false,
                    showAsignarCentroModal = false,
                    isRegistrandoYAsignandoCentro = false,
                )
                refreshAll(centro.id_centro)
            }.onFailure { err ->
                _uiState.value = _uiState.value.copy(
                    isRegistrandoYAsignandoCentro = false,
                    registrarCentroError = err.message ?: "Error al registrar y asignar personero centro",
                )
            }
        }
    }
}

// ═══════════════════════════════════════════════════════════════
// CENTRO DE VOTACIÓN — funciones helper
// ═══════════════════════════════════════════════════════════════

fun FlujoAsignacionPM?.esDniPmOnpe(): Boolean = this == FlujoAsignacionPM.DNI_PM_ONPE

/**
 * Both flow checks accept a null receiver and return false for it, so a missing flow counts as
 * neither ONPE nor manual.
 */
fun FlujoAsignacionPM?.esMesaManual(): Boolean = this == FlujoAsignacionPM.MESA_MANUAL_RENIEC

/**
 * Decides whether the ONPE role text describes a table role. Null or blank text is false, and any
 * listed no-member phrase is false. Otherwise a listed role is true, and so is any other text
 * without NO ERES or NO_ERES. For example "ERES VOCAL" and "COORDINADOR" are true, while "NO ERES
 * TITULAR" is false.
 */
fun ReniecResponse?.tieneCargoMesaOnpeDiferente(): Boolean {
    val cargo = this?.cargo_en_mesa?.trim()?.uppercase() ?: return false
    if (cargo.isBlank()) return false
    // Texto que NO cuenta como cargo diferente (es literal explícito de "no miembro")
    val noMiembro = listOf(
        "NO ERES MIEMBRO DE MESA", "NO ERES MIEMBRO", "NO MIEMBRO",
        "NO_TIENE_CARGO", "NINGUNO"
    )
    // Checked before the role list because "NO ERES MIEMBRO" contains MIEMBRO, which would
    // otherwise count as a role.
    if (noMiembro.any { cargo.contains(it, ignoreCase = true) }) return false
    // Cargos válidos
    val cargosValidos = listOf(
        "ERES PRESIDENTE", "ERES SECRETARIO", "ERES VOCAL", "ERES SUPLENTE",
        "PRESIDENTE", "SECRETARIO", "VOCAL", "SUPLENTE", "MIEMBRO"
    )
    return cargosValidos.any { cargo.contains(it, ignoreCase = true) } ||
            (!cargo.contains("NO ERES") && !cargo.contains("NO_ERES"))
}
