/*
 * Connects the personero-centro home screen to navigation. Logout calls LoginViewModel.logout()
 * and then goes to the login route. Opening acts navigates to the acts start route for the given
 * centro id.
 */
package com.ralnevel.personeros

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralnevel.personeros.ui.screens.InicioPersoneroCentroScreen
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel

internal class InicioPersoneroCentroRoute(
    private val loginViewModel: LoginViewModel,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        InicioPersoneroCentroScreen(
            onLogout = {
                loginViewModel.logout()
                navController.navigate(Screen.Login.route) {
                    // popUpTo(0) with inclusive clears the whole back stack, so Back from login
                    // cannot return here.
                    popUpTo(0) { inclusive = true }
                }
            },
            onAbrirActas = { centroId ->
                navController.navigate(Screen.ActasInicio.routeFor(centroId))
            },
        )
    }
}
