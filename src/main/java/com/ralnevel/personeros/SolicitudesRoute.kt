/*
 * Binds the requests screen to navigation using the AdminVM passed in at construction. Unlike the
 * other routes in this package, it takes no role.
 */
package com.ralnevel.personeros

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralnevel.personeros.ui.screens.SolicitudesScreen
import com.ralnevel.personeros.ui.viewmodels.AdminVM
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel

internal class SolicitudesRoute(
    private val adminVM: AdminVM,
    private val navController: NavHostController,
    private val loginViewModel: LoginViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
                // Back pops one entry and returns to whichever destination pushed this route;
                // sign-out calls logout and then navigates to login with the back stack cleared.
                SolicitudesScreen(
                    adminVM = adminVM,
                    onBack = { navController.popBackStack() },
                    onCerrarSesion = {
                        loginViewModel.logout()
                        navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
                    }
                )
            
    }
}
