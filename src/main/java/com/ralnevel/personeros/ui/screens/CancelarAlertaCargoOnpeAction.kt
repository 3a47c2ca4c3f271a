/*
 * Adapts PersoneroCentroVM.cancelarAlertaCargoOnpe into a () -> Unit callback that forwards each
 * call to it.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

internal class CancelarAlertaCargoOnpeAction(
    private val viewModel: PersoneroCentroVM
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelarAlertaCargoOnpe()
    }
}
