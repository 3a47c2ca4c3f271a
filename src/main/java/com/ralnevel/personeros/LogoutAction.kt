package com.ralnevel.personeros

import androidx.navigation.NavHostController

import com.ralnevel.personeros.ui.viewmodels.LoginViewModel

/**
 * Implements () -> Unit so it fits any no-argument callback; the session ends before navigating to
 * Login.
 */
internal class LogoutAction(private val loginViewModel: LoginViewModel, private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        loginViewModel.logout()
        // Clear the whole back stack so the user cannot go back after logging out
        navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
    }
}
