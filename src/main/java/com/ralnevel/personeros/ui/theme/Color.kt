package com.ralnevel.personeros.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Values are 0xAARRGGBB. Theme.kt reads these names for both the light and dark schemes, so
 * renaming one breaks both.
 */
val primaryCleanBlue      = Color(0xFF0288D1)
val PrimaryDarkCleanBlue  = Color(0xFF01579B)
val PrimaryLightCleanBlue = Color(0xFF4FC3F7)
val secondaryCleanBlue       = Color(0xFF00A3E0)
val BackgroundCleanBlue      = Color(0xFFF4F6F9)
val SurfaceCleanBlue         = Color(0xFFFFFFFF)
val OnPrimaryCleanBlue    = Color(0xFFFFFFFF)
val OnSecondaryCleanBlue  = Color(0xFFFFFFFF)
val OnBackgroundCleanBlue    = Color(0xFF1A237E)
val OnSurfaceCleanBlue       = Color(0xFF263238)
val errorCleanBlue           = Color(0xFFD32F2F)
val successCleanBlue         = Color(0xFF388E3C)
val warningCleanBlue         = Color(0xFFF57C00)
val TextFieldBackground      = Color(0xFFE3F2FD)
