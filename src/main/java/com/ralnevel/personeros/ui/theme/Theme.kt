/*
 * Picks a Material 3 color scheme and wraps the given content in MaterialTheme with it, so
 * everything inside reads colors through MaterialTheme.colorScheme. With dynamicColor on and
 * Android 12 (API 31) or later, wallpaper-based schemes are used. Otherwise one of the two fixed
 * schemes built from the palette constants is chosen by darkTheme. Outside edit mode, each
 * successful composition also tints the status bar with the chosen primary color and sets its icon
 * contrast from darkTheme.
 */
package com.ralnevel.personeros.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Containers, tertiary and outlineVariant reuse the light blue, with dark blue as their on-color;
 * the error container shades are literals that live only here.
 */
private val CleanBlueLightColorScheme = lightColorScheme(
    primary              = primaryCleanBlue,
    onPrimary            = OnPrimaryCleanBlue,
    primaryContainer     = PrimaryLightCleanBlue,
    onPrimaryContainer   = PrimaryDarkCleanBlue,
    secondary            = secondaryCleanBlue,
    onSecondary          = OnSecondaryCleanBlue,
    secondaryContainer   = PrimaryLightCleanBlue,
    onSecondaryContainer = PrimaryDarkCleanBlue,
    tertiary             = PrimaryLightCleanBlue,
    onTertiary           = PrimaryDarkCleanBlue,
    background           = BackgroundCleanBlue,
    onBackground         = OnBackgroundCleanBlue,
    surface              = SurfaceCleanBlue,
    onSurface            = OnSurfaceCleanBlue,
    surfaceVariant       = TextFieldBackground,
    onSurfaceVariant     = OnSurfaceCleanBlue,
    error                = errorCleanBlue,
    onError              = Color.White,
    errorContainer       = Color(0xFFFFDAD6),
    onErrorContainer     = Color(0xFF410002),
    outline              = primaryCleanBlue,
    outlineVariant       = PrimaryLightCleanBlue
)

/**
 * Roles are swapped from the light scheme: light blue is primary, and dark blue becomes its
 * on-color and container; background and surface tones are literals defined only here.
 */
private val CleanBlueDarkColorScheme = darkColorScheme(
    primary              = PrimaryLightCleanBlue,
    onPrimary            = PrimaryDarkCleanBlue,
    primaryContainer     = PrimaryDarkCleanBlue,
    onPrimaryContainer   = PrimaryLightCleanBlue,
    secondary            = secondaryCleanBlue,
    onSecondary          = Color.White,
    secondaryContainer   = PrimaryDarkCleanBlue,
    onSecondaryContainer = PrimaryLightCleanBlue,
    tertiary             = PrimaryLightCleanBlue,
    onTertiary           = PrimaryDarkCleanBlue,
    background           = Color(0xFF0A1929),
    onBackground         = Color(0xFFE3F2FD),
    surface              = Color(0xFF102031),
    onSurface            = Color(0xFFFFFFFF),
    surfaceVariant       = Color(0xFF1B3045),
    onSurfaceVariant     = Color(0xFFB0BEC5),
    error                = Color(0xFFFFB4AB),
    onError              = Color(0xFF690005),
    errorContainer       = Color(0xFF93000A),
    onErrorContainer     = Color(0xFFFFDAD6),
    outline              = PrimaryLightCleanBlue,
    outlineVariant       = primaryCleanBlue
)

@Composable
fun CleanBlueColorTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // The dynamic branch is checked first, so on API 31+ with dynamicColor true, darkTheme
        // only picks between the two dynamic variants; on API 30 the same call falls through to
        // the fixed schemes.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> CleanBlueDarkColorScheme
        else      -> CleanBlueLightColorScheme
    }

    val view = LocalView.current
    // isInEditMode is true in layout previews, which skips the window work below.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful recomposition, so the bar follows theme switches.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.primary.toArgb()
            // true means dark icons: darkTheme=false gives dark icons over the light-mode primary
            // blue.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography  = Typography,
        content     = content
    )
}
