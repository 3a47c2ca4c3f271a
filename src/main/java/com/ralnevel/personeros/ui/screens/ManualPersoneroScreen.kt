/*
 * Static manual for personeros, built from two private lists and a shared card layout.
 * TarjetaManual draws each titled card: one lists the documentos to bring, one holds
 * ManualMomentsContent, and one lists the irregularidades. BadgeBox marks each document as
 * required or useful and shows each irregularity's deadline. The whole column scrolls, as the
 * three cards can be taller than the screen.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.theme.warningCleanBlue

/**
 * Each entry is read below as caso, que_hacer and plazo; adding an entry adds a block to the
 * Irregularidades card with no other change.
 */
private val irregularidades = listOf(
    Irregularidad("Le impiden el ingreso al local o a la mesa", "Muestre su credencial y DNI; pida al Presidente de Mesa que lo anote en el acta.", "En el momento"),
    Irregularidad("Propaganda o compra de votos cerca de la mesa", "Informe al personal de ONPE y al coordinador; anote hora y lugar.", "En el momento"),
    Irregularidad("Cifras del conteo que no cuadran", "Presente su observación o impugnación antes de firmar el acta.", "Durante el escrutinio"),
    Irregularidad("No le entregan copia del acta", "Fotografíe el acta completa y repórtelo al coordinador.", "Al cierre")
)

/**
 * In each Triple, first is the item's name, second a short note, and third whether it is required;
 * true gives a red "Obligatorio" badge, false a "Útil" badge in the primary colour.
 */
private val documentos = listOf(
    Triple("DNI", "Vigente, original", true),
    Triple("Credencial de personero", "Emitida por la organización política", true),
    Triple("Lapicero y libreta", "Para anotar incidencias", false)
)

/** The personero's manual: what to bring, the moments of election day, and what to do about irregularities. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManualPersoneroScreen(onBack: () -> Unit, onLogout: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Manual del Personero", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver", tint = Color.White) } },
                actions = { IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, "Salir", tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = primaryCleanBlue)
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // verticalScroll comes before the inner padding, so that padding scrolls with the
            // content instead of staying fixed at the edges.
            TarjetaManual("Qué llevar") {
                documentos.forEach { d ->
                    Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Both the badge colour and its text come from d.third, so they always
                        // agree.
                        BadgeBox(if (d.third) errorCleanBlue else primaryCleanBlue) {
                            Text(if (d.third) "Obligatorio" else "Útil", color = Color.White, style = MaterialTheme.typography.labelSmall)
                        }
                        Spacer(Modifier.width(10.dp))
                        // The name and note are stacked to the right of the badge, with the note
                        // in the smaller style.
                        Column { Text(d.first, fontWeight = FontWeight.SemiBold); Text(d.second, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
            TarjetaManual("Momentos de la jornada") { ManualMomentsContent() }
            TarjetaManual("Irregularidades") {
                irregularidades.forEach { i ->
                    Column(Modifier.padding(vertical = 6.dp)) {
                        Text(i.caso, fontWeight = FontWeight.SemiBold)
                        Text(i.que_hacer, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(2.dp))
                        // Every deadline uses the warning colour, whatever the moment it names.
                        BadgeBox(warningCleanBlue) { Text(i.plazo, color = Color.White, style = MaterialTheme.typography.labelSmall) }
                    }
                }
            }
        }
    }
}

/**
 * The ColumnScope receiver lets each card's content use Column-only modifiers, and the content
 * sits 8dp under the title.
 */
@Composable
private fun TarjetaManual(titulo: String, contenido: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(titulo, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, color = primaryCleanBlue)
            Spacer(Modifier.height(8.dp))
            contenido()
        }
    }
}

/** A small rounded label of one colour. */
@Composable
fun BadgeBox(color: Color, content: @Composable () -> Unit) {
    // The padding is inside the Surface, so the colour fills the space around the text as well as
    // behind it.
    Surface(color = color, shape = RoundedCornerShape(8.dp)) {
        Box(Modifier.padding(horizontal = 8.dp, vertical = 3.dp)) { content() }
    }
}
