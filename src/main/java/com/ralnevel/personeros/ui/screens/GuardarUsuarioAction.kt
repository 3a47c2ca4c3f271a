/*
 * Callback that forwards each invocation to SuperAdminVM.saveUsuario with no arguments.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class GuardarUsuarioAction(private val viewModel: SuperAdminVM) : () -> Unit {
    override fun invoke() = viewModel.saveUsuario()
}
