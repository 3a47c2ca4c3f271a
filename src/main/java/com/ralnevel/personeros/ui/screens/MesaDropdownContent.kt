/*
 * Renders the mesa picker inside an exposed dropdown box: a read-only, disabled text field acts as
 * the menu anchor, and a menu lists every mesa of the centro. The current selection arrives as
 * fabMesa. Open or closed state lives in the shared expandMesa flag, which the trailing icon, the
 * dismiss callback and each item's click handler all receive. Choosing an item goes through
 * FabDniModalMesaSelect with the view model and that mesa.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.MesaDropdownContent(
    fabMesa: Mesa?,
    mesasDeCentro: List<Mesa>,
    expandMesa: MutableState<Boolean>,
    viewModel: PersoneroCentroVM
) {
    // Without a selection, the text depends on the list: an empty list shows the load hint,
    // otherwise the selection prompt. Either case also marks the field as an error.
    OutlinedTextField(
        value = fabMesa?.let { "Mesa N° ${it.num_mesa} · ${it.nombreCompleto}" }
            ?: if (mesasDeCentro.isEmpty()) "Sin mesas (cargue primero)" else "Selecciona una mesa",
        onValueChange = FabDniModalTextSink,
        readOnly = true,
        enabled = false,
        label = { Text("Mesa") },
        leadingIcon = { Icon(Icons.Default.List, contentDescription = null) },
        modifier = Modifier.fillMaxWidth().menuAnchor(),
        shape = RoundedCornerShape(12.dp),
        isError = fabMesa == null || mesasDeCentro.isEmpty(),
        trailingIcon = { FabDniModalTrailingIcon(expandMesa) }
    )
    // The menu opens only when the flag is set and mesas exist, so an empty list never shows an
    // empty popup.
    ExposedDropdownMenu(
        expanded = expandMesa.value && mesasDeCentro.isNotEmpty(),
        onDismissRequest = remember(expandMesa) { FabDniModalCollapse(expandMesa) }
    ) {
        mesasDeCentro.forEach { m ->
            DropdownMenuItem(
                text = { FabDniModalMesaContent(m) },
                onClick = FabDniModalMesaSelect(expandMesa, viewModel, m)
            )
        }
    }
}
