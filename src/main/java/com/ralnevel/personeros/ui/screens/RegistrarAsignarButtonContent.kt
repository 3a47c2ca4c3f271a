/*
 * Fills a button row with either a busy view or the idle label, chosen by
 * isRegistrandoYAsignandoCentro in the view-model state. While the flag is true, the row shows an
 * 18 dp white spinner and "Registrando..."; otherwise it shows an icon and "Registrar y Asignar".
 * Reading uiState.value here makes the row recompose when the flag flips.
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

@Composable
internal fun RowScope.RegistrarAsignarButtonContent(uiState: State<PersoneroCentroUiState>) {
    if (uiState.value.isRegistrandoYAsignandoCentro) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
        Spacer(Modifier.width(6.dp))
        Text("Registrando...", fontWeight = FontWeight.SemiBold)
    } else {
        // The icon has no content description; the text beside it carries the label.
        Icon(Icons.Default.HowToReg, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("Registrar y Asignar", fontWeight = FontWeight.SemiBold)
    }
}
