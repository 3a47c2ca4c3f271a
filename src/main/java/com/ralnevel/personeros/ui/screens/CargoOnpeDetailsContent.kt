/*
 * Lays out the body of a warning about a citizen whose ONPE-reported role is something other than
 * not being a table member. It shows a highlighted heading, then the citizen's name, reported
 * role, member order number, vote type and voting place, then a note on role conflict and a
 * question about continuing. It emits only Text and Spacer calls with no layout of its own, so the
 * caller must put it inside a column-like container for the lines to stack. It holds no state.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun CargoOnpeDetailsContent(
    nombreCiudadano: String,
    cargoOnpe: String,
    orden: String,
    tipoVoto: String,
    localVot: String
) {
    Text(
        text = "🚨 CARGO ONPE DIFERENTE A \"NO ERES MIEMBRO DE MESA\"",
        color = Color(0xFFB45309),
        fontWeight = FontWeight.SemiBold
    )
    Spacer(Modifier.height(10.dp))
    Text(
        text = "🧑 Ciudadano: $nombreCiudadano"
    )
    Spacer(Modifier.height(4.dp))
    // Values are inserted exactly as given, so an empty cargoOnpe shows as a pair of empty quotes.
    Text(
        text = "🪪 CARGO REPORTADO POR ONPE: \"$cargoOnpe\"",
        fontWeight = FontWeight.SemiBold
    )
    Spacer(Modifier.height(4.dp))
    Text(
        text = "🔢 N° ORDEN DE MIEMBRO: $orden"
    )
    Spacer(Modifier.height(4.dp))
    Text(
        text = "🗳️ TIPO DE VOTO: $tipoVoto"
    )
    Spacer(Modifier.height(4.dp))
    Text(
        text = "📍 LOCAL VOTACIÓN: $localVot"
    )
    Spacer(Modifier.height(14.dp))
    Text(
        text = "ℹ️ Esta persona podría tener funciones como Miembro de Mesa Electoral (Presidente, Secretario, Vocal, Suplente) u otro cargo oficial de la ONPE en la Jornada Electoral. Asignarlo además como Personero podría generar CONFLICTO DE ROLES o impedimentos legales.",
        color = Color(0xFF7C2D12)
    )
    Spacer(Modifier.height(10.dp))
    Text(
        text = "¿Deseas CONTINUAR con el registro como Personero a pesar de esta advertencia?",
        fontWeight = FontWeight.SemiBold
    )
}
