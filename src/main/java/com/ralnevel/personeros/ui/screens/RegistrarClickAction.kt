/*
 * Handles the register button. It first checks the required fields and the DNI format, and sets a
 * warning when the selected mesa differs from the one in reniecResult. It then launches the view
 * model's register-and-assign call on the given scope. All feedback goes through the shared
 * MutableState holders: formErr is cleared before launching and is set again only if the call
 * throws.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.ui.viewmodels.FlujoAsignacionPM
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Acción del botón de registro: valida y llama al ViewModel para registrar y confirmar la asignación. */
internal class RegistrarClickAction(
    private val mesaDef: Mesa,
    private val btnScope: CoroutineScope,
    private val dni: MutableState<String>,
    private val nombres: MutableState<String>,
    private val apellidos: MutableState<String>,
    private val formErr: MutableState<String?>,
    private val state: State<PersoneroCentroUiState>,
    private val warningMesaCoincidencia: MutableState<String?>,
    private val viewModel: PersoneroCentroVM,
    private val centroDef: CentroVotacion,
    private val telefono: MutableState<String>,
    private val whatsapp: MutableState<String>,
    private val correo: MutableState<String>,
    private val provincia: MutableState<String>,
    private val distrito: MutableState<String>,
    private val direccion: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Trimmed once, so the same trimmed DNI is both validated and sent; the other fields are
        // passed as read.
        val dniTrim = dniValue(dni).trim()
        // Names are only checked for blankness; e.g. a DNI of "   " trims to empty and stops here
        // with the required-fields message.
        if (dniTrim.isBlank() || nombresValue(nombres).isBlank() || apellidosValue(apellidos).isBlank()) {
            setFormErr(formErr, "Complete los campos obligatorios (*)")
            return
        }
        // Example: "1234567" (7 chars) or "1234567A" fails, while "01234567" passes and keeps its
        // leading zero because it stays a String.
        if (dniTrim.length != 8 || !dniTrim.all { it.isDigit() }) {
            setFormErr(formErr, "El DNI debe tener exactamente 8 dígitos numéricos")
            return
        }

        // Validación de coincidencia de mesa usando el estado actual del ViewModel
        val stateActual = registrarPersoneroState(state)
        val reniec = stateActual.reniecResult
        // A missing reniecResult or num_mesa becomes "", which switches off the mismatch check
        // below.
        val mesaOnpe = reniec?.num_mesa?.trim() ?: ""
        val mesaSeleccionada = mesaDef.num_mesa?.trim() ?: ""
        val flujo = stateActual.asignacionFlujo
        // Cleared first so a warning from an earlier click does not linger once the mesas match.
        setWarningMesaCoincidencia(warningMesaCoincidencia, null)
        // Warns only when both mesas are known and differ and the flow is not MESA_MANUAL_RENIEC;
        // e.g. "012345" vs "012346" warns. The warning never returns early, so registration still
        // proceeds.
        if (
            mesaOnpe.isNotBlank() &&
            mesaSeleccionada.isNotBlank() &&
            mesaOnpe != mesaSeleccionada &&
            flujo != FlujoAsignacionPM.MESA_MANUAL_RENIEC
        ) {
            setWarningMesaCoincidencia(
                warningMesaCoincidencia,
                "⚠️ Advertencia: La mesa de ONPE ($mesaOnpe) difiere de la mesa seleccionada ($mesaSeleccionada)."
            )
        }

        // Validation passed, so any earlier error is cleared before the asynchronous call.
        setFormErr(formErr, null)
        // launch returns at once; failure shows up later through formErr, and this code does
        // nothing on success.
        btnScope.launch {
            val runResult =
                runCatching {
                    viewModel.confirmarRegistrarYAsignar(
                        dniTrim,
                        nombresValue(nombres),
                        apellidosValue(apellidos),
                        telefonoValue(telefono),
                        whatsappValue(whatsapp),
                        correoValue(correo),
                        provinciaValue(provincia),
                        distritoValue(distrito),
                        direccionValue(direccion),
                        mesaDef,
                        centroDef,
                    )
                }
            val error = runResult.exceptionOrNull()
            if (error != null) {
                val fallback = "Error inesperado al registrar (${error.javaClass.simpleName})"
                // The exception message is preferred; a null or blank one falls back to the class
                // name, e.g. "Error inesperado al registrar (IOException)".
                val mensajeError = error.message?.takeIf { it.isNotBlank() } ?: fallback
                setFormErr(formErr, mensajeError)
            }
        }
    }
}
