/*
 * Loads a profile with RetrofitInstance.api.getAuthMe() and shows it as a scrolling column of
 * cards. ProfileScreen holds the loading flag, error text, profile and a retry counter, runs the
 * request in a LaunchedEffect, and picks a spinner, an error panel with a retry button, or the
 * content from that state. PerfilContenido builds the content from SeccionTarjeta cards filled
 * with InfoRow lines, and adds the jurisdiction and assignment cards only for certain roles or
 * data. rolDisplay turns role codes into readable Spanish labels for both the top bar and the role
 * chip. Back and logout go to the caller through callbacks.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.WhereToVote
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.PerfilUsuarioCompletoResponse
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.theme.secondaryCleanBlue
import com.ralnevel.personeros.ui.theme.successCleanBlue

/**
 * Top-level profile screen. tokenRol only feeds the subtitle under the title, while the role chip
 * and the role-dependent cards read the role from the loaded response, so the two can differ.
 * Navigation back and logout are left entirely to the caller's callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(tokenRol: String?, onBack: () -> Unit, onLogout: () -> Unit) {
    var perfil by remember { mutableStateOf<PerfilUsuarioCompletoResponse?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Retry counter whose only job is to be the LaunchedEffect key; its value is never read
    // otherwise.
    var intento by remember { mutableStateOf(0) }

    // Keyed on the attempt counter, so the profile is fetched when this screen enters composition
    // and again on each "Reintentar", not on recomposition.
    LaunchedEffect(intento) {
        // Resets the flags at the start of every run, so each fetch starts from the spinner with
        // no leftover message.
        isLoading = true
        error = null
        try {
            val resp = RetrofitInstance.api.getAuthMe()
            // A success status with an empty body counts as a failure and goes to the else branch.
            if (resp.isSuccessful && resp.body() != null) {
                perfil = resp.body()
            } else {
                // Shows the raw error body text as returned by the server; when there is none, as
                // after a successful status with an empty body, the fixed Spanish message is used.
                error = resp.errorBody()?.string() ?: "No se pudo cargar el perfil"
            }
        } catch (e: Exception) {
            // Network or parsing exceptions end up here; an exception with no message falls back
            // to a generic connection text.
            error = e.message ?: "Error de conexión"
        }
        // Runs after both the success and the failure paths, so the spinner is always cleared once
        // the request settles.
        isLoading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Mi Perfil", color = Color.White, fontWeight = FontWeight.Bold)
                        Text(rolDisplay(tokenRol), color = Color.White, style = MaterialTheme.typography.labelSmall)
                    }
                },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White) } },
                actions = { IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, "Salir", tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = primaryCleanBlue,
                    titleContentColor = Color.White
                )
            )
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // Order matters: loading wins over error, and error wins over content. The last branch
            // draws nothing while perfil is still null.
            when {
                isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    CircularProgressIndicator(color = primaryCleanBlue)
                }
                error != null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Error, null, Modifier.size(56.dp), tint = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.height(8.dp))
                        // The !! is needed because error is a delegated state property and cannot
                        // be smart-cast; the branch condition guarantees it is non-null here.
                        Text(error!!, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(10.dp))
                        // Clears the error and shows the spinner again; bumping the attempt counter
                        // restarts the LaunchedEffect, which fetches the profile again.
                        Button(onClick = { error = null; isLoading = true; intento++ }) { Text("Reintentar") }
                    }
                }
                else -> perfil?.let { PerfilContenido(it) }
            }
        }
    }
}

/**
 * Renders a loaded profile. Personal data comes from the optional persona object, so every field
 * read tolerates a missing persona. Role checks compare uppercased codes, so the role's letter
 * case does not matter.
 */
@Composable
private fun PerfilContenido(p: PerfilUsuarioCompletoResponse) {
    val persona = p.persona
    // Name fallback chain: nombre "Ana" with apellidos "" gives "Ana " trimmed to "Ana"; if both
    // are blank the result is "", which becomes null, then usuario is used; if usuario is blank
    // too, "Usuario" is shown.
    val nombreCompleto = persona?.let { "${it.nombre} ${it.apellidos}".trim() }?.takeIf { it.isNotBlank() }
        ?: p.usuario.takeIf { it.isNotBlank() }
        ?: "Usuario"

    // verticalScroll comes before padding, so the 20dp padding lies inside the scrollable area and
    // scrolls with the cards.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // ── Avatar + Nombre ──────────────────────────────────────────
        ElevatedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(18.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Surface(
                    shape = CircleShape,
                    color = primaryCleanBlue,
                    modifier = Modifier.size(76.dp)
                ) {
                    Icon(Icons.Default.Person, null, tint = Color.White, modifier = Modifier.padding(18.dp))
                }
                Spacer(Modifier.height(12.dp))
                Text(nombreCompleto, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // Uses the role from the response, not the tokenRol passed to the screen.
                val rolName = rolDisplay(p.rol)
                AssistChip(
                    onClick = {},
                    label = { Text(rolName) },
                    leadingIcon = { Icon(Icons.Default.ManageAccounts, null, Modifier.size(16.dp)) },
                    colors = when (p.rol.uppercase()) {
                        "ADMINISTRADOR" -> AssistChipDefaults.assistChipColors(containerColor = Color(0xFFE3F2FD))
                        "SUPER_ADMIN" -> AssistChipDefaults.assistChipColors(containerColor = Color(0xFFFFF3E0))
                        "PERSONERO_CENTRO" -> AssistChipDefaults.assistChipColors(containerColor = Color(0xFFE8F5E9))
                        else -> AssistChipDefaults.assistChipColors()
                    }
                )
                Spacer(Modifier.height(4.dp))
                Text("@${p.usuario}", color = Color(0xFF546E7A), style = MaterialTheme.typography.bodyMedium)
            }
        }

        // ── Datos Personales ─────────────────────────────────────────
        SeccionTarjeta("Datos Personales", Icons.Default.Badge, primaryCleanBlue) {
            // Required rows always appear: a missing persona, a null field or a blank field all
            // show "-".
            InfoRow(Icons.Default.Badge, "DNI", persona?.dni?.ifBlank { "-" } ?: "-")
            InfoRow(Icons.Default.Person, "Nombres", persona?.nombre?.ifBlank { "-" } ?: "-")
            InfoRow(Icons.Default.People, "Apellidos", persona?.apellidos?.ifBlank { "-" } ?: "-")
            InfoRow(Icons.Default.Phone, "Teléfono", persona?.telefono1?.ifBlank { "-" } ?: "-")
            // Optional rows are left out entirely when the value is null or blank, instead of
            // showing "-".
            persona?.telefono2?.let { if (it.isNotBlank()) InfoRow(Icons.Default.Chat, "WhatsApp", it) }
            persona?.correo?.let { if (it.isNotBlank()) InfoRow(Icons.Default.Email, "Correo", it) }
            persona?.direccion?.let { if (it.isNotBlank()) InfoRow(Icons.Default.Home, "Dirección", it) }
        }

        // ── Ubicación ────────────────────────────────────────────────
        SeccionTarjeta("Ubicación", Icons.Default.LocationOn, successCleanBlue) {
            InfoRow(Icons.Default.LocationCity, "Provincia", persona?.provincia?.ifBlank { "-" } ?: "-")
            InfoRow(Icons.Default.Map, "Distrito", persona?.distrito?.ifBlank { "-" } ?: "-")
        }

        // ── Jurisdicción (Admin/SA) ──────────────────────────────────
        if (p.rol.uppercase() == "ADMINISTRADOR" || p.rol.uppercase() == "SUPER_ADMIN") {
            SeccionTarjeta(
                if (p.rol.uppercase() == "SUPER_ADMIN") "Jurisdicción (Sin limites - SUPER ADMIN)" else "Jurisdicción Asignada",
                Icons.Default.AdminPanelSettings,
                Color(0xFFFFA726)
            ) {
                // A null list is treated the same as an empty one and shows the "Sin distritos
                // asignados" text.
                val distritos = p.distritos_asignados ?: emptyList()
                if (distritos.isEmpty()) {
                    Text("Sin distritos asignados", color = Color(0xFF78909C))
                } else {
                    distritos.forEach { d ->
                        Row(modifier = Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Surface(shape = CircleShape, color = primaryCleanBlue.copy(alpha = 0.2f), modifier = Modifier.size(22.dp)) {
                                Icon(Icons.Default.Check, null, tint = primaryCleanBlue, modifier = Modifier.padding(5.dp))
                            }
                            Spacer(Modifier.width(8.dp))
                            Text(
                                buildString {
                                    append(d.distrito)
                                    // The province is added only when it is non-blank: distrito
                                    // "A" with provincia "B" gives "A · B", and with a null or
                                    // blank provincia just "A".
                                    d.provincia?.takeIf { it.isNotBlank() }?.let { append(" · $it") }
                                },
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                }
            }
        }

        // ── Centro / Mesa asignados ──────────────────────────────────
        val esPersoneroCentro = p.rol.uppercase() == "PERSONERO_CENTRO"
        // The card always appears for PERSONERO_CENTRO, and for any other role only when a full
        // centro_asignado object is present; an id alone does not show it.
        if (esPersoneroCentro || p.centro_asignado != null) {
            SeccionTarjeta("Asignación", Icons.Default.WhereToVote, secondaryCleanBlue) {
                // The let lambda ends with an InfoRow call that returns Unit, not null, so the run
                // block below runs only when centro_asignado is null.
                p.centro_asignado?.let { c ->
                    InfoRow(Icons.Default.LocationOn, "Centro Asignado", c.nombre_local)
                    InfoRow(Icons.Default.QrCode, "Código Local", c.codigo_local)
                    // Here the province comes before the district, the reverse of the "distrito ·
                    // provincia" order in the jurisdiction list.
                    InfoRow(Icons.Default.Map, "Distrito", "${c.provincia} · ${c.distrito}")
                } ?: run {
                    // Without the center object, the bare id is shown as "#id"; with neither, a
                    // notice in orange says no center is assigned yet.
                    if (p.id_centro_asignado != null) {
                        InfoRow(Icons.Default.LocationOn, "ID Centro", "#${p.id_centro_asignado}")
                    } else {
                        Text("Sin centro asignado aún.", color = Color(0xFFF57C00))
                    }
                }
                // Mostrar mesa real si está asignada
                if (p.mesa_asignada != null) {
                    Spacer(Modifier.height(6.dp))
                    InfoRow(Icons.Default.TableChart, "Mesa Asignada", p.mesa_asignada.nombreCompleto)
                } else if (p.id_mesa_asignada != null) {
                    InfoRow(Icons.Default.TableChart, "ID Mesa", "#${p.id_mesa_asignada}")
                }
            }
        }

        // ── Estado de cuenta ─────────────────────────────────────────
        SeccionTarjeta("Estado de la Cuenta", Icons.Default.ManageAccounts, Color(0xFF7B1FA2)) {
            // Only an explicit true counts as active; false and null both show "INACTIVA".
            InfoRow(Icons.Default.VerifiedUser, "Estado", if (p.estado == true) "ACTIVA" else "INACTIVA")
            InfoRow(Icons.Default.AlternateEmail, "Usuario", p.usuario)
        }
    }
}

/**
 * Card with a header row (a tinted icon tile and a title), a divider, then the caller's content.
 * The content runs in the Column's ColumnScope, so the rows the caller emits stack vertically
 * under the divider.
 */
@Composable
private fun SeccionTarjeta(titulo: String, icon: ImageVector, iconColor: Color, contenido: @Composable ColumnScope.() -> Unit) {
    ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(modifier = Modifier.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The tile uses the same color as the icon at 15% alpha, so every section tints
                // its header consistently from the single iconColor argument.
                Surface(shape = RoundedCornerShape(10.dp), color = iconColor.copy(alpha = 0.15f), modifier = Modifier.size(36.dp)) {
                    Icon(icon, null, tint = iconColor, modifier = Modifier.padding(8.dp))
                }
                Spacer(Modifier.width(10.dp))
                Text(titulo, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            }
            Divider(modifier = Modifier.padding(bottom = 8.dp))
            contenido()
        }
    }
}

/**
 * One labelled value line: an icon, then a small grey label above the value.
 */
@Composable
private fun InfoRow(icon: ImageVector, label: String, value: String) {
    Row(modifier = Modifier.padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = Color(0xFF546E7A), modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text column the rest of the row's width, so long values such as
        // addresses wrap inside the card instead of overflowing.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.labelMedium, color = Color(0xFF78909C))
            Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Role code to display label, case-insensitive: "personero_mesa" gives "Personero de Mesa". A null
 * or unknown code gives "Usuario".
 */
private fun rolDisplay(rol: String?): String = when (rol?.uppercase()) {
    "SUPER_ADMIN" -> "Super Administrador"
    "ADMINISTRADOR" -> "Administrador Electoral"
    "PERSONERO_CENTRO" -> "Personero de Centro"
    "PERSONERO_MESA" -> "Personero de Mesa"
    else -> "Usuario"
}
