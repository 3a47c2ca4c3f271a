/*
 * Callback bound to one Usuario that calls toggleForm with true and the user object captured when
 * the action was built.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.data.models.Usuario
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class EditarUsuarioAction(private val viewModel: SuperAdminVM, private val usuario: Usuario) : () -> Unit {
    override fun invoke() = viewModel.toggleForm(true, usuario)
}
