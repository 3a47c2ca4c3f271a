/*
 * Click handler for one mesa entry that first closes the dropdown by clearing the shared flag,
 * then passes that mesa to the view model.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

internal class FabDniModalMesaSelect(
    private val expandMesa: MutableState<Boolean>,
    private val viewModel: PersoneroCentroVM,
    private val mesa: Mesa,
) : () -> Unit {
    override fun invoke() {
        expandMesa.value = false
        viewModel.seleccionarFabMesa(mesa)
    }
}
