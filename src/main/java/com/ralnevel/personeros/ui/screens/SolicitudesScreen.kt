/*
 * Lists personero requests from the admin view model's solicitudesState, with search by name or
 * DNI and a filter by estado. A request still in SOLICITADO can be approved or rejected through a
 * confirm dialog. The screen itself keeps only the open decision and its comment, and the list,
 * filters, loading flags and processing id all come from the view model. Requests load once on
 * entry, and a success flag is shown as a snackbar and then cleared.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.ralnevel.personeros.data.models.SolicitudPersonero
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.viewmodels.AdminVM

/**
 * Personero requests of the jurisdiction: search by name or DNI, filter by estado, and approve
 * or reject each one with an optional comment.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SolicitudesScreen(adminVM: AdminVM, onBack: () -> Unit, onCerrarSesion: () -> Unit) {
    val state by adminVM.solicitudesState.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // The request being decided and whether it is an approval; null while no dialog is open.
    var decision by remember { mutableStateOf<Pair<SolicitudPersonero, Boolean>?>(null) }
    // This is the comment text for the open dialog. Aprobar and Rechazar reset it to empty before
    // opening, so text typed for one request is not carried over to the next.
    var comentario by remember { mutableStateOf("") }

    // Keyed on Unit, so the load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { adminVM.loadSolicitudes() }
    // The effect restarts whenever procesarSuccess changes. showSnackbar suspends until the
    // snackbar is gone, and only then is the flag cleared. Without the clear, a second success
    // would leave the key at true and show no snackbar.
    LaunchedEffect(state.procesarSuccess) {
        if (state.procesarSuccess) {
            snackbar.showSnackbar("Solicitud procesada")
            adminVM.clearProcesarSuccess()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Solicitudes de Personeros", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver", tint = Color.White) } },
                actions = { IconButton(onClick = onCerrarSesion) { Icon(Icons.AutoMirrored.Filled.Logout, "Cerrar sesión", tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = primaryCleanBlue)
            )
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each keystroke goes to updateSolicitudesSearch, and the text shown is read back from
            // searchQuery. The filtering itself happens in the view model and arrives here as
            // filteredSolicitudes.
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = adminVM::updateSolicitudesSearch,
                label = { Text("Buscar por nombre o DNI") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOf(null, "SOLICITADO", "ASIGNADO", "RECHAZADO").forEach { estado ->
                    FilterChip(
                        selected = state.selectedEstadoFilter == estado,
                        onClick = { adminVM.updateSolicitudesFiltroEstado(estado) },
                        label = { Text(estado ?: "Todos") }
                    )
                }
            }
            // The loading text, the load error and the processing error are checked on their own,
            // so several of them can show at once above the list.
            if (state.isLoading) Text("Cargando solicitudes...")
            state.errorMessage?.let { Text(it, color = errorCleanBlue) }
            state.procesarError?.let { Text(it, color = errorCleanBlue) }
            // The empty message is held back while loading and after a load error, so "No hay
            // solicitudes" means a finished load left nothing after search and filter.
            if (!state.isLoading && state.errorMessage == null && state.filteredSolicitudes.isEmpty()) Text("No hay solicitudes")
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying by id_solicitud keeps each card tied to its request when search or filter
                // changes the list.
                items(state.filteredSolicitudes, key = { it.id_solicitud }) { s ->
                    ElevatedCard(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                        Column(Modifier.padding(12.dp)) {
                            // A request without persona shows as "Solicitud <id>", and its DNI
                            // line falls back to "-" with empty province and district.
                            Text(s.persona?.nombreCompleto ?: "Solicitud ${s.id_solicitud}", fontWeight = FontWeight.Bold)
                            Text("DNI ${s.persona?.dni ?: "-"} · ${s.persona?.provincia ?: ""} / ${s.persona?.distrito ?: ""}", style = MaterialTheme.typography.bodySmall)
                            // take(10) keeps the first ten characters of fecha_registro, or the
                            // whole string if it is shorter.
                            Text("Personero de ${s.tipo_personero_solicitado} · ${s.estado} · ${s.fecha_registro.take(10)}", style = MaterialTheme.typography.bodySmall)
                            // The match ignores case, so "solicitado" also gets the buttons, while
                            // ASIGNADO and RECHAZADO cards stay read-only.
                            if (s.estado.equals("SOLICITADO", ignoreCase = true)) {
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Both buttons are disabled only on the card whose id equals
                                    // isProcessing, so other requests can still be opened while
                                    // one is being processed.
                                    Button(
                                        onClick = { comentario = ""; decision = s to true },
                                        enabled = state.isProcessing != s.id_solicitud,
                                        colors = ButtonDefaults.buttonColors(containerColor = successCleanBlue)
                                    ) { Text("Aprobar") }
                                    OutlinedButton(
                                        onClick = { comentario = ""; decision = s to false },
                                        enabled = state.isProcessing != s.id_solicitud
                                    ) { Text("Rechazar", color = errorCleanBlue) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is drawn outside the Scaffold whenever decision is set. Confirm turns a blank
    // comment into null, calls aprobarSolicitud or rechazarSolicitud with the id and closes at
    // once. The outcome comes back later as procesarSuccess or procesarError, and dismissing or
    // Cancelar just clears decision.
    decision?.let { (s, aprobar) ->
        AlertDialog(
            onDismissRequest = { decision = null },
            properties = DialogProperties(usePlatformDefaultWidth = false),
            modifier = Modifier.padding(24.dp),
            title = { Text(if (aprobar) "Aprobar solicitud" else "Rechazar solicitud") },
            text = {
                Column {
                    // Without persona the dialog shows an empty name line.
                    Text(s.persona?.nombreCompleto ?: "")
                    OutlinedTextField(value = comentario, onValueChange = { comentario = it }, label = { Text("Comentario (opcional)") })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val c = comentario.ifBlank { null }
                    if (aprobar) adminVM.aprobarSolicitud(s.id_solicitud, c) else adminVM.rechazarSolicitud(s.id_solicitud, c)
                    decision = null
                }) { Text("Confirmar") }
            },
            dismissButton = { TextButton(onClick = { decision = null }) { Text("Cancelar") } }
        )
    }
}
