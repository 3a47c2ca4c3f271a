/*
 * Wraps SuperAdminScreen as a navigation destination, handing it the SuperAdminVM supplied at
 * construction and four callbacks: logout to Login, and plain forward navigation to the admin
 * dashboard, Solicitudes and PersoneroCentro.
 */
package com.ralnevel.personeros

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ralnevel.personeros.ui.screens.SuperAdminScreen
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

class SuperAdminRoute(private val superAdminVM: SuperAdminVM, private val loginViewModel: LoginViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // The Solicitudes and PersoneroCentro lambdas match NavigateToSolicitudesAction and
        // NavigateToPersoneroCentroAction, and onLogout matches LogoutAction; forward navigation
        // keeps this screen on the back stack.
        SuperAdminScreen(
            viewModel = superAdminVM,
            onLogout = {
                loginViewModel.logout()
                navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
            },
            onNavigateToDashboard = { navController.navigate(Screen.AdminDashboard.route) },
            onNavigateToSolicitudes = { navController.navigate(Screen.Solicitudes.route) },
            onNavigateToPersoneroCentro = { navController.navigate(Screen.PersoneroCentro.route) }
        )
    }
}
