package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.MesaCentroResponse

class PersoneroCentroVM(application: Application) : AndroidViewModel(application) {
    fun cerrarRegistrarCentroNuevo() { _uiState.value = _uiState.value.copy(registrarCentroNuevoVisible = false) }
    fun abrirFabRegistroRapido(centroDefault: CentroVotacion? = null) {
        val state = _uiState.value
        // The full centro list wins over the filtered one; if both are empty, centro and mesa stay
        // null.
        val centroInicial = centroDefault ?: state.centros.firstOrNull() ?: state.filteredCentros.firstOrNull()
        // Primera mesa del centro sin personero asignado; si no hay, la primera del centro.
        val mesaInicial = centroInicial
            ?.let { state.mesasPorCentro[it.id_centro] }
            ?.let { lista -> lista.firstOrNull { it.asignada_api != true } ?: lista.firstOrNull() }
        // Resets every lookup and assignment field so a reopened form shows nothing from the
        // previous attempt. It always starts at step 1 in the DNI_PM_ONPE flow.
        _uiState.value = state.copy(
            inputTelefonoAsignacion = "",
            dniLookupResult = null,
            errorDniLookup = null,
            loadingDniLookup = false,
            errorDniPmActivoRegistrado = null,
            registroRapidoVisible = true,
            registroRapidoCentro = centroInicial,
            registroRapidoMesa = mesaInicial,
            registroRapidoError = null,
            registroRapidoWarningData = null,
            asignacionDniPersoneroNombre = null,
            asignacionDniResultadoError = null,
            asignacionDniRespuestaCompleta = null,
            reniecResult = null,
            asignarPasoActual = 1,
            asignacionFlujo = FlujoAsignacionPM.DNI_PM_ONPE,
            alertaCargoOnpeVisible = false,
            alertaCargoOnpeData = null,
            confirmarTelefonoResultado = false,
            asignacionExitosaVisible = false,
            asignacionExitosaPersonero = null,
            fabSeccionFormularioVisible = false
        )
    }
    /**
     * Only visibility, centro and mesa are cleared; the other fields stay until the next opening
     * resets them.
     */
    fun cerrarFabRegistroRapido() {
        _uiState.value = _uiState.value.copy(
            registroRapidoVisible = false,
            registroRapidoCentro = null,
            registroRapidoMesa = null
        )
    }
    fun cerrarAlertaAsignacionExitosa() { _uiState.value = _uiState.value.copy(asignacionExitosaVisible = false, asignacionExitosaPersonero = null) }
    // ── FAB formulario (+): mostrar campos DNI / Teléfono / Asignar ───────────
    fun mostrarSeccionFormularioFab() {
        _uiState.value = _uiState.value.copy(fabSeccionFormularioVisible = true)
    }
    fun ocultarSeccionFormularioFab() {
        // Also drops the active-PM error so it does not reappear when the section is shown again.
        _uiState.value = _uiState.value.copy(fabSeccionFormularioVisible = false, errorDniPmActivoRegistrado = null)
    }
    /**
     * The data comes from alertaCargoOnpeData, falling back to reniecResult. The flow advances to
     * step 2 only from step 1 with data present; a later step is kept as is.
     */
    fun aceptarAlertaCargoOnpe() { val st = _uiState.value; val data = st.alertaCargoOnpeData ?: st.reniecResult; val estabaMostrando1er = st.asignarPasoActual < 2; _uiState.value = st.copy(alertaCargoOnpeVisible = false, confirmarTelefonoResultado = true, asignarPasoActual = if (estabaMostrando1er && data != null) 2 else st.asignarPasoActual) }
    /**
     * Goes back to step 1. The DNI lookup result is cleared only when esDniPmOnpe holds for the
     * current flow; other flows keep it.
     */
    fun cancelarAlertaCargoOnpe() { _uiState.value = _uiState.value.copy(alertaCargoOnpeVisible = false, alertaCargoOnpeData = null, confirmarTelefonoResultado = false, asignarPasoActual = 1, errorDniLookup = null, dniLookupResult = if (esDniPmOnpe(_uiState.value.asignacionFlujo)) null else _uiState.value.dniLookupResult) }
    /**
     * A null departamento becomes "LORETO"; every other field is copied unchanged.
     */
    private fun _mesaCentroResponseToMesa(mcr: MesaCentroResponse): Mesa = Mesa(id_mesa = mcr.id_mesa, num_mesa = mcr.num_mesa, cod_local = mcr.cod_local, codi_ubigeo = mcr.codi_ubigeo, nombre_local = mcr.nombre_local, direccion_local = mcr.direccion_local, departamento = mcr.departamento ?: "LORETO", provincia = mcr.provincia, distrito = mcr.distrito, estado = mcr.estado, personero = mcr.personero, asignada_api = mcr.asignada_api, personero_nombre_api = mcr.personero_nombre_api, personero_dni_api = mcr.personero_dni_api, personero_idusuario_api = mcr.personero_idusuario_api)
}
