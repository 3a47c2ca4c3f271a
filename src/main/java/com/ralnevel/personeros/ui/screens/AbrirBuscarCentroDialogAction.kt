/*
 * Zero-argument callback that forwards each invocation to SuperAdminVM.abrirBuscarCentro and keeps
 * no state of its own.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class AbrirBuscarCentroDialogAction(private val viewModel: SuperAdminVM) : () -> Unit {
    override fun invoke() = viewModel.abrirBuscarCentro()
}
