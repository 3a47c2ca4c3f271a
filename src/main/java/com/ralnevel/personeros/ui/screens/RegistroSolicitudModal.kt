/*
 * Shows a full-width modal with the personero request form and supplies the RENIEC lookup that
 * fills its name fields from a DNI. The composable keeps every field as remembered state and hands
 * the holders to RegistroSolicitudModalContent, which renders them alongside the view model's UI
 * state. The lookup gets setter callbacks instead of state holders and reports progress, errors
 * and results through them. It checks the DNI before any network call.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.ReniecResponse
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel
import com.ralnevel.personeros.utils.Constants

// --------------------------------------------------------
// FORMULARIO COMPLETO DE SOLICITUD DE PERSONERO
// --------------------------------------------------------
@Composable
fun RegistroSolicitudModal(
    viewModel: LoginViewModel,
    onDismiss: () -> Unit
) {
    // The State object itself is passed on, so the content reads the latest login state on each
    // recomposition.
    val state = viewModel.uiState.collectAsState()

    val dni = remember { mutableStateOf("") }
    val nombres = remember { mutableStateOf("") }
    val apellidos = remember { mutableStateOf("") }
    val telefono = remember { mutableStateOf("") }
    val whatsapp = remember { mutableStateOf("") }
    val correo = remember { mutableStateOf("") }

    // The form opens on the first province; first() throws if PROVINCIAS_LORETO is empty.
    val provincia = remember { mutableStateOf(Constants.PROVINCIAS_LORETO.first()) }
    val distrito = remember { mutableStateOf("") }

    val experiencia = remember { mutableStateOf("") }
    val disponibilidad = remember { mutableStateOf("COMPLETA") }

    val formError = remember { mutableStateOf<String?>(null) }

    val reniecConsultando = remember { mutableStateOf(false) }
    val reniecError = remember { mutableStateOf<String?>(null) }
    val reniecResultado = remember { mutableStateOf<ReniecResponse?>(null) }

    // Recomputed on every recomposition from the current province; a province missing from the map
    // gives an empty list.
    val distritos = Constants.DISTRITOS_POR_PROVINCIA[provincia.value] ?: emptyList()

    // Keyed on the province, so this runs on first composition and after each province change,
    // resetting the district to the new list's first entry, or "" when the list is empty.
    LaunchedEffect(provincia.value) {
        distrito.value = distritos.firstOrNull() ?: ""
    }

    // Back press closes the dialog but a tap outside does not, so a stray tap can't discard a
    // half-filled form; without the platform width the Surface spans the screen minus 12dp on each
    // side.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            shape = RoundedCornerShape(20.dp),
            color = Color.White
        ) {
            RegistroSolicitudModalContent(
                onDismiss = onDismiss,
                dniState = dni,
                nombresState = nombres,
                apellidosState = apellidos,
                correoState = correo,
                distritos = distritos,
                experienciaState = experiencia,
                reniecConsultandoState = reniecConsultando,
                reniecErrorState = reniecError,
                reniecResultadoState = reniecResultado,
                telefonoState = telefono,
                whatsappState = whatsapp,
                provinciaState = provincia,
                distritoState = distrito,
                disponibilidadState = disponibilidad,
                loginState = state,
                formErrorState = formError,
                viewModel = viewModel
            ).Content()
        }
    }
}

// Consulta RENIEC por DNI y rellena nombres y apellidos con la respuesta
internal suspend fun consultarReniecRegistro(
    dni: String,
    setConsultando: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    setResultado: (ReniecResponse?) -> Unit,
    setNombres: (String) -> Unit,
    setApellidos: (String) -> Unit
) {
    // Trimming lets input such as " 12345678 " pass the check.
    val dniClean = dni.trim()

    // Only exactly eight digits pass; "1234567" sets the error and returns before the busy flag is
    // raised.
    if (!Regex("^\\d{8}$").matches(dniClean)) {
        setError("⚠️ Ingrese un DNI válido de 8 dígitos antes de consultar.")
        return
    }

    // The old error and result are cleared first so a stale result never shows during a new
    // lookup.
    setConsultando(true)
    setError(null)
    setResultado(null)

    try {
        val response = RetrofitInstance.api.consultarReniecPorDni(dniClean)
        val cuerpo = response.body()

        // A lookup counts as found only with an HTTP success code, a body and its ok flag set;
        // anything else goes to the error branch.
        if (response.isSuccessful && cuerpo != null && cuerpo.ok) {
            setResultado(cuerpo)

            // nombre wins over first_name; when both are blank the typed names stay untouched.
            if (!cuerpo.nombre.isNullOrBlank()) {
                setNombres(cuerpo.nombre)
            } else if (!cuerpo.first_name.isNullOrBlank()) {
                setNombres(cuerpo.first_name)
            }

            // Paternal "Ruiz" with a null maternal name gives "Ruiz"; when both are missing or
            // blank, apellidos is the fallback.
            val apellidosCompletos = listOfNotNull(
                cuerpo.paternal_last_name,
                cuerpo.maternal_last_name
            ).filter { it.isNotBlank() }

            if (apellidosCompletos.isNotEmpty()) {
                setApellidos(apellidosCompletos.joinToString(" "))
            } else if (!cuerpo.apellidos.isNullOrBlank()) {
                setApellidos(cuerpo.apellidos)
            }

        } else {
            // The server's own error text wins; otherwise the message carries the HTTP code, for
            // example 404.
            setError(cuerpo?.error ?: "❌ DNI no encontrado o error RENIEC. Código: ${response.code()}")
        }

    } catch (e: Exception) {
        setError("❌ Error de conexión al consultar RENIEC: ${e.message}")
    } finally {
        // Runs on every path once the request has started, so the busy indicator always clears.
        setConsultando(false)
    }
}
