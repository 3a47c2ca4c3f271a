/*
 * Renders the DNI search panel inside a column: a digit-only field and a search button feed the
 * view model, and the panel then redraws from PersoneroCentroUiState. Typing goes through
 * updateDniLookup, and the button runs BuscarPersonaPorDniAction. The loading flag, lookup result,
 * RENIEC fields and registration error decide what appears below the input. A found person goes to
 * PersoneroResultCard, and any other result goes to AsignarMesaModalBody, styled by whether RENIEC
 * data came back.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

// ─────────────────────────────────────────────────────────────────────────────
// Panel de búsqueda RENIEC (propio del modal de asignación)
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun ColumnScope.PanelBusquedaDni(
    state: PersoneroCentroUiState,
    viewModel: PersoneroCentroVM
) {
    Column(modifier = Modifier.padding(14.dp)) {
        Text(
            "Buscar por DNI",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(8.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field shows state.dniLookup, and each edit is cleaned before it reaches the view
            // model: non-digits are dropped and the rest is cut to 8 characters. For example,
            // "12a34-5678901" becomes "12345678".
            OutlinedTextField(
                value = state.dniLookup,
                onValueChange = { viewModel.updateDniLookup(it.filter { c -> c.isDigit() }.take(8)) },
                label = { Text("DNI (8 dígitos)") },
                leadingIcon = { Icon(Icons.Filled.Badge, null) },
                modifier = Modifier.weight(1f),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                textStyle = MaterialTheme.typography.bodyLarge
            )
            Spacer(Modifier.width(8.dp))
            // The button is enabled only while no lookup is loading and the DNI is not blank.
            // Since the input holds only digits, a single digit is enough to enable it; fewer than
            // 8 digits are not blocked here.
            Button(
                onClick = BuscarPersonaPorDniAction(viewModel),
                enabled = !state.dniLookupLoading && state.dniLookup.isNotBlank(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryCleanBlue)
            ) {
                // While loading, the button is disabled and shows a small spinner in the onPrimary
                // color instead of the label, so a click cannot fire a second search.
                if (state.dniLookupLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary
                    )
                } else {
                    Text("Buscar")
                }
            }
        }

        // Resultado
        state.dniLookupResult?.let { resultado ->
            Spacer(Modifier.height(10.dp))
            // A result counts as found only when encontrado is true and persona is non-null. If
            // encontrado is true but persona is null, the else branch handles it.
            if (resultado.encontrado && resultado.persona != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = successCleanBlue.copy(alpha = 0.1f)
                ) {
                    PersoneroResultCard(response = resultado, viewModel = viewModel)
                }
            } else {
                // RENIEC data counts as present only when reniecUsado is set, reniecResult and
                // persona are non-null, and at least one of nombre, apellidos or direccion is
                // non-blank. A null direccion counts as blank through the "== true" check. For
                // example, nombre "", apellidos "" and direccion null give false.
                val tieneDatosReniec = state.reniecUsado &&
                        state.reniecResult != null &&
                        resultado.persona != null &&
                        (resultado.persona.nombre.isNotBlank() || resultado.persona.apellidos.isNotBlank() || resultado.persona.direccion?.isNotBlank() == true)

                // The flag picks one of two fixed backgrounds, and the next two lines pick the
                // matching tint and icon: Groups with the success tint, or PersonAdd with the
                // other tint.
                val bgColor = if (tieneDatosReniec) Color(0xFFE8F5E9) else Color(0xFFFFF8E1)
                val iconTint = if (tieneDatosReniec) successCleanBlue else Color(0xFFF57C00)
                val icon = if (tieneDatosReniec) Icons.Filled.Groups else Icons.Filled.PersonAdd

                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = bgColor
                ) {
                    // The flag, the result and the chosen tint and icon are passed into the body,
                    // so its content stays in step with the styling chosen here.
                    AsignarMesaModalBody(tieneDatosReniec, resultado, iconTint, icon, viewModel).Content()
                }
            }
        }

        // Error
        state.registrarError?.let { err ->
            Spacer(Modifier.height(6.dp))
            // A registration error is shown under the panel whether or not a lookup result is
            // present.
            Text(err, color = errorCleanBlue, style = MaterialTheme.typography.bodySmall)
        }
    }
}
