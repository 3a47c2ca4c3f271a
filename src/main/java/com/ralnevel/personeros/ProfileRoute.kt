/*
 * Shows the profile screen for the role captured at construction; its back action pops one entry
 * and its logout action signs out to the login route.
 */
package com.ralnevel.personeros

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralnevel.personeros.ui.screens.ProfileScreen
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel

internal class ProfileRoute(
    private val currentRol: String,
    private val navController: NavHostController,
    private val loginViewModel: LoginViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
                // logout is called before navigating, so it has run by the time login is composed;
                // popUpTo(0) with inclusive removes the earlier entries so back cannot return to
                // this screen.
                ProfileScreen(
                    tokenRol = currentRol,
                    onBack = { navController.popBackStack() },
                    onLogout = {
                        loginViewModel.logout()
                        navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
                    }
                )
            
    }
}
