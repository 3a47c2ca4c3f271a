/*
 * Renders the personero centre screen as a navigation destination and gives it the admin view
 * model alongside its own. Going back pops a single entry, while signing out calls logout and then
 * opens login with the whole back stack cleared.
 */
package com.ralnevel.personeros

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralnevel.personeros.ui.screens.PersoneroCentroScreen
import com.ralnevel.personeros.ui.viewmodels.AdminVM
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

internal class PersoneroCentroRoute(
    private val personeroCentroVM: PersoneroCentroVM,
    private val adminVM: AdminVM,
    private val currentRol: String,
    private val navController: NavHostController,
    private val loginViewModel: LoginViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
                // Arguments are positional, so the two nulls and the two lambdas take their
                // meaning from PersoneroCentroScreen's parameter order, and reordering that
                // signature would shift them silently.
                PersoneroCentroScreen(
                    personeroCentroVM,
                    adminVM,
                    null,
                    null,
                    { navController.popBackStack() },
                    {
                        loginViewModel.logout()
                        navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
                    },
                    currentRol
                )
            
    }
}
