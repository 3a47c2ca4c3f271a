/*
 * Single-argument callback that passes each DNI string it receives straight to the view model's
 * updateDniLookup.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

internal class UpdateDniLookupAction(
    private val viewModel: PersoneroCentroVM,
) : (String) -> Unit {
    override fun invoke(dni: String) = viewModel.updateDniLookup(dni)
}
