/*
 * Renders one mesa row, with its number and a summary on the left and a status chip on the right
 * chosen by the mesa's asignada_api flag.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.ui.theme.successCleanBlue

@Composable
internal fun FabDniModalMesaContent(
    mesa: Mesa,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight makes the column take the width left after the unweighted chip is measured, so
        // long text wraps instead of pushing the chip off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Mesa N° ${mesa.num_mesa}",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
            // For example, a mesa with totalElectores 250 shows its nombreCompleto followed by "·
            // 250 electores".
            Text(
                "${mesa.nombreCompleto} · ${mesa.totalElectores} electores",
                color = Color(0xFF546E7A),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Only an explicit true counts as scrutinised, so false and null both fall through to the
        // Pendiente chip.
        if (mesa.asignada_api == true) {
            // Both chips pass empty tap handlers, so tapping either one changes nothing.
            AssistChip(
                onClick = FabDniModalEscrutadaChipClick,
                label = { Text("Escrutada", style = MaterialTheme.typography.labelSmall) },
                colors =
                    AssistChipDefaults.assistChipColors(
                        containerColor = Color(0xFFFFF3E0),
                        labelColor = Color(0xFFE65100),
                    ),
            )
        } else {
            AssistChip(
                onClick = FabDniModalPendienteChipClick,
                label = { Text("Pendiente", style = MaterialTheme.typography.labelSmall) },
                colors =
                    AssistChipDefaults.assistChipColors(
                        containerColor = Color(0xFFE8F5E9),
                        labelColor = successCleanBlue,
                    ),
            )
        }
    }
}
