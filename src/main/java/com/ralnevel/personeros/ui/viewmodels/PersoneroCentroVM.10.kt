package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.repository.MesaRepository
import kotlinx.coroutines.launch

// ──────────────────────────────────────────────────────────────────────────
// ViewModel
// ──────────────────────────────────────────────────────────────────────────
class PersoneroCentroVM(
    application: Application
) : AndroidViewModel(application) {
    private val mesaRepository = MesaRepository()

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
        // Null suggestions become "", so the isNotBlank checks below also cover null.
        val numMesaONPE = (st.onpeSugirioNumMesa ?: "").trim()
        val codLocalONPE = (st.onpeSugirioCentroCodLocal ?: "").trim()
        val nombreLocalONPE = (st.onpeSugirioCentroNombre ?: "").trim()
        
        if (esMesaManual(flujo)) {
            // Flujo manual: sin preselección de centro/mesa
            _uiState.value = st.copy(isResolvingTableAssignment = true, resolverError = null)
            // The manual flow only marks resolution as in progress. It selects no centre or mesa
            // and does not open the form.
            return
        }
        
        // Con número de mesa sugerido por ONPE: se consulta el endpoint por número
        if (numMesaONPE.isNotBlank()) {
            viewModelScope.launch {
                // Obtener mesa y centro vía endpoint por número de mesa
                val resultadoPorNumero = mesaRepository.buscarMesaYCentroPorNumeroMesa(numMesaONPE)
                if (resultadoPorNumero.isSuccess) {
                    // isSuccess was checked above, so getOrThrow returns the value here.
                    val (mesaCentroResponse, centroConMesa) = resultadoPorNumero.getOrThrow()
                    val mesaNueva = _mesaCentroResponseToMesa(mesaCentroResponse)
                    
                    android.util.Log.d(
                        "PersoneroCentroVM.preONPE",
                        "✅ ÉXITO ENDPOINT por-numero: centro=${centroConMesa.nombre_local} (id=${centroConMesa.id_centro} cod=${centroConMesa.codigo_local}) mesa=${mesaNueva.num_mesa} (id=${mesaNueva.id_mesa})"
                    )
                    
                    // Re-read the state after the suspending call, because `st` was captured
                    // before the request and may be out of date by now.
                    val stAct = _uiState.value
                    // Upsert del centro en la lista si no está presente
                    val centroExisteEnLista = stAct.centros.any { 
                        // A centre already counts as listed if its id matches or its trimmed
                        // codigo_local matches. Null codes compare as "".
                        it.id_centro == centroConMesa.id_centro || 
                        (it.codigo_local?.trim() ?: "") == (centroConMesa.codigo_local?.trim() ?: "")
                    }
                    // An id_centro of 0 is treated as having no id, so such a centre is never
                    // appended to the list.
                    val nuevaListaCentros = if (!centroExisteEnLista && centroConMesa.id_centro != 0) {
                        stAct.centros + centroConMesa
                    } else {
                        stAct.centros
                    }
                    
                    // Precargar/upsert de la mesa en mesasPorCentro[id_centro]
                    val newMesasPorCentro = stAct.mesasPorCentro.toMutableMap()
                    // If the response centre has no id, use the currently chosen FAB centre. If
                    // that also yields 0, mesasPorCentro is left untouched.
                    val idCentroMap = if (centroConMesa.id_centro != 0) centroConMesa.id_centro else (stAct.fabDniCentro?.id_centro ?: 0)
                    if (idCentroMap != 0) {
                        val mesasActuales = newMesasPorCentro[idCentroMap]?.toMutableList() ?: mutableListOf()
                        // Upsert en lugar de duplicar (reemplaza por id_mesa)
                        val idx = mesasActuales.indexOfFirst { it.id_mesa == mesaNueva.id_mesa }
                        // Replacing the entry by id_mesa keeps its position and avoids a duplicate
                        // when the same mesa is resolved again.
                        if (idx >= 0) {
                            mesasActuales[idx] = mesaNueva
                        } else {
                            mesasActuales.add(mesaNueva)
                        }
                        newMesasPorCentro[idCentroMap] = mesasActuales
                    }
                    
                    _uiState.value = stAct.copy(
                        isResolvingTableAssignment = false,
                        resolverError = null,
                        centros = nuevaListaCentros,
                        filteredCentros = if (nuevaListaCentros != stAct.centros) applyFilters(nuevaListaCentros, stAct.searchQuery) else stAct.filteredCentros,
                        mesasPorCentro = newMesasPorCentro,
                        
                        // Poblar props de tarjeta y acción directa
                        fabDniCentro = centroConMesa,
                        centroParaAsignar = centroConMesa,
                        mesaParaAsignar = mesaNueva,
                        fabDniMesa = mesaNueva,
                        stepAssign = 3,
                        
                        // Forzar vista directa de registrar nuevo miembro
                        showRegistrarNuevo = true
                    )
                    
                    android.util.Log.d(
                        "DBG_DNI_ASIG",
                        "=== [VM] preseleccionarCentroYMesaONPE RUTA 1 (endpoint) ==="
                    )
                    android.util.Log.d("DBG_DNI_ASIG", "   setea state.mesaParaAsignar  = id=${mesaNueva.id_mesa} num=${mesaNueva.num_mesa}")
                    android.util.Log.d("DBG_DNI_ASIG", "   setea state.centroParaAsignar= id=${centroConMesa.id_centro} cod=${centroConMesa.codigo_local} nom=${centroConMesa.nombre_local.take(30)}")
                    android.util.Log.d("DBG_DNI_ASIG", "   setea state.fabDniMesa/centro OK. showRegistrarNuevo = TRUE. Ahora usuario debe ver modal y clickear botón.")
                    return@launch
                }
                
                android.util.Log.w(
                    "PersoneroCentroVM.preONPE",
                    "❌ Falló endpoint por-numero, usando fallback local: ${resultadoPorNumero.exceptionOrNull()?.message}"
                )
                
                // FALLBACK LOCAL (si el endpoint por-numero falla)
                val stLoc = _uiState.value
                // A centre the user already chose wins over the ONPE hints. The fallback order is
                // code, then name ignoring case, then the first filtered centre, then the first
                // centre of all.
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
                
                val centroValFinal1 = centroSel
                if (centroValFinal1 != null) {
                    val mesasCentro = stLoc.mesasPorCentro[centroValFinal1.id_centro] ?: emptyList()
                    mesaSel = mesasCentro.firstOrNull { (it.num_mesa ?: "").trim() == numMesaONPE }
                    
                    // The load only starts a fetch. mesasCentro stays the snapshot taken above, so
                    // this pass cannot pick a mesa from it.
                    if (mesaSel == null && mesasCentro.isEmpty() && centroValFinal1.id_centro != 0) {
                        loadMesasForCentro(centroValFinal1.id_centro)
                    }
                    
                    if (mesaSel == null) {
                        // Prefer a mesa not flagged as assigned (a null flag counts as free). If
                        // none qualifies, take the first one.
                        mesaSel = mesasCentro.firstOrNull { it.asignada_api != true } ?: mesasCentro.firstOrNull()
                    }
                }

                _uiState.value = stLoc.copy(
                    isResolvingTableAssignment = false,

                    // Setear FABs y state naturales
                    centroParaAsignar = centroSel ?: stLoc.centroParaAsignar,
                    mesaParaAsignar = mesaSel ?: stLoc.mesaParaAsignar,
                    fabDniCentro = centroSel ?: stLoc.fabDniCentro,
                    fabDniMesa = mesaSel ?: stLoc.fabDniMesa,
                    stepAssign = 3,
                    showRegistrarNuevo = true,
                    // Mostrar error si falló la auto-selección
                    resolverError = if (centroSel == null || mesaSel == null) {
                        "⚠️ No se pudo auto-seleccionar centro/mesa desde ONPE (Mesa N° $numMesaONPE). Por favor selecciónelos manualmente."
                    } else {
                        null
                    }
                )
            }
            // The function returns before the request finishes. The state changes later, inside
            // the coroutine.
            return
        }
        
        // Sin número de mesa sugerido: se toma el centro sugerido por ONPE y su primera
        // mesa no asignada (o la primera mesa disponible en el estado).
        var centroSel: CentroVotacion? = st.fabDniCentro
        var mesaSel: Mesa? = null
        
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
        
        val centroValFinal = centroSel
        if (centroValFinal != null) {
            val mesasCentro = st.mesasPorCentro[centroValFinal.id_centro] ?: emptyList()
            mesaSel = mesasCentro.firstOrNull { it.asignada_api != true } ?: mesasCentro.firstOrNull()
            
            // Load only when the key is absent. A present but empty list is not fetched again,
            // unlike the fallback above, which loads on empty.
            if (st.mesasPorCentro[centroValFinal.id_centro] == null) {
                loadMesasForCentro(centroValFinal.id_centro)
            }
        }

        // This path does not touch resolverError, so an earlier error message stays visible.
        _uiState.value = st.copy(
            isResolvingTableAssignment = false,

            // Setear FABs y state naturales
            centroParaAsignar = centroSel ?: st.centroParaAsignar,
            mesaParaAsignar = mesaSel ?: st.mesaParaAsignar,
            fabDniCentro = centroSel ?: st.fabDniCentro,
            fabDniMesa = mesaSel ?: st.fabDniMesa,
            stepAssign = 3,
            showRegistrarNuevo = true
        )

    }
}
