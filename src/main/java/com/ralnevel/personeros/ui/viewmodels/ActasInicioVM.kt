package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.models.ActaEnvResumen
import com.ralnevel.personeros.data.models.ActaMesaItem
import com.ralnevel.personeros.data.repository.ActaEscrutinioRepository
import com.ralnevel.personeros.data.room.ActaEscrutinioEntity
import com.ralnevel.personeros.data.room.TipoActa
import com.ralnevel.personeros.data.room.UploadState
import com.ralnevel.personeros.utils.ActaSettings
import com.ralnevel.personeros.workers.ActaUploadWorker
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date

/**
 * Holds the state of the acta start screen: the server's mesas merged with the local upload queue,
 * plus the settings needed to reload or page the current query.
 */
class ActasInicioVM(app: Application) : AndroidViewModel(app) {

    private val repo = ActaEscrutinioRepository(app)

    private val _ui = MutableStateFlow(ActasInicioUiState())
    val ui: StateFlow<ActasInicioUiState> = _ui.asStateFlow()

    // Último contexto de carga (para recargar())
    private var lastLoader: LastLoader? = null
    private var lastProvincia: String? = null
    private var lastDistrito: String? = null
    // Filtro multi-distrito.
    private var lastDistritosAsignados: List<String>? = null
    // La carga en curso; una carga nueva (centro o jurisdicción desde la página 0) la cancela.
    private var cargaJob: Job? = null

    /**
     * Records which loader ran last and with what arguments, so recargar() can repeat it.
     * Jurisdiccion keeps the search text as well as the filters.
     */
    private sealed class LastLoader {
        data class Centro(val id: Int?) : LastLoader()
        data class Jurisdiccion(
            val provincia: String?,
            val distrito: String?,
            val distritos: List<String>?,
            val search: String?,
        ) : LastLoader()
    }

    init {
        observarColaLocalYSettings()
        observarBuscadorDebounce()
    }

    fun recargar() {
        when (val l = lastLoader) {
            is LastLoader.Centro -> cargarCentroYMesas(l.id)
            is LastLoader.Jurisdiccion -> cargarJurisdiccionYMesas(l.provincia, l.distrito, l.distritos, l.search, page = 0, reset = true)
            // Nothing has been loaded yet, so there is nothing to repeat.
            null -> Unit
        }
    }

    private fun observarColaLocalYSettings() {
        viewModelScope.launch {
            // combine emits only after all three sources have emitted once. This updates the
            // queue, settings and sync fields, but it never re-merges mesas that are already
            // shown.
            combine(
                repo.observeTodas(),
                repo.observeWifiOnly(),
                ActaSettings.observeUltimaSync(getApplication())
            ) { cola, wifi, sync ->
                _ui.update { it.copy(localColaTodos = cola, wifiOnly = wifi, ultimaSync = sync) }
            }.collect()
        }
    }

    /** Debounce del buscador: recarga jurisdicción 450ms después de tipear. */
    private fun observarBuscadorDebounce() {
        viewModelScope.launch {
            _ui
                .map { it.buscadorMesa }
                .debounce(450)
                .distinctUntilChanged()
                .collect { q ->
                    val s = _ui.value
                    // Text typed while showing an assigned centro is kept in state but triggers no
                    // request. distinctUntilChanged stops other state changes from refetching the
                    // same query.
                    if (s.esJurisdiccional && lastLoader is LastLoader.Jurisdiccion) {
                        val search = q.trim().ifBlank { null }
                        cargarJurisdiccionYMesas(
                            provincia = lastProvincia,
                            distrito = lastDistrito,
                            distritosAsignados = lastDistritosAsignados,
                            search = search,
                            page = 0,
                            reset = true,
                            desdeBuscador = true
                        )
                    }
                }
        }
    }

    /**
     * update applies the text atomically, so a load finishing on the IO thread is not overwritten.
     * It always returns true; the Boolean is kept only so the signature fits callers.
     */
    fun setBuscador(s: String): Boolean { _ui.update { it.copy(buscadorMesa = s) }; return true }

    // ─── Carga de centro asignado ───────────────────────────────────────────

    fun cargarCentroYMesas(centroId: Int?) {
        lastLoader = LastLoader.Centro(centroId)
        // A null argument falls back to the last stored centro. With neither one, the screen shows
        // an error and no request is made.
        val cid = centroId ?: _ui.value.centroAsignadoId
        if (cid == null) {
            _ui.tryEmit(_ui.value.copy(cargando = false, error = "No tiene centro asignado."))
            return
        }
        val reset = _ui.value.copy(
            cargando = true, error = null, centroAsignadoId = cid, esJurisdiccional = false, titulo = null,
            pageActual = 0, totalPages = 0, hasMore = false, cargandoMasPaginas = false
        )
        // Resets the paging fields first, so a stale hasMore cannot start a jurisdiction page load
        // while this request runs.
        _ui.tryEmit(reset)
        cargaJob?.cancel()
        cargaJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val r = repo.getMesasCentroConEstadoActas(cid)
                ensureActive()
                if (r.isSuccessful && r.body()?.ok == true) {
                    val body = r.body()!!
                    // Merges against the queue snapshot taken when the response arrives. Later
                    // queue changes appear only after another load.
                    val mesas = _procesarMesasResponse(body.mesas, _ui.value.localColaTodos)
                    _ui.update {
                        it.copy(
                            cargando = false,
                            error = null,
                            centroAsignado = body.centro,
                            centroAsignadoId = cid,
                            mesas = mesas,
                            pageActual = 0,
                            totalPages = 1,
                            totalMesasRemotas = body.total_mesas
                        )
                    }
                } else {
                    // Reading the error body can itself throw. It is cut to 200 characters so the
                    // message stays short.
                    val err = try { r.errorBody()?.string()?.take(200) } catch (_: Throwable) { null }
                    _ui.update {
                        it.copy(cargando = false,
                            error = "Error cargando mesas: HTTP ${r.code()} ${err ?: ""}")
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _ui.update {
                    it.copy(cargando = false,
                        error = "${e.javaClass.simpleName}: ${e.message?.take(200) ?: ""}")
                }
            }
        }
    }

    // ─── Carga jurisdiccional paginada con scroll infinito ────────────────────

    /**
     * Carga mesas del backend filtradas por jurisdicción.
     *
     * @param provincia  Filtro por provincia (opcional).
     * @param distrito   Filtro por distrito (opcional).
     * @param page       Página 0-based (solo para paginación).
     * @param size       Tamaño de página.
     * @param reset      Si true, resetea la página; si false, appendea (scroll infinito).
     */
    fun cargarJurisdiccionYMesas(
        provincia: String? = null,
        distrito: String? = null,
        distritosAsignados: List<String>? = null,
        search: String? = null,
        page: Int = 0,
        size: Int = 50,
        reset: Boolean = true,
        desdeBuscador: Boolean = false,
    ) {
        // Search reloads keep the stored filters, so typing never clears the provincia or distrito
        // chosen by the caller.
        if (!desdeBuscador) {
            lastProvincia = provincia
            lastDistrito = distrito
            lastDistritosAsignados = distritosAsignados
        }
        // Stored before the request is sent, so recargar() repeats this query even if the request
        // fails.
        lastLoader = LastLoader.Jurisdiccion(lastProvincia, lastDistrito, lastDistritosAsignados, search)

        // Normalizar: se descartan los nombres en blanco; lista vacía → null (sin filtro).
        val distritosNombres: List<String> = lastDistritosAsignados
            ?.mapNotNull { it.trim().ifBlank { null } } ?: emptyList()

        if (reset) {
            cargaJob?.cancel()
            _ui.tryEmit(_ui.value.copy(
                cargando = true, error = null, centroAsignado = null, centroAsignadoId = null,
                esJurisdiccional = true, titulo = null,
                pageActual = 0, pageSize = size, totalPages = 0,
                hasMore = false, cargandoMasPaginas = false
            ))
        } else {
            val cur = _ui.value
            // Drops a page request while any load is running or after the last page. This prevents
            // duplicate or out-of-order appends.
            if (cur.cargandoMasPaginas || cur.cargando || !cur.hasMore) return
            _ui.tryEmit(cur.copy(error = null, cargandoMasPaginas = true))
        }

        cargaJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val r = repo.getMesasJurisdiccionConEstadoActas(
                    provincia = lastProvincia?.trim()?.ifBlank { null },
                    distrito = lastDistrito?.trim()?.ifBlank { null },
                    distritos = distritosNombres.ifEmpty { null },
                    search = search?.trim()?.ifBlank { null },
                    page = page,
                    size = size,
                )
                ensureActive()
                if (r.isSuccessful && r.body()?.ok == true) {
                    val body = r.body()!!
                    val mesas = _procesarMesasResponse(body.mesas, _ui.value.localColaTodos)
                    // An append adds to what is shown now. For example, with 50 mesas shown and
                    // page 1 returning 50, the list holds 100.
                    val merged = if (reset) mesas else (_ui.value.mesas + mesas)

                    // Título tomado solo del centro devuelto (body.centro); si es null
                    // queda el título genérico.
                    val tituloJur = body.centro?.nombre_local ?: "Actas de Escrutinio"

                    _ui.update {
                        it.copy(
                            cargando = false,
                            error = null,
                            cargandoMasPaginas = false,
                            esJurisdiccional = true,
                            centroAsignado = body.centro,
                            centroAsignadoId = body.centro?.id_centro,
                            mesas = merged,
                            pageActual = body.page,
                            pageSize = body.size,
                            totalPages = body.total_pages,
                            hasMore = body.has_more,
                            totalMesasRemotas = body.total_mesas,
                            titulo = tituloJur,
                        )
                    }
                } else {
                    val err = try { r.errorBody()?.string()?.take(200) } catch (_: Throwable) { null }
                    _ui.update {
                        it.copy(cargando = false, cargandoMasPaginas = false,
                            error = "Error cargando mesas jurisdicción: HTTP ${r.code()} ${err ?: ""}")
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _ui.update {
                    it.copy(cargando = false, cargandoMasPaginas = false,
                        error = "${e.javaClass.simpleName}: ${e.message?.take(200) ?: ""}")
                }
            }
        }
    }

    /** Scroll infinito: carga la siguiente página si hay más resultados. */
    fun cargarSiguientePaginaJurisdiccion() {
        val s = _ui.value
        if (!s.esJurisdiccional) return
        if (s.cargando || s.cargandoMasPaginas || !s.hasMore) return
        val nextPage = s.pageActual + 1
        // Uses the query of the loaded pages, not the text still being typed, so a scroll before
        // the debounce fires does not append another query's page.
        val search = (lastLoader as? LastLoader.Jurisdiccion)?.search
        cargarJurisdiccionYMesas(
            provincia = lastProvincia,
            distrito = lastDistrito,
            distritosAsignados = lastDistritosAsignados,
            search = search,
            page = nextPage,
            size = s.pageSize,
            reset = false,
        )
    }

    // ─── Helper: merge mesas del server con cola local ──────────────────────

    /**
     * Normaliza una key legacy del backend a su nombre canónico.
     * Idempotente: aplicado a keys ya canónicas es no-op (mismo valor).
     */
    private fun _normalizarLegacyKey(k: String): String =
        when (k.trim().uppercase()) {
            "DISTRITAL", "PROVINCIAL", "PROVINCIAL_DISTRITAL" -> "PROVINCIAL_DISTRITAL"
            "REGIONAL" -> "REGIONAL"
            else -> k
        }

    private fun _procesarMesasResponse(
        serverMesas: List<ActaMesaItem>,
        colaLocal: List<ActaEscrutinioEntity>
    ): List<ActaMesaItem> {
        return serverMesas.map { mesaIn ->
            // Normaliza las keys legacy (`Distrital`, `Provincial`) al nombre snake_case
            // de TipoActa para que TipoActa.name siempre matchee y la card refleje lo enviado.
            val normalizedActas = mesaIn.actas_enviadas
                .mapKeys { _normalizarLegacyKey(it.key) }
                .toSortedMap()
                .toMap()
            val mesa = mesaIn.copy(actas_enviadas = normalizedActas)

            // Locales más reciente por tipo SOLO de este centro+mesa
            val idCentro = mesa.id_centro
            // lastOrNull takes the last matching entry in queue order for each type. The idCentro
            // > 0 check stops mesas without a centro from matching queue rows.
            val localesPorTipo = TipoActa.values().mapNotNull { t ->
                colaLocal.lastOrNull { a ->
                    idCentro > 0 && a.centro_votacion_id == idCentro &&
                            a.mesa_numero == mesa.num_mesa && a.tipo_acta == t
                }?.let { t to it }
            }.toMap()

            // Mapear por nombre para match robusto contra TipoActa.name (snake_case).
            // Incorpora también actas recién enviadas antes de que el backend las refleje en la
            // respuesta. Solo ENVIADO; los tipos con un local no enviado se quitan del mapa.
            val merged: Map<String, ActaEnvResumen> = localesPorTipo
                .filter { it.value.upload_state == UploadState.ENVIADO }
                .map { (t, acta) ->
                    t.name to ActaEnvResumen(
                        id = acta.id_acta_remoto ?: -acta.id_local,
                        created_at = DateFormat.getInstance().format(Date(acta.created_at)),
                        sha256 = acta.checksum_sha256,
                        size_bytes = acta.image_size_bytes
                    )
                }.toMap()
            // On the right side of plus, a local ENVIADO entry replaces the server's entry for the
            // same type.
            val actas = (mesa.actas_enviadas + merged).toMutableMap()
                .apply {
                    // A local copy that is not yet ENVIADO removes that type, so the card counts
                    // it as missing until the upload finishes.
                    localesPorTipo
                        .filter { it.value.upload_state != UploadState.ENVIADO }
                        .keys.forEach { remove(it.name) }
                }
            // Counts every key left in the map, including names that are not TipoActa values.
            val cant = actas.size
            val n = TipoActa.values().size
            val faltan = TipoActa.values().map { it.name }.filter { it !in actas.keys }
            mesa.copy(
                cant_actas_totales = n,
                cant_actas_enviadas = cant,
                porcentaje = if (n > 0) cant * 100 / n else 0,
                actas_enviadas = actas,
                tipos_faltantes = faltan
            )
        }
    }

    // ─── Configuración y sync ───────────────────────────────────────────────

    fun setWifiOnly(value: Boolean) { viewModelScope.launch { repo.setWifiOnly(value) } }

    fun sincronizarAhora(forzarRed: Boolean = true) {
        // The worker is enqueued only after resetearFallidos, so the failed actas are in its queue.
        val ctx = getApplication<Application>()
        viewModelScope.launch {
            repo.resetearFallidos()
            if (forzarRed) ActaUploadWorker.enqueueForzarRed(ctx) else ActaUploadWorker.enqueue(ctx)
        }
    }
}
