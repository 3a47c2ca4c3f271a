/*
 * Wraps ManualPersoneroScreen as a navigation destination, giving it a back callback that pops one
 * entry and a logout callback that signs out and resets navigation to Login.
 */
package com.ralnevel.personeros

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ralnevel.personeros.ui.screens.ManualPersoneroScreen
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel

class ManualPersoneroRoute(private val navController: NavHostController, private val loginViewModel: LoginViewModel) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // onBack returns to whichever destination opened this screen; onLogout mirrors
        // LogoutAction.
        ManualPersoneroScreen(
            onBack = { navController.popBackStack() },
            onLogout = {
                loginViewModel.logout()
                navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
            }
        )
    }
}
