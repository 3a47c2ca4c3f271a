/*
 * Callable action that, when invoked, forwards straight to the view model's
 * confirmarFabAbrirAsignarMesa.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

internal class ConfirmarFabAbrirAsignarMesaAction(
    private val viewModel: PersoneroCentroVM
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmarFabAbrirAsignarMesa()
    }
}
