package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.data.models.PersonaDNILookupResponse
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

/**
 * Body of the assign-table modal; the warning colour and icon come from the caller and tint both
 * the icon box and the title.
 */
private class AsignarMesaModalBody(
    private val tieneDatosReniec: Boolean,
    private val response: PersonaDNILookupResponse,
    private val colorAvisoText: Color,
    private val iconoAviso: ImageVector,
    private val viewModel: PersoneroCentroVM,
) {

    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Surface(
                    modifier = Modifier.size(40.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = colorAvisoText,
                ) {
                    AvisoIcon(iconoAviso)
                }
                Spacer(Modifier.width(10.dp))
                // Weight 1 gives this column all the width left after the 40dp icon box and the
                // 10dp spacer, so long subtitles wrap here.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The title, subtitle, chip section and button label all follow the same
                    // RENIEC flag, so switching it changes the whole modal's wording together.
                    val titulo = if (tieneDatosReniec) "Datos precargados con RENIEC" else "Persona no encontrada"
                    Text(
                        text = titulo,
                        color = colorAvisoText,
                        fontWeight = FontWeight.SemiBold,
                    )
                    val subt = if (tieneDatosReniec)
                        "Los datos de nombre, apellidos y dirección se han sugerido desde RENIEC; puede editar y/o complementar teléfonos antes de guardar."
                    else
                        "Puede registrar un nuevo personero de mesa a continuación."
                    Text(
                        text = subt,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // Only prefilled results show the suggested identity; the not-found case goes straight
            // to the save button.
            if (tieneDatosReniec) {
                Spacer(Modifier.height(6.dp))
                // If the lookup carries no persona, the chip and address are skipped even when the
                // RENIEC flag is set, leaving only the title and subtitle.
                response.persona?.let { persona ->
                    AssistChip(
                        onClick = {},
                        label = {
                            PersonaLabel(persona)
                        },
                        modifier = Modifier,
                        leadingIcon = {
                            ChipLeadingIcon()
                        },
                        colors = AssistChipDefaults.assistChipColors(containerColor = successCleanBlue.copy(alpha = 0.18f))
                    )
                    // A null or blank address shows neither the line nor its 4dp spacer, so no
                    // empty gap appears under the chip.
                    persona.direccion?.takeIf { it.isNotBlank() }?.let {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = "📍 Dirección sugerida: ${persona.direccion}",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Button(
                onClick = GuardarPersonero(viewModel),
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7B1FA2)),
            ) {
                ButtonContent(tieneDatosReniec)
            }
        }
    }
}
