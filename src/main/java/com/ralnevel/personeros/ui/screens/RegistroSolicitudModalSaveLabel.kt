/*
 * Picks the content of the request form's send button from the login UI state. While
 * solicitudLoading is true it shows a small white spinner and "Enviando...", otherwise the plain
 * "Enviar Solicitud" label. It is declared on RowScope so that the spinner, spacer and text line
 * up inside the button's row.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralnevel.personeros.ui.viewmodels.LoginUiState

/**
 * Shows a spinner while the request is being sent.
 */
@Composable
internal fun RowScope.RegistroSolicitudModalSaveLabel(loginState: State<LoginUiState>) {
    // The flag is read from State on each recomposition, so the label switches back as soon as
    // solicitudLoading turns false.
    if (loginState.value.solicitudLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(6.dp))
        Text("Enviando...", fontWeight = FontWeight.SemiBold)
    } else {
        Text("Enviar Solicitud", fontWeight = FontWeight.SemiBold)
    }
}
