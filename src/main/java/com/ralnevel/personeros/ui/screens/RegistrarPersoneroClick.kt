/*
 * Acts as a click callback that turns the registration form's state holders into a background
 * registration request. A call reads and trims the DNI, nombres and apellidos, and on the first
 * failed check writes a message to formErrDelegate and stops. Otherwise it refreshes the soft mesa
 * warning and clears the error. It then hands the mesa, centre, view model and remaining field
 * holders to registrarYAsignar inside btnScope.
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

/** Validates the form and, if OK, launches the registration inside btnScope. */
internal class RegistrarPersoneroClick(
    private val mesa: Mesa,
    private val btnScope: CoroutineScope,
    private val dniDelegate: MutableState<String>,
    private val nombresDelegate: MutableState<String>,
    private val apellidosDelegate: MutableState<String>,
    private val formErrDelegate: MutableState<String?>,
    private val stateDelegate: State<PersoneroCentroUiState>,
    private val warningMesaCoincidenciaDelegate: MutableState<String?>,
    private val centro: CentroVotacion,
    private val viewModel: PersoneroCentroVM,
    private val telefonoDelegate: MutableState<String>,
    private val whatsappDelegate: MutableState<String>,
    private val correoDelegate: MutableState<String>,
    private val provinciaDelegate: MutableState<String>,
    private val distritoDelegate: MutableState<String>,
    private val direccionDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The trimmed copies are used only for the checks and as dniClean, while the held text
        // stays untrimmed.
        val dni = dniValue(dniDelegate).trim()
        val nombres = nombresValue(nombresDelegate).trim()
        val apellidos = apellidosValue(apellidosDelegate).trim()

        if (dni.isBlank() || nombres.isBlank() || apellidos.isBlank()) {
            setFormErr(formErrDelegate, "Complete los campos obligatorios (*)")
            return
        }
        // This runs only after the blank check, so an empty DNI gets the required-fields message.
        // For example, "1234567" (7 chars) and "1234567A" fail, while "12345678" passes.
        if (dni.length != 8 || !dni.all { c -> c.isDigit() }) {
            setFormErr(formErrDelegate, "El DNI debe tener exactamente 8 dígitos numéricos")
            return
        }

        // ═══ Coincidencia de la mesa de ONPE con la mesa seleccionada ═══
        val reniecDataForWarning = registrarPersoneroState(stateDelegate).reniecResult

        // A null reniecResult or num_mesa becomes empty, and an empty value on either side keeps
        // the warning from firing.
        val mesaONPE = reniecDataForWarning?.num_mesa?.trim().orEmpty()
        val mesaSeleccionada = mesa.num_mesa?.trim().orEmpty()
        val flujoDoc = registrarPersoneroState(stateDelegate).asignacionFlujo

        // Resetear warning de coincidencia de mesa previo a esta verificación
        setWarningMesaCoincidencia(warningMesaCoincidenciaDelegate, null)

        // Advertencia suave si la mesa de ONPE difiere de la seleccionada (solo si no fue un ingreso manual)
        if (mesaONPE.isNotBlank() && mesaSeleccionada.isNotBlank() && mesaONPE != mesaSeleccionada && flujoDoc != FlujoAsignacionPM.MESA_MANUAL_RENIEC) {
            // For example, ONPE "001234" against a selected "001235" sets this text, but execution
            // still continues to the registration, so it advises rather than blocks.
            setWarningMesaCoincidencia(
                warningMesaCoincidenciaDelegate,
                "⚠️ Advertencia: La mesa de ONPE (" + mesaONPE + ") difiere de la mesa seleccionada (" + mesaSeleccionada + "). Verifique que sea correcto antes de continuar."
            )
        }

        // This is reached only when both checks pass, so a message left by an earlier failed click
        // disappears.
        setFormErr(formErrDelegate, null)

        // Registro y asignación en segundo plano.
        btnScope.launch {
            // launch returns at once and ties the work to btnScope, so cancelling that scope
            // cancels it. The DNI goes as the cleaned string and the other fields as their state
            // holders.
            registrarYAsignar(
                mesa = mesa,
                votacion = centro,
                vm = viewModel,
                dniClean = dni,
                nombres = nombresDelegate,
                apellidos = apellidosDelegate,
                telefono = telefonoDelegate,
                whatsapp = whatsappDelegate,
                correo = correoDelegate,
                provinciaInput = provinciaDelegate,
                distritoInput = distritoDelegate,
                direccionCompleta = direccionDelegate,
                formErr = formErrDelegate
            )
        }
    }
}
