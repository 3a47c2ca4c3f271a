/*
 * Validates the public personero request form, whose fields are Compose MutableState values, and
 * hands them to the login view model only when the check passes. Each call rewrites formError
 * first, so a valid submit clears a warning left by an earlier attempt. The DNI must be exactly
 * eight digits once trimmed, and both names and surnames must be non-blank. Every other field is
 * passed on without checks.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

import com.ralnevel.personeros.ui.viewmodels.LoginViewModel

/**
 * Checks the DNI (8 digits after trimming) and the names, then sends the public request through
 * the view model. Phones, correo, the location, experience and availability are sent as typed.
 */
internal class RegistroSolicitudModalSave(
    private val viewModel: LoginViewModel,
    private val dni: MutableState<String>,
    private val nombres: MutableState<String>,
    private val apellidos: MutableState<String>,
    private val formError: MutableState<String?>,
    private val telefono: MutableState<String>,
    private val whatsapp: MutableState<String>,
    private val provincia: MutableState<String>,
    private val distrito: MutableState<String>,
    private val correo: MutableState<String>,
    private val experiencia: MutableState<String>,
    private val disponibilidad: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        formError.value = when {
            // The regex is matched against the trimmed value, so surrounding spaces do not fail
            // it, while "1234567" (seven digits) or "1234567a" do.
            !Regex("^\\d{8}$").matches(dni.value.trim()) -> "⚠️ Ingrese un DNI válido de 8 dígitos."
            nombres.value.isBlank() || apellidos.value.isBlank() -> "⚠️ Ingrese nombres y apellidos."
            else -> null
        }
        // Returning here keeps an invalid form from reaching the view model, and the warning stays
        // in formError for the form to show.
        if (formError.value != null) return
        // Blank whatsapp, correo and experiencia become null, while telefono, provincia, distrito
        // and disponibilidad go through even when blank.
        viewModel.enviarSolicitudPersonero(
            dni = dni.value,
            nombres = nombres.value,
            apellidos = apellidos.value,
            telefono = telefono.value,
            whatsapp = whatsapp.value.takeIf { it.isNotBlank() },
            provincia = provincia.value,
            distrito = distrito.value,
            correo = correo.value.takeIf { it.isNotBlank() },
            experiencia = experiencia.value.takeIf { it.isNotBlank() },
            disponibilidad = disponibilidad.value
        )
    }
}
