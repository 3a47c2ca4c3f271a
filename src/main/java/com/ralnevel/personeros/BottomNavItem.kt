package com.ralnevel.personeros

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private, so only code in this file can create or read it.
 */
private data class BottomNavItem(
    val route: String,
    val label: String,
    val icon: ImageVector
)
