/*
 * Clears the role filter by passing null to updateRolFilter, then closes the filter menu in the
 * same order as the other filter options.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class LimpiarFiltroRolAction(private val viewModel: SuperAdminVM, private val rolFilterExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { viewModel.updateRolFilter(null); rolFilterExpanded.value = false }
}
