/*
 * Callback that forwards each invocation to SuperAdminVM.cargarJurisdiccionSiFalta and holds only
 * the view model reference.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class CargarJurisdiccionSiFaltaAction(private val viewModel: SuperAdminVM) : () -> Unit {
    override fun invoke() = viewModel.cargarJurisdiccionSiFalta()
}
