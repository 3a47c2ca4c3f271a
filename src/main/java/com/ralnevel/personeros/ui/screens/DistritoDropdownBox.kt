package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Opt-in is needed because the exposed dropdown menu API is experimental. The provincia and
 * disponibilidad menus of the public request use it too, under their own label.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.DistritoDropdownBox(
    distExpState: MutableState<Boolean>,
    distritoState: MutableState<String>,
    distritos: List<String>,
    label: String = "Distrito *"
) {
    // Read-only field that anchors the district menu
    OutlinedTextField(
        value = distritoState.value,
        onValueChange = {},
        modifier = Modifier.fillMaxWidth().menuAnchor(),
        shape = RoundedCornerShape(12.dp),
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = distExpState.value) },
        label = { Text(label) },
        readOnly = true,
        textStyle = MaterialTheme.typography.bodyLarge
    )
    // Dismissing only collapses the menu and leaves the current district as it was.
    ExposedDropdownMenu(
        expanded = distExpState.value,
        onDismissRequest = { distExpState.value = false }
    ) {
        // The field is read-only with a no-op onValueChange, so picking an item here is the only
        // way the district changes.
        DistritoMenuContent(distritos = distritos, distritoState = distritoState, distExpState = distExpState)
    }
}
