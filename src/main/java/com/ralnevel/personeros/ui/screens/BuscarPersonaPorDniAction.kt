/*
 * Zero-argument callback object that forwards each invocation to the view model's
 * buscarPersonaPorDni.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

internal class BuscarPersonaPorDniAction(
    private val viewModel: PersoneroCentroVM,
) : () -> Unit {
    override fun invoke() = viewModel.buscarPersonaPorDni()
}
