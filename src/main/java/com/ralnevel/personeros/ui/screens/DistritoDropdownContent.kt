/*
 * Draws the district picker inside an exposed dropdown box: a read-only outlined field shows the
 * current distrito value and anchors a menu whose visibility is the shared distExp flag. The
 * menu's items come from DistritoMenuItems, which set distrito and close the menu. Dismissing the
 * menu only sets distExp to false and leaves the selection unchanged.
 */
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.DistritoDropdownContent(
    distritos: List<String>,
    distrito: MutableState<String>,
    distExp: MutableState<Boolean>
) {
    // Typing is disabled and onValueChange ignores input, so distrito can change only through a
    // menu item.
    OutlinedTextField(
        value = distrito.value,
        onValueChange = {},
        modifier = Modifier.fillMaxWidth().menuAnchor(),
        readOnly = true,
        textStyle = MaterialTheme.typography.bodyLarge,
        label = { Text("Distrito") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = distExp.value) },
        shape = RoundedCornerShape(12.dp)
    )
    ExposedDropdownMenu(
        expanded = distExp.value,
        onDismissRequest = remember(distExp) { { distExp.value = false } }
    ) {
        DistritoMenuItems(distritos, distrito, distExp)
    }
}
