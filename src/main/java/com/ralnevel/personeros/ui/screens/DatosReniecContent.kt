/*
 * Shows person data from a ReniecResponse as a column: a bold header naming the DNI, then one
 * label and value row per field that is present. A null field produces no row, so zero to seven
 * rows appear, always in the fixed order listed.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.data.models.ReniecResponse
import com.ralnevel.personeros.ui.theme.successCleanBlue

@Composable
internal fun DatosReniecContent(
    response: ReniecResponse,
    dniState: MutableState<String>
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Uses the DNI from the response, and falls back to the current text of dniState only when
        // response.dni is null.
        Text(
            "✅ Datos RENIEC cargados (DNI ${response.dni ?: dniState.value})",
            color = successCleanBlue, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall
        )
        // Each ?.let yields a label and value Pair, or null when the field is null, and
        // listOfNotNull drops the nulls. For example, with only edad = 30 and sexo set, two rows
        // appear, the first showing "30 años".
        listOfNotNull(
            response.edad?.let { "🎂 Edad" to "$it años" },
            response.sexo?.let { "🚻 Sexo" to it },
            response.birth_date?.let { "📅 Nacimiento" to it },
            response.est_civil?.let { "❤️ Estado Civil" to it },
            response.direccion?.let { "🏠 Dirección" to it },
            response.padre?.let { "👨 Padre" to it },
            response.madre?.let { "👩 Madre" to it }
        ).forEach { (k, v) ->
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text("$k:  ", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                // Values appear exactly as received, in a fixed dark grey color rather than a
                // theme color.
                Text(v, color = Color(0xFF37474F), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
