package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.filled.SwapHoriz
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
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.ui.theme.successCleanBlue

// Tarjeta de una mesa: estado de asignación, ubicación, personero actual y botón para asignar.
@Composable
private fun MesaRow(
    mesa: Mesa,
    onAsignar: () -> Unit,
    onDesasignar: () -> Unit,
    isDesasignando: Boolean,
    onCall: (String) -> Unit,
    onWhatsApp: (String) -> Unit
) {
    // La mesa cuenta como asignada si tiene el flag activo o su estado es OCUPADA
    val asignada = mesa.asignada || mesa.estado.uppercase() == "OCUPADA"
    val nombrePersonero = mesa.personeroNombre
    val personeroMini = mesa.personero
    // Blue means assigned and green means free. The same split is repeated for the avatar, chip
    // and status text, so changes must keep them in step.
    val cardBg = if (asignada) Color(0xFFE3F2FD) else Color(0xFFE8F5E9)
    val textoEstado = if (asignada) {
        // Blank provincia or distrito parts are dropped before joining. For example, provincia
        // "Cusco" with a blank distrito gives "Cusco", with no stray separator. If both are blank,
        // the fixed fallback text is used.
        val ubicacionAsignada = listOfNotNull(
            mesa.provincia?.takeIf { it.isNotBlank() },
            mesa.distrito?.takeIf { it.isNotBlank() }
        ).joinToString(" · ")
        if (ubicacionAsignada.isNotBlank()) "✋ Asignada · $ubicacionAsignada" else "✋ Asignada · Personero de mesa activo"
    } else {
        // This builds the same location string as the assigned branch; only the surrounding
        // wording differs.
        val ubicaLibre = listOfNotNull(
            mesa.provincia?.takeIf { it.isNotBlank() },
            mesa.distrito?.takeIf { it.isNotBlank() }
        ).joinToString(" · ")
        if (ubicaLibre.isNotBlank()) "🆓 Libre · $ubicaLibre · sin asignar" else "🆓 Libre · sin personero asignado"
    }
    Surface(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = cardBg,
        shadowElevation = if (asignada) 1.dp else 0.dp
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    modifier = Modifier.size(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = if (asignada) Color(0xFF1565C0).copy(alpha = 0.18f) else successCleanBlue.copy(alpha = 0.25f),
                    content = mesaRowAvatarContent(asignada)
                )
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Mesa ${mesa.nombreCompleto}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.width(6.dp))
                        // badge pulido
                        AssistChip(
                            onClick = mesaRowChipClick,
                            label = mesaRowChipLabel(asignada),
                            colors = AssistChipDefaults.assistChipColors(
                                containerColor = if (asignada) Color(0xFFBBDEFB) else Color(0xFFC8E6C9),
                                labelColor = if (asignada) Color(0xFF0D47A1) else Color(0xFF1B5E20)
                            ),
                            border = null
                        )
                    }
                    Spacer(Modifier.height(2.dp))
                    Text(
                        textoEstado,
                        color = if (asignada) Color(0xFF1565C0) else Color(0xFF2E7D32),
                        style = MaterialTheme.typography.bodySmall
                    )

                    // The details panel depends only on personero data, not on asignada, so a free
                    // mesa that still carries a name or personero object shows it too. This panel
                    // is the only place onDesasignar is handed on.
                    if (!nombrePersonero.isNullOrBlank() || personeroMini != null) {
                        Spacer(Modifier.height(6.dp))
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = Color.White.copy(alpha = 0.9f),
                            content = mesaRowDetailsContent(personeroMini, isDesasignando, onDesasignar, mesa, nombrePersonero, onCall, onWhatsApp)
                        )
                    }
                }
            }
            // Only free mesas get the assign button. An assigned mesa has no action in this card
            // beyond what the details panel offers.
            if (!asignada) {
                Spacer(Modifier.height(10.dp))
                Button(
                    onClick = onAsignar,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    contentPadding = PaddingValues(vertical = 10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = successCleanBlue
                    )
                ) {
                    Text("Asignar personero", style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}

/**
 * This returns the composable lambda itself, so it can be passed directly as the Surface content
 * slot.
 */
@Composable
private fun mesaRowAvatarContent(asignada: Boolean): @Composable (() -> Unit) = {
        Box(contentAlignment = Alignment.Center) {
            // The icon has no content description because the same state is already given by the
            // chip label and the status text.
            Icon(if (asignada) Icons.Filled.CheckCircle else Icons.Filled.SwapHoriz, contentDescription = null, tint = if (asignada) Color(0xFF1565C0) else successCleanBlue, modifier = Modifier.size(26.dp))
        }
    }

/**
 * The chip acts only as a state badge, so its click handler does nothing.
 */
private val mesaRowChipClick: () -> Unit = {}
