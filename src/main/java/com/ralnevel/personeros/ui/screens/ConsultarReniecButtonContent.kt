/*
 * Draws the inside of the RENIEC lookup button, switching between a busy look and an idle look
 * from one shared Boolean flag; both looks lay out a leading graphic, an 8 dp gap and a semibold
 * titleSmall label in the row.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Button row content, composed in the button's RowScope.
 */
@Composable
fun RowScope.ConsultarReniecButtonContent(
    reniecConsultando: MutableState<Boolean>
) {
    // Reading the flag's value during composition subscribes this content to it, so when the flag
    // is set elsewhere the row recomposes into the other branch.
    if (reniecConsultando.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(8.dp))
        Text("Consultando...", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
    } else {
        Icon(Icons.Default.Search, contentDescription = null, tint = Color.White)
        Spacer(Modifier.width(8.dp))
        Text("🔍 Consultar RENIEC", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
    }
}
