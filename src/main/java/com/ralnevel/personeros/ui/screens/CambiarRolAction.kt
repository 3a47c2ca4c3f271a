/*
 * Role picker callback that sends the view model a copy of the captured form with its bound rol,
 * then closes the role menu. Every field other than rol comes from the form as it was when this
 * action was built.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState
import com.ralnevel.personeros.data.models.Usuario
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class CambiarRolAction(private val viewModel: SuperAdminVM, private val form: Usuario, private val rol: String, private val rolExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        viewModel.updateFormData(form.copy(rol = rol))
        rolExpanded.value = false
    }
}
