/*
 * Callback that forwards each invocation to SuperAdminVM.loadDashboardStats and holds only the
 * view model.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class LoadDashboardStatsAction(private val viewModel: SuperAdminVM) : () -> Unit {
    override fun invoke() = viewModel.loadDashboardStats()
}
