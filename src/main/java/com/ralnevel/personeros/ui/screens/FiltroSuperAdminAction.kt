/*
 * Role filter option that passes the literal "SUPER_ADMIN" to updateRolFilter and then sets the
 * shared filter menu state to false.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class FiltroSuperAdminAction(private val viewModel: SuperAdminVM, private val rolFilterExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { viewModel.updateRolFilter("SUPER_ADMIN"); rolFilterExpanded.value = false }
}
