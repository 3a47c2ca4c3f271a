/*
 * Renders a close-icon button that does nothing but invoke the caller's onDismiss callback when
 * tapped.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun RegistrarPersoneroDirectoModalCloseButton(onDismiss: () -> Unit) {
    IconButton(onClick = onDismiss) {
        // The Spanish label is what accessibility services announce.
        Icon(Icons.Default.Close, contentDescription = "Cerrar")
    }
}
