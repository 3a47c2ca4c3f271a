package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.MesaCentroResponse
import com.ralnevel.personeros.data.repository.MesaRepository
import kotlinx.coroutines.launch

// This file holds one part of the PersoneroCentroVM view model. It covers resolving the
// polling station and voting centre suggested by ONPE, and preselecting the centre and
// station for the user. The members used here but declared in other parts are:
//   private val _uiState: MutableStateFlow<PersoneroCentroUiState>
//   private fun applyFilters(centros: List<CentroVotacion>, query: String): List<CentroVotacion>
//   private fun loadMesasForCentro(centroId: Int)
//   private fun _mesaCentroResponseToMesa(mcr: MesaCentroResponse): Mesa
class PersoneroCentroVM(application: Application) : AndroidViewModel(application) {

    private val mesaRepository = MesaRepository()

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
        val st = _uiState.value

        // Leer los campos sugeridos por ONPE desde el state
        val numMesaONPE           = (st.onpeSugirioNumMesa         ?: "").trim()
        // Null becomes "", so the isNotBlank checks below cover both missing and empty values.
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

                val res = mesaRepository.buscarMesaYCentroPorNumeroMesa(numMesaONPE)
                if (res.isSuccess) {
                    // This cannot throw, because isSuccess was checked just above.
                    val (mcr, cv) = res.getOrThrow()
                    val mesaNueva = _mesaCentroResponseToMesa(mcr)

                    Log.d("DBG_DNI_ASIG",
                        "   RUTA1 ENDPOINT OK: centro=${cv.nombre_local?.take(30)} " +
                        "cod=${cv.codigo_local} mesa=${mesaNueva.num_mesa}")

                    // State is read again after the suspending lookup, because it may have changed
                    // while waiting. Copying the earlier snapshot could discard those changes.
                    val stAct = _uiState.value

                    // Agregar centro a la lista si no existe
                    val centroExisteEnLista = stAct.centros.any {
                        it.id_centro == cv.id_centro ||
                        (it.codigo_local?.trim() ?: "") == (cv.codigo_local?.trim() ?: "")
                    }
                    val nuevaListaCentros =
                        if (!centroExisteEnLista && cv.id_centro != 0)
                            stAct.centros + cv
                        else
                            stAct.centros

                    // Agregar mesa al mapa de mesas del centro
                    val newMesasPorCentro = stAct.mesasPorCentro.toMutableMap()
                    // If the returned centre has id 0, the station is filed under the currently
                    // selected centre. If that is also missing, the map is left unchanged.
                    val idCentroMap = if (cv.id_centro != 0) cv.id_centro
                                      else (stAct.fabDniCentro?.id_centro ?: 0)
                    if (idCentroMap != 0) {
                        val mesasActuales =
                            (newMesasPorCentro[idCentroMap] ?: emptyList()).toMutableList()
                        // Stations are matched by id_mesa, so repeated lookups replace the entry
                        // instead of duplicating it.
                        val idx = mesasActuales.indexOfFirst { it.id_mesa == mesaNueva.id_mesa }
                        if (idx >= 0) mesasActuales[idx] = mesaNueva
                        else mesasActuales.add(mesaNueva)
                        newMesasPorCentro[idCentroMap] = mesasActuales
                    }

                    // filteredCentros is recomputed only when a centre was appended. `+` creates a
                    // new list, so a reference check (!==) is enough to detect that.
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
                        fabDniError      = null
                    )
                    resolvioOk = true
                }

                // This is reached only when the repository call failed.
                if (!resolvioOk) {
                    Log.w("DBG_DNI_ASIG",
                        "   RUTA1 falló, fallback local: ${res.exceptionOrNull()?.message?.take(80)}")
                    // ── FALLBACK local: match por codLocal / nombre / first para centro;
                    //    num_mesa para la mesa, con fallback a asignada_api ──────────
                    val stLoc = _uiState.value
                    // An already chosen fabDniCentro wins. After that the order is ONPE local
                    // code, then name (case-insensitive), then the first filtered centre, then the
                    // first centre of any kind.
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
                        // Priority is the exact ONPE num_mesa, then a station whose asignada_api
                        // is not true (null counts), then any station.
                        mesaSel = mesasCentro.firstOrNull {
                            (it.num_mesa ?: "").trim() == numMesaONPE
                        } ?: mesasCentro.firstOrNull { it.asignada_api != true }
                         ?: mesasCentro.firstOrNull()
                        // Stations are requested only when none are cached for a real centre. The
                        // error below is still set, because mesaSel stays null until the user or a
                        // later call picks again.
                        if (mesaSel == null && mesasCentro.isEmpty() && centroSel.id_centro != 0) {
                            loadMesasForCentro(centroSel.id_centro)
                        }
                    }
                    // A null selection keeps the previous value. The warning appears whenever
                    // either the centre or the station is missing.
                    _uiState.value = stLoc.copy(
                        fabDniCentro      = centroSel ?: stLoc.fabDniCentro,
                        fabDniMesa        = mesaSel   ?: stLoc.fabDniMesa,
                        centroParaAsignar = centroSel ?: stLoc.centroParaAsignar,
                        mesaParaAsignar   = mesaSel   ?: stLoc.mesaParaAsignar,
                        fabDniError       = if (centroSel == null || mesaSel == null)
                            "⚠️ No se pudo auto-seleccionar centro/mesa desde ONPE (Mesa N° " +
                            "$numMesaONPE). Por favor selecciónelos manualmente." else null
                    )
                }
            }
            // The remote lookup finishes inside the coroutine. Returning here keeps the
            // synchronous fallback below from also running and overwriting the state before that
            // result arrives.
            return  // Esperar resultado asíncrono
        }

        // ─────────────────────────────────────────────────────────────────────
        // SIN NÚMERO DE MESA — Fallback: auto-centro por codLocal/nombre,
        // mesa por asignada_api o primera disponible
        // ─────────────────────────────────────────────────────────────────────
        var centroSel: CentroVotacion? = st.fabDniCentro
        var mesaSel: Mesa? = null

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
            mesaSel = mesasCentro.firstOrNull { it.asignada_api != true }
                ?: mesasCentro.firstOrNull()
            // Stations load only when the centre has no map entry. An entry holding an empty list
            // does not trigger a reload here.
            if (st.mesasPorCentro[centroSel.id_centro] == null) {
                loadMesasForCentro(centroSel.id_centro)
            }
        }

        // Nothing is written when no centre and no station were found, so the current state stays
        // untouched.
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
        val st         = _uiState.value
        val mesasYaCargadas = st.mesasPorCentro[centro.id_centro]
        // The station resets to null when the centre has no cached stations. mesaParaAsignar is
        // not changed by this method.
        val mesaAuto   = mesasYaCargadas?.firstOrNull { it.asignada_api != true }
            ?: mesasYaCargadas?.firstOrNull()

        _uiState.value = st.copy(
            fabDniCentro      = centro,
            fabDniMesa        = mesaAuto
        )
    }

}
