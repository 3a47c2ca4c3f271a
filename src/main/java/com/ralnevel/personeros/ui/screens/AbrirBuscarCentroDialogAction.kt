package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

/**
 * Same call as AbrirBuscarCentroFormAction; only the class differs.
 */
private class AbrirBuscarCentroDialogAction(private val viewModel: SuperAdminVM) : () -> Unit {
    override fun invoke() = viewModel.abrirBuscarCentro()
}
