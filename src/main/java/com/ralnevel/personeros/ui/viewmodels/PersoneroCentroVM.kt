package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.repository.CentroVotacionRepository
import com.ralnevel.personeros.data.repository.MesaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PersoneroCentroVM(application: Application) : AndroidViewModel(application) {

    private val centroRepository = CentroVotacionRepository()
    private val mesaRepository = MesaRepository()

    private val _uiState = MutableStateFlow(PersoneroCentroUiState())
    val uiState: StateFlow<PersoneroCentroUiState> = _uiState.asStateFlow()

    /**
     * Inicializa la pantalla:
     * - Carga centros si no hay datos cargados o si [forceRefresh] = true.
     * - Si [forceRefresh] es true, limpia primero las mesas cargadas y el centro expandido.
     */
    fun inicializar(provincia: String? = null, distrito: String? = null, forceRefresh: Boolean = false) {
        if (forceRefresh) {
            // Limpiar mesas cargadas y centro expandido
            _uiState.value = _uiState.value.copy(mesasPorCentro = emptyMap(), centroExpandido = null)
        }
        // A centre list already being loaded is not requested twice. If a load returned an empty
        // list, the next call loads again.
        if (forceRefresh || (_uiState.value.centros.isEmpty() && !_uiState.value.isLoading)) {
            loadCentros(provincia, distrito)
        }
    }

    // =========================================================================
    // Carga de centros
    // =========================================================================

    fun loadCentros(provincia: String? = null, distrito: String? = null) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = true, error = null,
                provinciaFilter = provincia, distritoFilter = distrito
            )
            // Primero intentar con admin_centros; si falla, usar getCentrosVotacion
            val adminResult = centroRepository.getAdminCentros(provincia, distrito)
            val result = if (adminResult.isSuccess) {
                adminResult
            } else {
                // Only this fallback receives the search text, with blank sent as null.
                centroRepository.getCentrosVotacion(
                    provincia, distrito, _uiState.value.searchQuery.ifBlank { null }
                )
            }
            result.fold(
                onSuccess = { centros ->
                    val filtrados = applyFilters(centros, _uiState.value.searchQuery)
                    _uiState.value = _uiState.value.copy(
                        centros = centros, filteredCentros = filtrados, isLoading = false
                    )
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        error = e.message ?: "Error al cargar centros", isLoading = false
                    )
                }
            )
        }
    }

    private fun applyFilters(centros: List<CentroVotacion>, query: String): List<CentroVotacion> {
        // A blank query returns the full list unchanged.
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
        val soloNumStr = q.trim()
        // Table matches only consider centres whose tables are already in mesasPorCentro. Centres
        // never expanded can match only by their own fields.
        val matchPorNumMesa = centros.filter { c ->
            val mesas = state.mesasPorCentro[c.id_centro] ?: return@filter false
            // The table number must match exactly and is case-sensitive. A null num_mesa is
            // compared as "", which a trimmed non-blank query never equals.
            mesas.any { m -> (m.num_mesa ?: "") == soloNumStr }
        }

        // 3. Centro tiene una mesa cuyo nombreCompleto coincide
        val matchPorTextoMesa = centros.filter { c ->
            val mesas = state.mesasPorCentro[c.id_centro] ?: return@filter false
            mesas.any { m -> m.nombreCompleto.contains(q, ignoreCase = true) }
        }

        // Direct matches come first, then matches by table number, then by table name. distinctBy
        // keeps the first occurrence, so the order is not the original list order. For example,
        // with centros [A, B], where B matches by name and A by table number, the result is [B,
        // A].
        return (matchCentroDirecto + matchPorNumMesa + matchPorTextoMesa)
            .distinctBy { it.id_centro }
    }

    /**
     * Recarga centros y las mesas del centro afectado (o del expandido).
     * Sin centro, descarta todas las mesas cargadas.
     */
    private fun refreshAll(centroIdAfectado: Int? = null) {
        val st = _uiState.value
        loadCentros(st.provinciaFilter, st.distritoFilter)
        // With no affected centre and none expanded, cid is null and the whole table cache is
        // cleared.
        val cid = centroIdAfectado ?: st.centroExpandido
        // Invalidar cache del centro afectado
        val newMesasCache = st.mesasPorCentro.toMutableMap().apply {
            if (cid != null) remove(cid) else clear()
        }
        _uiState.value = _uiState.value.copy(
            mesasPorCentro = newMesasCache.toMap(),
        )
        // Recargar mesas del centro
        if (cid != null) loadMesasForCentro(cid)
    }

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
        val nuevoExpandido = if (state.centroExpandido == centroId) null else centroId

        // Limpiar error previo
        _uiState.value = _uiState.value.copy(
            centroExpandido = nuevoExpandido,
            errorMesasPorCentro = state.errorMesasPorCentro - centroId
        )

        // Collapsing keeps the cached tables. Expanding always drops them so the centre's tables
        // are fetched fresh.
        if (nuevoExpandido != null) {
            // Invalidar cache para forzar recarga fresca
            val newCache = state.mesasPorCentro.toMutableMap().apply { remove(centroId) }
            _uiState.value = _uiState.value.copy(mesasPorCentro = newCache.toMap())
            loadMesasForCentro(centroId)
        }
    }

}
