/*
 * Wraps InicioPersoneroMesaScreen as a navigation destination whose only wiring is a logout
 * callback that signs out through LoginViewModel and then navigates to Login.
 */
package com.ralnevel.personeros

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ralnevel.personeros.ui.screens.InicioPersoneroMesaScreen
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel

class InicioPersoneroMesaRoute(private val loginViewModel: LoginViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // Same two steps, in the same order, as LogoutAction; change both together.
        InicioPersoneroMesaScreen(onLogout = {
            loginViewModel.logout()
            navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
        })
    }
}
