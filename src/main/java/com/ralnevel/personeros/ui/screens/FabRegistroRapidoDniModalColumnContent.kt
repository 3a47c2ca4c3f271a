package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState

/**
 * Card for a DNI lookup result. The nullable fields are hidden when null, and the non-null strings
 * are hidden when blank, so missing data never leaves an empty label.
 */
@Composable
private fun ColumnScope.DniModalOnpeResultCard(
    nombresOnpe: String,
    apellidosOnpe: String,
    numMesa: String?,
    nombreLocal: String?,
    codLocal: String?,
    dpto: String?,
    prov: String?,
    dist: String?,
    direccionOnpe: String,
    state: State<PersoneroCentroUiState>,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Badge de origen
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The reniecUsado flag switches the icon, tint and label together. contentDescription
            // is null because the Text beside the icon carries the same meaning.
            Icon(
                imageVector = if (state.value.reniecUsado) Icons.Default.VerifiedUser else Icons.Default.CheckCircle,
                contentDescription = null,
                tint = if (state.value.reniecUsado) successCleanBlue else Color(
                    0xFF7B1FA2
                )
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = if (state.value.reniecUsado) "Datos desde ONPE / RENIEC" else "Persona encontrada",
                color = Color(if (state.value.reniecUsado) 0xFF1B5E20 else 0xFF4A148C),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }

        Spacer(Modifier.height(6.dp))

        // Blank names are skipped instead of printing a bare "Nombres:" label.
        if (nombresOnpe.isNotBlank()) {
            Text("Nombres: $nombresOnpe", style = MaterialTheme.typography.bodyMedium)
        }
        if (apellidosOnpe.isNotBlank()) {
            Text("Apellidos: $apellidosOnpe", style = MaterialTheme.typography.bodyMedium)
        }

        // ── Mesa ──────────────────────────────────────────────
        if (numMesa != null) {
            Spacer(Modifier.height(4.dp))
            // onClick is empty, so the chip only displays the table number. maxLines with an
            // ellipsis keeps a long value on one line.
            AssistChip(
                onClick = {},
                label = {
                    Text(
                        "🗳️ Mesa N° $numMesa",
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = Color(0xFFE3F2FD),
                    labelColor = Color(0xFF0D47A1),
                ),
            )
        }

        // ── Local: nombre  ───────────
        if (nombreLocal != null) {
            Text(
                text = "📍 Local: $nombreLocal",
                color = Color(0xFF455A64),
                style = MaterialTheme.typography.bodySmall,
            )
        }

        if (codLocal != null) {
            Text(
                "🆔 Cód. Local: $codLocal",
                color = Color(0xFF455A64),
                style = MaterialTheme.typography.bodySmall
            )
        }

        // ── Ubigeo: dpto / prov / dist ────────────────────────
        if (dpto != null || prov != null || dist != null) {
            // Nulls are dropped before joining, e.g. dpto="Lima", prov=null, dist="Miraflores"
            // gives "Lima / Miraflores" with no empty slot.
            val ubigeoTxt = listOfNotNull(dpto, prov, dist).joinToString(" / ")
            // This catches the case where the only non-null part is blank, e.g. dpto="" with prov
            // and dist null, which joins to "".
            if (ubigeoTxt.isNotBlank()) {
                Text(
                    "🌎 $ubigeoTxt",
                    color = Color(0xFF455A64),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // ── Dirección del local ───────────────────────────────
        if (direccionOnpe.isNotBlank()) {
            Text(
                "🏠 Dirección: $direccionOnpe",
                color = Color(0xFF546E7A),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
