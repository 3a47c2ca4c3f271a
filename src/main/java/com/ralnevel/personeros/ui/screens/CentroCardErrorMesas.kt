/*
 * Shows a padded error block for mesas that failed to load. A heading row holds a red error icon
 * and a fixed warning title, and the caller's detailed message sits below it in a darker red.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * errorMesas is shown verbatim as the detail line, so an empty string still leaves the heading
 * visible.
 */
@Composable
fun CentroCardErrorMesas(
    errorMesas: String
) {
    Column(
        modifier = Modifier
            .padding(12.dp)
    ) {
        // Título con ícono
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // contentDescription is null, so screen readers skip the icon; the title next to it
            // carries the meaning.
            Icon(
                imageVector = Icons.Default.Error,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color(0xFFC62828) // rojo error
            )
            Spacer(modifier = Modifier.width(6.dp))
            // The title uses the same red as the icon tint, so the two read as one heading.
            Text(
                "⚠️ Error al cargar mesas",
                color = Color(0xFFC62828),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge
            )
        }

        // This small gap separates the heading row from the detail message.
        Spacer(modifier = Modifier.height(4.dp))

        // Mensaje de error detallado
        Text(
            text = errorMesas,
            color = Color(0xFF8B0000),
            style = MaterialTheme.typography.bodySmall
        )


    }
}
