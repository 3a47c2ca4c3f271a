/*
 * Builds a composable content lambda for a column that shows one table's summary row. The row
 * holds a rounded colored square, then the full table name in bold and its voter count with the
 * center's district.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.ui.theme.secondaryCleanBlue

/**
 * Returns the lambda instead of emitting UI, so a caller can pass it as a ColumnScope content
 * slot; it keeps mesa and votacion from when it was built.
 */
internal fun mesaInfoContent(
    mesa: Mesa,
    votacion: CentroVotacion
): @Composable ColumnScope.() -> Unit = {
    // Mostrar información de la mesa
    Row(
        modifier = Modifier.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The empty content block means this draws only a filled 52 dp square with 12 dp corners.
        Surface(
            modifier = Modifier.size(52.dp),
            shape = RoundedCornerShape(12.dp),
            color = secondaryCleanBlue
        ) {
        }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(
                "Mesa ${mesa.nombreCompleto}",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            // For example, 300 electores in district X reads "300 electores · X".
            Text(
                "${mesa.totalElectores} electores · ${votacion.distrito}",
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
