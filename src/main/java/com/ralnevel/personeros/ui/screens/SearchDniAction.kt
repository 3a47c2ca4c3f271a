/*
 * Wraps the view model's DNI search as a no-argument callback, such as a click action.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

internal class SearchDniAction(
    private val viewModel: PersoneroCentroVM
) : Function0<Unit> {
    override fun invoke() {
        viewModel.buscarPersonaPorDni()
    }
}
