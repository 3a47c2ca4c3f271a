/*
 * Draws the district picker: a read-only outlined text field that anchors an exposed dropdown
 * menu. The open state, selected district and option list all come from the constructor. The
 * single distExp state drives both the trailing arrow icon and the menu's visibility. Dismissing
 * the menu sets distExp to false, and the option rows are built by DistritoMenuContent from the
 * list, the selection state and the open state.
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

/** Campo distrito con dropdown expuesto anclado al textfield. */
@OptIn(ExperimentalMaterial3Api::class)
internal class DistritoExposedField(
    private val distExp: MutableState<Boolean>,
    private val distrito: MutableState<String>,
    private val distritos: List<String>,
) {
    @Composable
    operator fun invoke(menuBoxScope: ExposedDropdownMenuBoxScope) {
        // menuAnchor is only reachable inside the box scope, so the modifier is built with that
        // scope as receiver; it ties the menu's placement and width to this field.
        val modifier = with(menuBoxScope) { Modifier.fillMaxWidth().menuAnchor() }
        // readOnly stops typing, so the shown text comes only from the distrito state, which the
        // menu content receives.
        OutlinedTextField(
            value = distritoValue(distrito),
            onValueChange = NoOpStringChange,
            modifier = modifier,
            readOnly = true,
            textStyle = MaterialTheme.typography.bodyLarge,
            label = { Text("Distrito") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = distExpValue(distExp)) },
            shape = RoundedCornerShape(12.dp),
        )
        // Keyed on distExp, so the same dismiss lambda is reused across recompositions while that
        // state object stays the same.
        val onDismiss = remember(distExp) { { distExp.value = false } }
        menuBoxScope.ExposedDropdownMenu(distExpValue(distExp), onDismiss) {
            DistritoMenuContent(distritos, distrito, distExp)
        }
    }
}
