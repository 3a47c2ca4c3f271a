/*
 * Renders the admin dashboard as a navigation destination and wires each of its buttons to
 * navController. The profile, requests and records callbacks push their routes on top of the
 * dashboard, so back returns here. Sign-out calls logout first, then opens login with the back
 * stack cleared.
 */
package com.ralnevel.personeros

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralnevel.personeros.ui.screens.AdminDashboardScreen
import com.ralnevel.personeros.ui.viewmodels.AdminVM
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel

internal class AdminDashboardRoute(
    private val adminVM: AdminVM,
    private val currentRol: String,
    private val loginViewModel: LoginViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
                // currentRol is passed unchanged, so the screen always sees the role fixed when
                // this route object was constructed, even if the role changes later.
                AdminDashboardScreen(
                    adminVM = adminVM,
                    onCerrarSesion = {
                        loginViewModel.logout()
                        navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
                    },
                    onIrPerfil = { navController.navigate(Screen.Perfil.route) },
                    onIrSolicitudes = { navController.navigate(Screen.Solicitudes.route) },
                    onIrActas = { navController.navigate(Screen.ActasInicioJurisdiccional.route) },
                    currentRol = currentRol
                )
            
    }
}
