/*
 * Draws the register button's contents inside the caller's Row. While the UI state's
 * isRegistrandoYAsignando flag is set, it shows a small white spinner with "Registrando...".
 * Otherwise it shows a registration icon with "Registrar y Asignar".
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState

/** Cambia su etiqueta según si se está registrando y asignando. */
@Composable
internal fun RowScope.RegistrarButtonLabel(
    stateDelegate: State<PersoneroCentroUiState>
) {
    // The flag is taken from the state returned by registrarPersoneroState, and each branch lays
    // out the same graphic, gap and text sequence.
    if (registrarPersoneroState(stateDelegate).isRegistrandoYAsignando) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(6.dp))
        Text("Registrando...", fontWeight = FontWeight.SemiBold)
    } else {
        // With contentDescription null, screen readers skip the icon and announce only the text
        // beside it.
        Icon(Icons.Default.HowToReg, contentDescription = null)
        // The same 6 dp gap as the busy branch keeps the text in place when the label switches.
        Spacer(Modifier.width(6.dp))
        Text("Registrar y Asignar", fontWeight = FontWeight.SemiBold)
    }
}
