package com.ralnevel.personeros

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Internal, so the shell in MainActivity.kt can build the bottom bar from it.
 */
internal data class BottomNavItem(
    val route: String,
    val label: String,
    val icon: ImageVector
)
