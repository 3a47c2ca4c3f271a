package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.RegistrarYAsignarMesaRequest
import com.ralnevel.personeros.data.repository.MesaRepository
import kotlinx.coroutines.launch

class PersoneroCentroVM(application: Application) : AndroidViewModel(application) {

    private val mesaRepository = MesaRepository()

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
        // This state snapshot is also read inside the coroutine, so observacionesAsignacion is the
        // value from the moment of the call.
        val stIn = _uiState.value
        Log.d("DBG_DNI_ASIG", "=== [VM] confirmarRegistrarYAsignar INI (v29 FIX: recibe mesaArg/centroArg) ===")
        Log.d("DBG_DNI_ASIG", "   ARG mesa  = ${mesa?.let { "id=${it.id_mesa} num=${it.num_mesa}" }}")
        Log.d("DBG_DNI_ASIG", "   ARG centro= ${centro?.let { "id=${it.id_centro} cod=${it.codigo_local} nom=${it.nombre_local.take(30)}" }}")
        Log.d("DBG_DNI_ASIG", "   state.mesaParaAsignar = ${stIn.mesaParaAsignar?.let { "id=${it.id_mesa} num=${it.num_mesa}" }}")
        Log.d("DBG_DNI_ASIG", "   state.centroParaAsignar = ${stIn.centroParaAsignar?.let { "id=${it.id_centro} cod=${it.codigo_local}" }}")
        Log.d("DBG_DNI_ASIG", "   state.fabDniMesa       = ${stIn.fabDniMesa?.let { "id=${it.id_mesa} num=${it.num_mesa}" }}")
        Log.d("DBG_DNI_ASIG", "   state.fabDniCentro     = ${stIn.fabDniCentro?.let { "id=${it.id_centro} cod=${it.codigo_local}" }}")

        // Usar el argumento si viene; si no, recurrir al estado.
        val mesaDef = mesa ?: stIn.mesaParaAsignar ?: stIn.fabDniMesa
        // Mesa and centro are resolved independently, so a mesa passed as an argument can pair
        // with a centro taken from state.
        val centroDef = centro ?: stIn.centroParaAsignar ?: stIn.fabDniCentro

        Log.d("DBG_DNI_ASIG", "   [POST-PRECEDENCIA FINAL] mesa  = ${mesaDef?.let { "id=${it.id_mesa} num=${it.num_mesa}" }}")
        Log.d("DBG_DNI_ASIG", "   [POST-PRECEDENCIA FINAL] centro= ${centroDef?.let { "id=${it.id_centro} cod=${it.codigo_local}" }}")

        // Both are needed for the request. The error sets only the message and leaves isLoading as
        // it is.
        if (mesaDef == null || centroDef == null) {
            Log.e("DBG_DNI_ASIG", "   [PRE_ERROR] Error no hay mesa/centro. mesa=$mesaDef centro=$centroDef")
            _uiState.value = _uiState.value.copy(
                errorMessage = "Error: no hay mesa o centro seleccionado para asignar. Vuelva atrás y vuelva a elegir."
            )
            return
        }

        // Validación previa: el teléfono es obligatorio y debe tener al menos 6 caracteres
        val telTrim = telefono1?.trim() ?: ""
        // Only the length is checked, so any six characters pass, such as "12-345". The blank test
        // just chooses which message to show.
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
            // An explicit blank argument wins over the centro's value and then becomes null. For
            // example, provincia = "  " sends null, not the centro's provincia.
            val distDerivado = (distrito ?: centroDef.distrito)?.trim()?.takeIf { it.isNotBlank() }

            // Indicador de carga mientras se registra
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            // Required fields are trimmed, and optional fields that are blank after trimming are
            // sent as null.
            val req = RegistrarYAsignarMesaRequest(
                dni = dni.trim(),
                nombres = nombre.trim(),
                apellidos = apellidos.trim(),
                telefono1 = telTrim,
                whatsapp = whatsapp?.trim().takeIf { !it.isNullOrBlank() },
                correo = correo?.trim().takeIf { !it.isNullOrBlank() },
                provincia = provDerivada,
                distrito = distDerivado,
                direccion = direccion?.trim().takeIf { !it.isNullOrBlank() },
                idCentro = centroDef.id_centro,
                idMesa = mesaDef.id_mesa,
                observacionesAsignacion = stIn.observacionesAsignacion.trim().takeIf { it.isNotBlank() }
            )

            // Thrown exceptions become Result.failure, so a thrown error and a returned failure
            // both reach onFailure.
            runCatching {
                mesaRepository.registrarYAsignarMesaDirecto(req)
            }.getOrElse { Result.failure(it) }.onSuccess {
                val resumen = buildString {
                    append("✅ Personero registrado y asignado con éxito")
                    append("\n\n👤 ${nombre.trim()} ${apellidos.trim()}")
                    append("\n🆔 DNI: ${dni.trim()}")
                    append("\n📍 Centro: ${centroDef.nombre_local}")
                    centroDef.codigo_local?.takeIf { it.isNotBlank() }?.let { append(" (Cód. ${centroDef.codigo_local})") }
                    // Falls back to nombreCompleto when num_mesa is null.
                    append("\n🗳️  Mesa N°: ${mesaDef.num_mesa ?: mesaDef.nombreCompleto}")

                    // Provincia/distrito del registro (o del centro) en el resumen
                    val prov = (provincia ?: centroDef.provincia)?.trim().orEmpty()
                    // Uses the same precedence as the request. An empty part is dropped and the
                    // line is omitted when both are empty, e.g. "Lima / Miraflores" or just
                    // "Lima".
                    val dist = (distrito ?: centroDef.distrito)?.trim().orEmpty()
                    if (prov.isNotBlank() || dist.isNotBlank()) {
                        val provDistCard = listOf(prov, dist).filter { it.isNotBlank() }.joinToString(" / ")
                        append("\n🌎 $provDistCard")
                    }
                }

                // On success the modal closes and the centro detail opens on tab 1 with the
                // summary shown.
                _uiState.value = _uiState.value.copy(
                    mostrarModalRegistrarYAsignar = false,
                    mostrarCentroDetalle = true,
                    isRegistrando = false,
                    isLoading = false,
                    mostrarSelectorGlobal = false,
                    centroDetalleTabSeleccionado = 1,
                    mostrarResumenExito = true,
                    successMessage = resumen
                )

                // Runs after the state update, so the detail that was just opened reloads with the
                // new assignment.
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
        // Clears earlier search, observations and selections and closes the mesa modal, so no
        // stale input carries into this centro.
        _uiState.value = _uiState.value.copy(
            busquedaPersonero = "",
            observacionesAsignacion = "",
            personeroSeleccionado = null,
            personeroParaAsignarMesa = null,
            mostrarModalAsignarPersoneroMesa = false,
            mostrarModalAsignarCentro = true,
            centroParaAsignarPersoneroMesa = centro,
            errorCentroForm = null
        )
    }

    fun cerrarAsignarCentroModal() {
        _uiState.value = _uiState.value.copy(
            mostrarModalAsignarCentro = false,
            centroParaAsignarPersoneroMesa = null
        )
    }

    fun abrirRegistrarCentroNuevo() {
        _uiState.value = _uiState.value.copy(
            mostrarModalRegistrarCentroNuevo = true,
            errorCentroForm = null
        )
    }
}
