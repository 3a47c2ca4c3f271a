/*
 * Callback that forwards each invocation to SuperAdminVM.consultarReniec, with no arguments or
 * state of its own.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class ConsultarReniecAction(private val viewModel: SuperAdminVM) : () -> Unit {
    override fun invoke() = viewModel.consultarReniec()
}
