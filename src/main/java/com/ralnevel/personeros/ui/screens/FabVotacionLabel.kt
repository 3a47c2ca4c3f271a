/*
 * Renders a single text label naming a CentroVotacion by nombre_local, with codigo_local in
 * parentheses.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.ralnevel.personeros.data.models.CentroVotacion

@Composable
fun FabVotacionLabel(
    fabCentro: CentroVotacion
) {
    // Long names wrap to at most two lines, and any text beyond that is clipped.
    Text(
        text = "📍 ${fabCentro.nombre_local} (${fabCentro.codigo_local})",
        fontWeight = FontWeight.SemiBold,
        maxLines = 2,
        style = MaterialTheme.typography.labelLarge
    )
}
