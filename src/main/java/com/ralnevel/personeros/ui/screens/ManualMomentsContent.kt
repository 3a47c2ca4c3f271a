/*
 * Renders an election-day checklist for a polling-station observer as a series of time blocks,
 * each with a time badge, a title and its ticked instructions. As an extension on ColumnScope, it
 * can only be called inside a Column, and it adds its blocks straight into that caller's column
 * without a container of its own. The data is a fixed local list rebuilt on each recomposition,
 * and the loop below turns each entry into one block, in list order.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.theme.successCleanBlue

// Contenido por momento del día (usado en TarjetaManual)
@Composable
fun ColumnScope.ManualMomentsContent() {
    // Each Triple holds the time range shown in the badge (first), the block title (second) and
    // its checklist lines (third); the seven entries run in chronological order with three lines
    // each, and the screen shows them in exactly this order.
    val momentos = listOf(
        Triple("06:00 - 07:00", "Instalación", listOf(
            "Presentar DNI + carta designación al Presidente de Mesa.",
            "Verificar urna vacía; material completo; sellos de inicio.",
            "Observar instalación e ingresar al local antes del cierre."
        )),
        Triple("07:00", "Inicio del Sufragio", listOf(
            "Mesa Directora abre al público; no votantes sin DNI vigente.",
            "Votantes deben mostrar DNI y marcar dedo con tinta indeleble.",
            "No permitir compañía indebida en el cubículo (solo discapacidad autorizada)."
        )),
        Triple("09:00 - 14:00", "Vigilancia (horario pico)", listOf(
            "Padrón: no hay suplantación de votantes que ya votaron.",
            "Ninguna persona entrega más de 1 tarjetón al miembro de mesa.",
            "Reportar inmediatamente presión (compra de voto, propaganda)."
        )),
        Triple("16:00 - 18:00", "Últimos votantes", listOf(
            "Personas en cola hasta las 18:00h tienen DERECHO a votar.",
            "No permitir colados después de las 18:00 (límite estricto).",
            "Mesa Directora debe anunciar cierre; cerciorarse de la hora."
        )),
        Triple("18:00 - 19:30", "Cierre y conteo", listOf(
            "Cerrar urna y sellar; conteo voto por voz delante de todos.",
            "Totalizar votos; no trasladar cifras entre listas ni ocultar acta.",
            "Levantar protesta inmediata si hay cifras que no cuadran."
        )),
        Triple("~ 19:30", "Acta final", listOf(
            "Leer acta en voz alta; firmar (con protesta si es necesario).",
            "Toma FOTOGRAFÍA CLARA del acta completa; pide copia si la entregan.",
            "Reportar a tu coordinador ANTES de abandonar el local."
        )),
        Triple("20:00 en adelante", "Transmisión de datos", listOf(
            "Tu organización cruza el acta con acta digital de ONPE.",
            "Suspicacias: reportar al coordinador distrital.",
            "Conservar tus documentos hasta el cómputo oficial."
        ))
    )

    // The index is used only to decide whether a divider follows the block.
    momentos.forEachIndexed { idx, m ->
        Column(Modifier.padding(vertical = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                BadgeBox(primaryCleanBlue) {
                    Text(text = m.first, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                }
                Spacer(Modifier.width(10.dp))
                // The title sits to the right of the badge, and the Row above centres the two
                // vertically against each other.
                Text(m.second, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            }
            Spacer(Modifier.height(6.dp))
            // Every line of the entry's third list becomes one row; an empty list would leave only
            // the badge and title.
            m.third.forEach { c ->
                Row(Modifier.padding(start = 4.dp, top = 3.dp, bottom = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // A null contentDescription marks the tick as decorative, so accessibility
                    // services read only the text beside it.
                    Icon(Icons.Default.Done, contentDescription = null, modifier = Modifier.size(16.dp), tint = successCleanBlue)
                    Spacer(Modifier.width(6.dp))
                    // weight(1f) gives the text the width left after the icon and spacer, so long
                    // lines wrap inside the row instead of overflowing its edge.
                    Text(c, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                }
            }
        }
        // Dividers go only between blocks: with seven entries, indices 0 to 5 get one and the
        // last, index 6, does not, giving six dividers.
        if (idx < momentos.size - 1) Divider(Modifier.padding(vertical = 4.dp), color = Color(0xFFECEFF1))
    }
}
