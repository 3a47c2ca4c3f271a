/*
 * Renders the outcome of a DNI lookup as a card: a header with the person's name and a contact
 * line, then a status block picked from the response's tiene_usuario and tiene_mesa_asignada
 * flags. The status conditions are tested in order, so any response with tiene_usuario false lands
 * in the last branch whatever tiene_mesa_asignada says. Only that last branch offers an action, a
 * button wired to viewModel.confirmarAsignacion, which receives no data from this card. Everything
 * else only reads the response.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralnevel.personeros.data.models.PersonaDNILookupResponse
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

// ─── DNI Modal Content ──────────────────────────────────────────────────
@Composable
fun PersoneroResultCard(response: PersonaDNILookupResponse, viewModel: PersoneroCentroVM) {
    Column(modifier = Modifier.padding(10.dp)) {
        // Header - Persona
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(
                modifier = Modifier.size(40.dp), shape = RoundedCornerShape(10.dp), color = successCleanBlue
            ) {
                Icon(
                    Icons.Default.Person,
                    null,
                    tint = Color.White,
                    modifier = Modifier.padding(8.dp)
                )
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives this column whatever row width is left after the 40dp icon and the
            // 10dp spacer.
            Column(modifier = Modifier.weight(1f)) {
                Text("Persona Encontrada", fontWeight = FontWeight.SemiBold, color = successCleanBlue)
                // persona is nullable, so a missing persona shows an empty line instead of
                // failing.
                Text(response.persona?.nombreCompleto.orEmpty())
                // Blank dni and telefono1 values are dropped, but correo is kept whenever it is
                // non-null, even if blank. For example, dni "123", telefono1 "" and correo null
                // give "123", while dni "123" and correo "" give "123 · ".
                val contacto = listOfNotNull(
                    response.persona?.dni?.takeIf { it.isNotBlank() },
                    response.persona?.telefono1?.takeIf { it.isNotBlank() },
                    response.persona?.correo,
                ).joinToString(" · ")
                // The contact line is skipped when nothing is left to show, including the case
                // where only a blank correo remained.
                if (contacto.isNotBlank()) {
                    Text(
                        contacto,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // Status - según estado
        when {
        // This first branch needs both flags true. The person is already placed, so this branch
        // shows where they are and offers no action.
        response.tiene_usuario && response.tiene_mesa_asignada -> {
        // Tiene usuario y mesa: no se puede asignar
            val mesaText = buildString {
                // A missing table number prints as "-". For example, table 12 with center "Centro
                // A" gives "Mesa N° 12 · Centro A".
                append("Mesa N° ${response.num_mesa_asignada ?: "-"}")
                if (!response.nombre_centro_asignado.isNullOrBlank()) append(" · ${response.nombre_centro_asignado}")
                if (!response.distrito_mesa_asignada.isNullOrBlank()) {
                    // The province/district line appears only when distrito is non-blank. A null
                    // provincia still leaves the separator, giving " · Distrito".
                    append("\n${response.provincia_mesa_asignada ?: ""} · ${response.distrito_mesa_asignada}")
                }
            }
            // The empty onClick makes the chip a status label only.
            AssistChip(
                onClick = {},
                label = { Text("NO DISPONIBLE", fontWeight = FontWeight.SemiBold) },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = Color(0xFFFFF3E0), labelColor = Color(0xFFE65100),
                ),
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "Actualmente asignado a:\n$mesaText",
                style = MaterialTheme.typography.bodyMedium,
                color = Color(0xFFBF360C)
            )
        }
        // This branch covers a user with no table. It points to another screen's action instead of
        // assigning here.
        response.tiene_usuario && !response.tiene_mesa_asignada -> {
        // Tiene usuario pero sin mesa: se asigna desde la lista de personeros disponibles
            AssistChip(
                onClick = {},
                label = { Text("SIN MESA ASIGNADA", fontWeight = FontWeight.SemiBold) },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = Color(0xFFE1F5FE), labelColor = Color(0xFF01579B),
                ),
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "Puede usar 'Confirmar Asignación' desde la lista de personeros disponibles para asignar esta mesa.",
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFF546E7A),
            )
        }
        else -> {
        // Persona sin usuario: puede asignarse mesa
            AssistChip(
                onClick = {},
                label = { Text("DISPONIBLE PARA ASIGNAR", fontWeight = FontWeight.SemiBold) },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = Color(0xFFF3E5F5), labelColor = Color(0xFF6A1B9A),
                ),
            )
            Spacer(Modifier.height(8.dp))
            // This is the only button in the card, and it calls confirmarAsignacion with no
            // arguments.
            Button(
                onClick = viewModel::confirmarAsignacion,
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF7B1FA2),
                ),
            ) {
                // The icon, a 6dp gap and the label sit in the button's row content in that order.
                Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text(
                "CONFIRMAR ASIGNACIÓN"
            )
            }
        }
    }
    }
}
