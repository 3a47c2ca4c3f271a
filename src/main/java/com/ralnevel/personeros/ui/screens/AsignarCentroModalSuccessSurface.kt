/*
 * Shows the result of a successful DNI lookup: a header with the person's name and contact
 * details, then one of three states chosen by whether the person has a user and an assigned mesa.
 * Only the state without a user offers an action, a button that passes the person's fields to the
 * view model. The other two states show a chip and explanatory text. All data comes from the
 * response passed in and nothing is stored here, so the content is redrawn whenever a new response
 * is supplied.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PersonAdd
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

/**
 * Expects a response from a lookup that already succeeded. A null persona still renders, with an
 * empty name, no detail line and a button that does nothing.
 */
@Composable
fun AsignarCentroModalSuccessSurface(
    response: PersonaDNILookupResponse,
    viewModel: PersoneroCentroVM
) {
    Column( modifier = Modifier.padding(10.dp)) {

        // Encabezado
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A rounded 40 dp badge in successCleanBlue frames a white 24 dp check icon, which the
            // Box centres.
            Surface(
                modifier = Modifier.size(40.dp),
                shape = RoundedCornerShape(10.dp),
                color = successCleanBlue
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
            // Weight 1 gives this column the width left after the badge and spacer, so long names
            // and details wrap instead of overflowing the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Persona Encontrada",
                    color = successCleanBlue,
                    fontWeight = FontWeight.SemiBold
                )
                // orEmpty keeps the name line in place even when persona is null.
                Text(response.persona?.nombreCompleto.orEmpty())

                // Mostrar información adicional si está disponible
                val infoAdicional = listOfNotNull(
                    response.persona?.dni?.takeIf { it.isNotBlank() },
                    response.persona?.telefono1?.let { tel -> if (tel.isNotBlank()) tel else null },
                    response.persona?.correo
                ).joinToString(" · ")

                if (infoAdicional.isNotBlank()) {
                    Text(
                        infoAdicional,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

        // The branches below test tiene_usuario first. Both flags true shows the current mesa, and
        // a user without a mesa shows a hint. Any response without a user falls to the last
        // branch, even if tiene_mesa_asignada is true.
        Spacer(modifier = Modifier.height(8.dp))

        // Mostrar estado según tenga usuario y mesa
        if (response.tiene_usuario && response.tiene_mesa_asignada) {
            // CASO: Usuario con mesa asignada
            val mesaTxt = buildString {
                // A missing mesa number prints as "-", so the line keeps its shape.
                append("Mesa N° ${response.num_mesa_asignada ?: "-"}")
                response.nombre_centro_asignado?.let { if (it.isNotBlank()) append(" · $it") }
                // The location line is added only when the district has text. For mesa 12, centro
                // "IE 101", province "Lima" and district "Comas" the result is "Mesa N° 12 · IE
                // 101\nLima · Comas".
                if (!response.distrito_mesa_asignada.isNullOrBlank()) {
                    append("\n${response.provincia_mesa_asignada ?: ""} · ${response.distrito_mesa_asignada}")
                }
            }

            AssistChip(
                onClick = MesaYaAsignadaChipClick,
                label = { Text("Mesa ya asignada") },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = Color(0xFFFFF3E0),
                    labelColor = Color(0xFFE65100)
                )
            )

            Spacer(modifier = Modifier.height(6.dp))

            // mesaTxt may already contain a newline, so this text can span three lines.
            Text(
                "Actualmente asignado a:\n$mesaTxt",
                color = Color(0xFFBF360C),
                style = MaterialTheme.typography.bodyMedium
            )

        } else if (response.tiene_usuario && !response.tiene_mesa_asignada) {
            // CASO: Tiene usuario pero no tiene mesa asignada
            AssistChip(
                onClick = UsuarioSinMesaChipClick,
                label = { Text("Usuario sin mesa asignada") },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = Color(0xFFE1F5FE),
                    labelColor = Color(0xFF01579B)
                )
            )

            Spacer(modifier = Modifier.height(4.dp))

            // No action is offered in this state. The message points to the confirm step in the
            // list of available personeros instead.
            Text(
                "Puede usar 'Confirmar Asignación' desde la lista de personeros disponibles para asignar esta mesa.",
                color = Color(0xFF546E7A),
                style = MaterialTheme.typography.bodySmall
            )
        } else {
            // CASO: No tiene usuario
            AssistChip(
                onClick = SinUsuarioChipClick,
                label = { Text("Sin usuario asignado") },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = Color(0xFFF3E5F5),
                    labelColor = Color(0xFF6A1B9A)
                )
            )

            // The button hands the persona's nine fields to the view model in the order its method
            // takes them. It skips the call when persona is null, so a tap after an incomplete
            // lookup has no effect.
            Spacer(modifier = Modifier.height(8.dp))

            // The person is registered (or reused by DNI) and assigned to this centro.
            Button(
                onClick = {
                    response.persona?.let { p ->
                        viewModel.confirmarRegistrarYAsignarCentro(p.dni, p.nombre, p.apellidos, p.telefono1, p.telefono2, p.correo, p.provincia, p.distrito, p.direccion)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF7B1FA2)
                )
            ) {
                // The icon has no content description because the label beside it already names
                // the action.
                Icon(Icons.Default.PersonAdd, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("Asignar al centro")

            }
        }
    }
}
