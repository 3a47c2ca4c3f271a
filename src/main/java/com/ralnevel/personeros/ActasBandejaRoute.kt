/*
 * Route that shows the actas inbox screen inside the animated navigation scope, with its back
 * action popping the current destination off the back stack.
 */
package com.ralnevel.personeros

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralnevel.personeros.ui.screens.ActasBandejaScreen

@Composable

fun AnimatedContentScope.ActasBandejaRoute(
    entry: NavBackStackEntry,
    navController: NavHostController,
) {
    ActasBandejaScreen(onBack = { navController.popBackStack() })
}
