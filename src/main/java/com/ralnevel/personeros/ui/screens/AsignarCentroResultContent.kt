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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralnevel.personeros.data.models.PersonaDNILookupResponse
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

/**
 * Shows the DNI lookup result: a notice header, suggested RENIEC person data, and the action
 * button.
 */
@Composable
internal fun AsignarCentroResultContent(
    tieneDatosReniec: Boolean,
    res: PersonaDNILookupResponse,
    colorAvisoText: Color,
    iconoAviso: ImageVector,
    viewModel: PersoneroCentroVM,
) {
    Column(modifier = Modifier.padding(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // colorAvisoText fills the tile here and also colors the title, so both follow the
            // same notice color.
            Surface(
                modifier = Modifier.size(40.dp),
                shape = RoundedCornerShape(10.dp),
                color = colorAvisoText,
            ) {
                AsignarCentroAvisoIcon(iconoAviso)
            }
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) lets the text take the width left after the 40dp tile and spacer, so long
            // subtitles wrap instead of pushing the tile.
            Column(modifier = Modifier.weight(1f)) {
                val titulo =
                    if (!tieneDatosReniec) {
                        "Persona no encontrada"
                    } else {
                        "Datos precargados con RENIEC"
                    }
                Text(
                    text = titulo,
                    color = colorAvisoText,
                    fontWeight = FontWeight.SemiBold,
                )
                val subt =
                    if (!tieneDatosReniec) {
                        "Puede registrar un nuevo personero de centro a continuación."
                    } else {
                        "Los datos de nombre, apellidos y dirección se han sugerido desde RENIEC; puede editar y/o complementar teléfonos antes de guardar."
                    }
                Text(subt, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The chip and address appear only when the lookup brought RENIEC data and a persona is
        // present. A true flag with a null persona still shows the success title but no chip.
        if (tieneDatosReniec) {
            Spacer(modifier = Modifier.height(6.dp))
            val persona = res.persona
            if (persona != null) {
                // The empty onClick makes the chip display-only.
                AssistChip(
                    onClick = { },
                    label = {
                        AsignarCentroPersonaLabel(persona)
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Filled.Person,
                            contentDescription = "Icono de persona encontrada",
                        )
                    },
                    colors =
                        AssistChipDefaults.assistChipColors(
                            containerColor = successCleanBlue.copy(alpha = 0.18f),
                        ),
                )
                // A null or blank address drops both the line and its spacer, so no empty gap is
                // left.
                if (!persona.direccion.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "📍 Dirección sugerida: ${persona.direccion}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        // The button is shown whether or not RENIEC data was found. Only its content changes with
        // tieneDatosReniec.
        Button(
            onClick = AsignarCentroOnClick(viewModel),
            modifier = Modifier.fillMaxWidth(),
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFE65100),
                ),
            shape = RoundedCornerShape(12.dp),
            content = AsignarCentroButtonContent(tieneDatosReniec),
        )
    }
}
