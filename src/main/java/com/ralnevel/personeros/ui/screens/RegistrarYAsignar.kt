package com.ralnevel.personeros.ui.screens

import android.util.Log

import androidx.compose.runtime.MutableState

import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM
import kotlinx.coroutines.CancellationException

/**
 * Handler "Registrar y Asignar" del composable.
 *
 * Toma `mesa` y `votacion` por argumento (los del composable que renderiza la lista) y los
 * envía al VM como primera opción de precedencia.
 */
internal suspend fun registrarYAsignar(
    mesa: Mesa,
    votacion: CentroVotacion,
    vm: PersoneroCentroVM,
    dniClean: String,
    nombres: MutableState<String>,
    apellidos: MutableState<String>,
    telefono: MutableState<String>,
    whatsapp: MutableState<String>,
    correo: MutableState<String>,
    provinciaInput: MutableState<String>,
    distritoInput: MutableState<String>,
    direccionCompleta: MutableState<String>,
    formErr: MutableState<String?>,
) {
    Log.d(
        "DBG_DNI_ASIG",
        "=== [UI RegistrarPersoneroDirectoModal] onClick 'Registrar y Asignar' ==="
    )
    Log.d(
        "DBG_DNI_ASIG",
        "   (params composable) mesa  = id=${mesa.id_mesa} num=${mesa.num_mesa} asignada=${mesa.asignada_api}"
    )
    // take(30) keeps the log line short; names of 30 characters or fewer print whole.
    Log.d(
        "DBG_DNI_ASIG",
        "   (params composable) centro= id=${votacion.id_centro} codLocal=${votacion.codigo_local} " +
            "nombre=${votacion.nombre_local.take(30)}"
    )
    Log.d(
        "DBG_DNI_ASIG",
        "   SE LOS ENVIAMOS POR ARGUMENTOS A viewModel.confirmarRegistrarYAsignar(... mesa, centro) → PRIMERO en precedencia."
    )
    // Cualquier fallo, salvo la cancelación, se muestra como error del formulario.
    try {
        // Each field's value is read once, when this call starts, so edits typed while it suspends
        // are not sent.
        vm.confirmarRegistrarYAsignar(
            dniClean,
            nombres.value,
            apellidos.value,
            telefono.value,
            whatsapp.value,
            correo.value,
            provinciaInput.value,
            distritoInput.value,
            direccionCompleta.value,
            mesa,
            votacion,
        )
    } catch (e: Throwable) {
        // Cancellation (the dialog or its scope closed) is passed on, not shown as a form error.
        if (e is CancellationException) throw e
        // A null or blank message falls back to generic text naming the exception class, e.g.
        // "Error inesperado al registrar (IOException)".
        formErr.value = e.message?.takeIf { msg -> msg.isNotBlank() } ?: "Error inesperado al registrar (${e.javaClass.simpleName})"
    }
}
