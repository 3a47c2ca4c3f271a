/*
 * Zero-argument callback that asks the held view model to hide the FAB form section; it keeps no
 * other state.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

/** Cierra la sección del formulario FAB. */
internal class OcultarFormularioFabAction(
    private val viewModel: PersoneroCentroVM,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.ocultarSeccionFormularioFab()
    }
}
