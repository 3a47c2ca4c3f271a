/*
 * Callable action that pushes the PersoneroCentro destination onto the navigation back stack.
 */
package com.ralnevel.personeros

import androidx.navigation.NavHostController

internal class NavigateToPersoneroCentroAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.PersoneroCentro.route)
    }
}
