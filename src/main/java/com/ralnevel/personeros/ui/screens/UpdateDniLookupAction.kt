package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

private class UpdateDniLookupAction(
    private val viewModel: PersoneroCentroVM,
) : (String) -> Unit {
    /**
     * Forwards every DNI value it receives to viewModel.updateDniLookup unchanged.
     */
    override fun invoke(dni: String) = viewModel.updateDniLookup(dni)
}
