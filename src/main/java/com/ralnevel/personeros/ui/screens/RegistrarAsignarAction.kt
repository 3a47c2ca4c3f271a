/*
 * Click action that checks DNI, nombres and apellidos before handing the form to the view model.
 * If any of the three is blank, formErr gets the required-fields message and nothing is sent.
 * Otherwise formErr is cleared and all nine values go to confirmarRegistrarYAsignarCentro.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

internal class RegistrarAsignarAction(private val viewModel: PersoneroCentroVM, private val dni: MutableState<String>, private val nombres: MutableState<String>, private val apellidos: MutableState<String>, private val formErr: MutableState<String?>, private val telefono: MutableState<String>, private val whatsapp: MutableState<String>, private val correo: MutableState<String>, private val provincia: MutableState<String>, private val distrito: MutableState<String>, private val direccion: MutableState<String>) : () -> Unit {
    /**
     * isBlank treats whitespace as empty, so a DNI of "  " fails the check; the optional fields
     * may be blank.
     */
    override fun invoke() { if (dni.value.isBlank() || nombres.value.isBlank() || apellidos.value.isBlank()) formErr.value = "Complete los campos obligatorios (*)" else { formErr.value = null; viewModel.confirmarRegistrarYAsignarCentro(dni.value, nombres.value, apellidos.value, telefono.value, whatsapp.value, correo.value, provincia.value, distrito.value, direccion.value) } }
}
