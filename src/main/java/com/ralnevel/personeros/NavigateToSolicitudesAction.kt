/*
 * Callable action that pushes the Solicitudes destination; invoking it repeatedly stacks duplicate
 * entries.
 */
package com.ralnevel.personeros

import androidx.navigation.NavHostController

internal class NavigateToSolicitudesAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Solicitudes.route)
    }
}
