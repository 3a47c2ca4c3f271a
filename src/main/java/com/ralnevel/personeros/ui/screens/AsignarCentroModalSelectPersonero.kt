/*
 * A no-argument callback that binds one available personero to the view model and selects it
 * through selectPersonero when invoked.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.data.models.PersoneroDisponible
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

internal class AsignarCentroModalSelectPersonero(
    private val viewModel: PersoneroCentroVM,
    private val disponible: PersoneroDisponible
) : () -> Unit {
    override fun invoke() {
        viewModel.selectPersonero(disponible)
    }
}
