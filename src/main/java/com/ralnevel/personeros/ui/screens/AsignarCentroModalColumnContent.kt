/*
 * Draws the body of a centre-assignment modal from one UI state snapshot: a DNI search row, then a
 * result panel when a lookup result exists, then any registration error. Typing and searching go
 * to the view model through the UpdateDniLookupAction and SearchDniAction callback objects, and
 * the composable redraws from the new state. The result panel shows a success surface when the
 * lookup found a person. Otherwise it shows a notice whose colours and icon depend on whether
 * RENIEC returned any name, surname or address.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

@Composable
internal fun AsignarCentroModalColumnContent(
    state: State<PersoneroCentroUiState>,
    viewModel: PersoneroCentroVM
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Buscar por DNI",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field shows the state's DNI text and never keeps its own copy, so every
            // keystroke must go through the view model and come back in state to appear.
            val dniLookup = state.value.dniLookup
            OutlinedTextField(
                value = dniLookup,
                onValueChange = UpdateDniLookupAction(viewModel),
                modifier = Modifier.weight(1f),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = {
                    Text("DNI")
                },
                leadingIcon = {
                    Icon(
                        Icons.Filled.Groups,
                        contentDescription = null
                    )
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The button is disabled while a lookup is running or when the DNI is empty or
            // whitespace only.
            val enabled = (!state.value.dniLookupLoading && !state.value.dniLookup.isBlank())
            Button(
                onClick = SearchDniAction(viewModel),
                enabled = enabled,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFE65100)
                )
            ) { BuscarButtonContent(state) }
        }
        // A local copy lets Kotlin smart-cast the nullable result. When it is null, the spacer and
        // the whole result panel are skipped.
        val dniLookupResult = state.value.dniLookupResult
        if (dniLookupResult != null) {
            Spacer(Modifier.height(10.dp))
            // Both conditions are required: a result marked encontrado but with a null persona
            // falls into the notice branch below.
            if (dniLookupResult.encontrado && dniLookupResult.persona != null) {
                Surface(Modifier.fillMaxWidth(), RoundedCornerShape(10.dp), successCleanBlue.copy(0.1f)) { AsignarCentroModalSuccessSurface(dniLookupResult, viewModel) }
            } else {
            val persona = dniLookupResult.persona
            // RENIEC counts as found only if it was used, produced a result and a persona exists.
            val reniecEncontrado =
                state.value.reniecUsado && state.value.reniecResult != null && persona != null
            // The !! only runs after reniecEncontrado is true, which already checked that persona
            // is not null. For example, blank nombre, blank apellidos and a null direccion give
            // false.
            val tieneDatosReniec =
                reniecEncontrado && (persona!!.nombre.isNotBlank() || persona.apellidos.isNotBlank() || (persona.direccion?.isNotBlank() == true))
            // With RENIEC data the notice is light green with successCleanBlue text and the Groups
            // icon. Without it, the notice is amber with orange text and the PersonAdd icon.
            val colorAviso = if (tieneDatosReniec) Color(0xFFE8F5E9) else Color(0xFFFFF8E1)
            val colorAvisoText = if (tieneDatosReniec) successCleanBlue else Color(0xFFF57C00)
            val iconoAviso = if (tieneDatosReniec) Icons.Filled.Groups else Icons.Filled.PersonAdd
            Surface(Modifier.fillMaxWidth(), RoundedCornerShape(10.dp), colorAviso) { AsignarCentroResultContent(tieneDatosReniec, dniLookupResult, colorAvisoText, iconoAviso, viewModel) }
            }
        }
        // The registration error is shown independently of the lookup result, so it can appear
        // under either panel or alone.
        val registrarCentroError = state.value.registrarCentroError
        if (registrarCentroError != null) {
            Spacer(Modifier.height(6.dp))
            Text(registrarCentroError, color = errorCleanBlue, style = MaterialTheme.typography.bodySmall)
        }
    }
}
