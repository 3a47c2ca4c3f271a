/*
 * Turns the view model's DNI lookup update into a callback that takes one string argument.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

private class DniChangeHandler(
    private val viewModel: PersoneroCentroVM
) : Function1<String, Unit> {
    override fun invoke(input: String) {
        viewModel.updateDniLookup(input)
    }
}
