/*
 * Home screen for a personero de mesa. It calls getAuthMe directly from a LaunchedEffect, with no
 * view model, and keeps the answer in two pieces of remembered state, perfil and error. The
 * content shows the error if there is one, otherwise a spinner until perfil arrives, then a card
 * with the assigned centro and mesa.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.PerfilUsuarioCompletoResponse
import com.ralnevel.personeros.ui.theme.primaryCleanBlue

/** Home of the personero de mesa: the centro and mesa that api/auth/me says are assigned to it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InicioPersoneroMesaScreen(onLogout: () -> Unit) {
    // Kept only in this composition, so each entry into the screen fetches the profile again.
    var perfil by remember { mutableStateOf<PerfilUsuarioCompletoResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        try {
            val resp = RetrofitInstance.api.getAuthMe()
            // A non-2xx response becomes a fixed message; the server's error body is not read.
            if (resp.isSuccessful) perfil = resp.body() else error = "No se pudo cargar su asignación"
        } catch (e: Exception) {
            // Connection and parsing failures land here, and the exception's own message is shown
            // when it has one.
            error = e.message ?: "Error de conexión"
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Personero de Mesa", color = Color.White, fontWeight = FontWeight.Bold) },
                actions = { IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, "Salir", tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = primaryCleanBlue)
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Copied to a local val because a delegated var cannot be smart-cast, which lets p be
            // used as non-null in the else branch.
            val p = perfil
            when {
                // Error is checked first, so it takes precedence over perfil; the !! is needed for
                // the same smart-cast reason as p.
                error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
                p == null -> CircularProgressIndicator(color = primaryCleanBlue)
                else -> Card(Modifier.padding(4.dp)) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("Mi asignación", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        // The centro name comes from centro_asignado first, then from the mesa's
                        // own nombre_local, and only then from the fallback text.
                        Text("Centro: ${p.centro_asignado?.nombre_local ?: p.mesa_asignada?.nombre_local ?: "Sin centro asignado"}")
                        Text("Mesa: ${p.mesa_asignada?.nombreCompleto ?: "Sin mesa asignada"}")
                        p.mesa_asignada?.direccion_local?.let { Text("Dirección: $it") }
                    }
                }
            }
        }
    }
}
