package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Read-only field with a fixed list of options (provincia, disponibilidad); picking an item is
 * the only way the value changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.RegistroSolicitudModalOpcionesMenu(
    label: String,
    opciones: List<String>,
    expandedState: MutableState<Boolean>,
    valueState: MutableState<String>
) {
    OutlinedTextField(
        value = valueState.value,
        onValueChange = {},
        modifier = Modifier.fillMaxWidth().menuAnchor(),
        shape = RoundedCornerShape(12.dp),
        trailingIcon = { TrailingIconContent(expandedState) },
        label = { Text(label) },
        readOnly = true,
        textStyle = MaterialTheme.typography.bodyLarge
    )
    ExposedDropdownMenu(
        expanded = expandedState.value,
        onDismissRequest = { expandedState.value = false }
    ) {
        DistritoMenuContent(opciones, valueState, expandedState)
    }
}
