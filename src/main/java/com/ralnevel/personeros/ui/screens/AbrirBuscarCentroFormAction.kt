/*
 * Zero-argument callback that calls SuperAdminVM.abrirBuscarCentro on each invocation, the same
 * call AbrirBuscarCentroDialogAction makes.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class AbrirBuscarCentroFormAction(private val viewModel: SuperAdminVM) : () -> Unit {
    override fun invoke() = viewModel.abrirBuscarCentro()
}
