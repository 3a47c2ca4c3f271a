/*
 * Draws the header row of a CentroVotacion card: a fixed orange rounded square, a 12 dp gap, then
 * a column with the centre's nombre_local in bold and a summary line. The summary joins
 * totalMesas, provincia and distrito with middle dots. It is declared on ColumnScope, so it can
 * only be called inside a caller's Column, though it uses no ColumnScope members itself.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralnevel.personeros.data.models.CentroVotacion

@Composable
internal fun ColumnScope.CentroVotacionHeader(centro: CentroVotacion) {
    Row(
        modifier =
            Modifier
                .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Surface has no content and only acts as a 52 dp orange block with 12 dp corners; the
        // empty trailing lambda fills its required content slot.
        Surface(
            modifier = Modifier.size(52.dp),
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFFE65100),
        ) {}
        Spacer(Modifier.width(12.dp))

        Column {
            Text(centro.nombre_local, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(
                "${centro.totalMesas} mesas \u00b7 ${centro.provincia} \u00b7 ${centro.distrito}",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
