package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.ui.theme.errorCleanBlue

// Asks for a reason (at least 3 characters) before a personero is unassigned from a center or a table.
@Composable
private fun DesasignarMotivoDialog(
    motivo: String,
    onMotivoChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    tipo: String
) {
    // Any tipo other than exactly "CENTRO" (case-sensitive) gets the table title.
    val titulo = if (tipo == "CENTRO") "Desasignar Personero de Centro" else "Desasignar Personero de Mesa"
    // Counts characters after trimming, so "  ab " (2) fails and "abc" passes; a whitespace-only
    // reason never passes.
    val motivoValido = motivo.trim().length >= 3

    // The field is controlled: the caller keeps the text and gets it back through onMotivoChange,
    // since onConfirm carries no value. Confirm is enabled only while motivoValido holds. Tapping
    // outside calls the same onDismiss as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(16.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        title = { Text(titulo, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) },
        text = {
            Column {
                Text(
                    "Ingrese el motivo de la desasignación (mínimo 3 caracteres):",
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = motivo,
                    onValueChange = onMotivoChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Motivo de desasignación *") },
                    placeholder = { Text("Ej: Reasignación por disponibilidad de personero") },
                    shape = RoundedCornerShape(10.dp),
                    isError = motivo.isNotBlank() && !motivoValido,
                    minLines = 3,
                    maxLines = 5
                )
                // Uses the same condition as the field's isError, so an empty dialog does not open
                // already flagged as an error.
                if (motivo.isNotBlank() && !motivoValido) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        "El motivo debe tener al menos 3 caracteres",
                        color = errorCleanBlue,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onConfirm,
                enabled = motivoValido,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = errorCleanBlue)
            ) {}
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, shape = RoundedCornerShape(10.dp)) {}
        }
    )
}
