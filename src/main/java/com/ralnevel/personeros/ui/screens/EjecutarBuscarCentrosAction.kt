/*
 * Callback that forwards each invocation to SuperAdminVM.ejecutarBuscarCentros, taking no input
 * and keeping no state.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class EjecutarBuscarCentrosAction(private val viewModel: SuperAdminVM) : () -> Unit {
    override fun invoke() = viewModel.ejecutarBuscarCentros()
}
