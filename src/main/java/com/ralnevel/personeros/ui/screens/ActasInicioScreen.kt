/*
 * Renders the acta registration home screen: counts of locally registered actas, a mesa search
 * box, network and sync controls, and a list of mesa cards whose progress bars and chips show
 * which acta types were sent. All state comes from one ActasInicioVM, either one the caller passes
 * in or the screen's own. Its ui flow is collected as a single state, user actions go back through
 * its setters and sync call, and navigation leaves through the callback parameters. Centro mode
 * loads one assigned centro's mesas itself. Jurisdictional mode leaves loading to the caller and
 * asks for another page as the user scrolls near the end. Two standalone helpers, a local image
 * preview and a timestamp formatter, are not used by the composables above them.
 */
package com.ralnevel.personeros.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Ballot
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ElevatedFilterChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.ralnevel.personeros.data.models.ActaMesaItem
import com.ralnevel.personeros.data.room.TipoActa
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.viewmodels.ActasInicioVM
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Chooses the loading, error or list body from the state flags in that order, so a set cargando
 * hides any error or list. The esJurisdiccional parameter only decides whether this screen starts
 * the centro load and which search hint shows. The rest of the layout reads st.esJurisdiccional
 * from the view model state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActasInicioScreen(
    centroAsignadoId: Int,
    esJurisdiccional: Boolean = false,
    vmExterno: ActasInicioVM? = null,
    onNavigateToMesaDetalle: (mesaId: Int, centroId: Int, mesaNumero: String, mesaNombre: String?, centroNombre: String?) -> Unit,
    onNavigateToBandeja: () -> Unit,
    onNavigateToEscanearCodigo: (() -> Unit)? = null,
    onVolver: () -> Unit,
    onReintentar: (() -> Unit)? = null,
    onCargarMasJurisdiccion: () -> Unit = {},
    vm: ActasInicioVM = viewModel()
) {
    // The vm default argument is still resolved by viewModel() when vmExterno is given, but only
    // activeVm is read below.
    val activeVm = vmExterno ?: vm
    // Every read of st below goes through this State, so each new ui value recomposes the screen
    // and also invalidates the derived paging check.
    val st by activeVm.ui.collectAsState()
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    // Hoisted so the paging check can see which rows are on screen; the same state is handed to
    // the LazyColumn below.
    val listState = rememberLazyListState()

    // Remembered without keys, so one derived state lives as long as the screen. It re-evaluates
    // whenever st or the list layout it reads changes. Example: with 50 rows, a last visible index
    // of 40 gives 50 >= 50 and turns true, while 39 gives 49 and stays false.
    val necesitaCargarMas = remember {
        derivedStateOf {
            // Any of these flags blocks paging. Centro mode never pages, and no further request is
            // made while a first load or another page is in flight or once hasMore is false.
            if (!st.esJurisdiccional || st.cargando || st.cargandoMasPaginas || !st.hasMore) return@derivedStateOf false
            val layoutInfo = listState.layoutInfo
            // An empty or not yet laid out list has no visible rows, so it never asks for more.
            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull() ?: return@derivedStateOf false
            // Footer rows exist only while a page loads or after the last page, and both cases
            // have already returned false, so here the count holds only mesa rows.
            val totalItems = layoutInfo.totalItemsCount
            (lastVisibleItem.index + 10) >= totalItems // Trigger when 10 items away from the end
        }
    }

    // Keyed on the remembered object, so the collector starts once. snapshotFlow emits only when
    // the Boolean changes, so onCargarMasJurisdiccion fires on each false-to-true edge rather than
    // on every scroll frame. Once cargandoMasPaginas goes true the value drops to false. It can
    // fire again after that page lands if the end is still within ten rows.
    LaunchedEffect(necesitaCargarMas) {
        snapshotFlow { necesitaCargarMas.value }.collect {
            if (it) onCargarMasJurisdiccion()
        }
    }

    // Runs again whenever one of the three keys changes. In jurisdictional mode, or when a view
    // model is supplied, nothing here fills the state, so the list shows whatever that view model
    // already holds.
    LaunchedEffect(centroAsignadoId, esJurisdiccional, vmExterno) {
        if (!esJurisdiccional && vmExterno == null) {
            activeVm.cargarCentroYMesas(centroAsignadoId)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Registro de Actas - ONPE", fontWeight = FontWeight.Bold)
                        // In jurisdictional mode a null or blank titulo hides the
                        // subtitle. In center mode the placeholder text shows until centroAsignado
                        // arrives.
                        val subtitulo = if (st.esJurisdiccional) st.titulo 
                                        else st.centroAsignado?.nombre_local ?: "Cargando centro..."
                        if (!subtitulo.isNullOrBlank()) {
                            Text(
                                subtitulo,
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onVolver) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                },
                actions = {
                    IconButton(onClick = onNavigateToBandeja) {
                        // The badge shows the same local total as the first stat card.
                        BandejaBadgeIcon(total = st.totalRegistradasLocal)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
            )
        }
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .padding(horizontal = 16.dp)
                .fillMaxSize()
        ) {
            // Resumen
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The four counts come straight from the view model; nothing here checks that
                // pendientes, enviados and fallidos add up to the total.
                StatCardMini("Total", st.totalRegistradasLocal, Color(0xFF1565C0), Modifier.weight(1f))
                StatCardMini("Pendientes", st.pendientesLocal, Color(0xFFEF6C00), Modifier.weight(1f))
                StatCardMini("Enviados", st.enviadosLocal, successCleanBlue, Modifier.weight(1f))
                StatCardMini("Fallaron", st.fallidosLocal, Color(0xFFB71C1C), Modifier.weight(1f))
            }

            // Buscador + Botón escanear QR
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each keystroke goes to setBuscador, and the list below shows st.mesasFiltradas,
                // so any filtering by this text happens in the view model, not here.
                OutlinedTextField(
                    value = st.buscadorMesa,
                    onValueChange = { activeVm.setBuscador(it) },
                    modifier = Modifier.weight(1f),
                    label = { 
                        Text(if (esJurisdiccional) "Buscar recinto, N° mesa..." else "Buscar local, N° mesa, dirección...") 
                    },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp)
                )
                // The scan chip appears only when a scan route is supplied. Its 56dp height
                // matches the outlined text field's standard minimum height, so the row lines up.
                if (onNavigateToEscanearCodigo != null) {
                    AssistChip(
                        onClick = onNavigateToEscanearCodigo,
                        label = { Text("Escanear") },
                        leadingIcon = {
                            Icon(Icons.Default.QrCodeScanner, null, modifier = Modifier.size(16.dp))
                        },
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier.height(56.dp),
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = MaterialTheme.colorScheme.secondaryContainer
                        )
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // In jurisdictional mode the label always reads Consulta Jurisdiccional, yet a tap
                // still flips wifiOnly, so the selected look keeps tracking that flag.
                ElevatedFilterChip(
                    selected = st.wifiOnly,
                    onClick = { activeVm.setWifiOnly(!st.wifiOnly) },
                    label = {
                        Text(
                            if (st.esJurisdiccional) "Consulta Jurisdiccional"
                            else if (st.wifiOnly) "Solo WiFi" else "Cualquier red"
                        )
                    },
                    leadingIcon = { Icon(Icons.Default.Wifi, null, modifier = Modifier.size(16.dp)) },
                    shape = RoundedCornerShape(999.dp)
                )
                // Sync is handed wholly to the view model. The button is not disabled during the
                // loading or error states.
                OutlinedButton(
                    onClick = { activeVm.sincronizarAhora() },
                    shape = RoundedCornerShape(12.dp)
                ) { Text("Sincronizar pendientes") }
            }

            // Estados
            if (st.cargando) {
                Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (st.error != null) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 30.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(Icons.Default.ErrorOutline, null, tint = Color(0xFFE65100), modifier = Modifier.size(48.dp))
                    Spacer(Modifier.height(10.dp))
                    Text(st.error ?: "", color = Color(0xFFE65100))
                    Spacer(Modifier.height(12.dp))
                    // onReintentar?.invoke() yields Unit when a callback exists, so the view model
                    // fallback runs only when onReintentar is null. That fallback passes a null
                    // centro id and leaves its meaning to cargarCentroYMesas.
                    Button(onClick = { onReintentar?.invoke() ?: activeVm.cargarCentroYMesas(null) }) {
                        Text("Reintentar")
                    }
                }
            } else {
                // The header prefers the remote total over the rows held so far, so while
                // totalMesasRemotas is positive a search does not change the number. Example: 120
                // remote mesas with 30 loaded reads 120 mesas. A remote total of 0 falls back to
                // the filtered size, such as 7 after a search.
                val headerText = 
                    if (st.esJurisdiccional) "Mesas por Jurisdicción · ${if (st.totalMesasRemotas > 0) st.totalMesasRemotas else st.mesasFiltradas.size} mesas"
                    else "Mesas del centro · ${if (st.totalMesasRemotas > 0) st.totalMesasRemotas else st.mesasFiltradas.size} mesas"
                
                Text(
                    text = headerText,
                    modifier = Modifier.padding(top = 14.dp, bottom = 8.dp),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )

                // It shares listState with the paging check above, which is what lets scrolling
                // here trigger onCargarMasJurisdiccion.
                LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(bottom = 80.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    val mesas = st.mesasFiltradas

                    // Rows are keyed by id_mesa, so ids must be unique within mesasFiltradas,
                    // since Compose rejects duplicate keys in a lazy list. Stable keys also keep
                    // each card tied to its mesa when pages are appended.
                    items(mesas, key = { it.id_mesa }) { mesa ->
                        MesaActaCard(mesa = mesa) {
                            // The local's name stands for the centro's name when the list has no
                            // centro (jurisdictional mode).
                            onNavigateToMesaDetalle(mesa.id_mesa, mesa.id_centro, mesa.num_mesa, mesa.nombre_local, st.centroAsignado?.nombre_local ?: mesa.nombre_local)
                        }
                    }

                    // The footer row exists only in jurisdictional mode. It shows a spinner while
                    // a page loads and an end marker once hasMore is false. Nothing is shown while
                    // more pages remain but none is loading.
                    if (st.esJurisdiccional) {
                        if (st.cargandoMasPaginas) {
                            item {
                                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                    CircularProgressIndicator()
                                }
                            }
                        } else if (!st.hasMore) {
                            item {
                                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                    Text("— Fin de la lista —", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/* ---------- UI Components ---------- */

@Composable
private fun BandejaBadgeIcon(total: Int) {
    // The badge is drawn only for a positive total, so zero and any negative value hide it.
    BadgedBox(badge = { if (total > 0) Badge { Text(total.toString()) } }) {
        Icon(Icons.Default.Inbox, contentDescription = "Bandeja")
    }
}

/**
 * One label-and-number tile; the weight modifier passed in by the caller is what makes the four
 * tiles share the row equally.
 */
@Composable
private fun StatCardMini(titulo: String, valor: Int, color: Color, modifier: Modifier = Modifier) {
    ElevatedCard(modifier = modifier, shape = RoundedCornerShape(14.dp)) {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(titulo, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(3.dp))
            Text(valor.toString(), style = MaterialTheme.typography.titleLarge, color = color, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Summarises one mesa: number and location in the header, an enviadas/totales count, a progress
 * bar from porcentaje, and one status chip per TipoActa. The whole card responds to onClick.
 */
@Composable
internal fun MesaActaCard(mesa: ActaMesaItem, onClick: () -> Unit) {
    val cardShape = RoundedCornerShape(16.dp)

    ElevatedCard(
        onClick = onClick,
        shape = cardShape,
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(Modifier.padding(14.dp)) {
            // Encabezado
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Icon(
                    imageVector = Icons.Default.Ballot,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier
                        .size(32.dp)
                        .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(10.dp))
                        .padding(6.dp)
                )
                Column(Modifier.weight(1f)) {
                    Text(
                        "Mesa N° ${mesa.num_mesa}",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    // The line appears if either field has text. Example: a nombre_local of IE 123
                    // and a direccion_local of Av. Sol 45 join to IE 123 · Av. Sol 45. take(60)
                    // then cuts anything past 60 characters, with no ellipsis.
                    if (!mesa.nombre_local.isNullOrBlank() || !mesa.direccion_local.isNullOrBlank()) {
                        val infoLocal = listOfNotNull(mesa.nombre_local, mesa.direccion_local).joinToString(" · ")
                        Text(
                            infoLocal.take(60),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                Text(
                    "${mesa.cant_actas_enviadas}/${mesa.cant_actas_totales}",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = when {
                        // The equality test comes first, so a mesa with 0 of 0 actas counts as
                        // complete and gets the success colour rather than the none-sent one.
                        mesa.cant_actas_enviadas == mesa.cant_actas_totales -> successCleanBlue
                        mesa.cant_actas_enviadas == 0 -> Color(0xFFE65100)
                        else -> Color(0xFFEF6C00)
                    }
                )
            }
            Spacer(Modifier.height(10.dp))
            // porcentaje is read on a 0 to 100 scale, and coerceIn clamps the fraction. The
            // colours match only exact 100 and 0. Example: 150 draws a full bar but takes the
            // partial colour, and 99 also takes the partial colour.
            LinearProgressIndicator(
                progress = (mesa.porcentaje / 100f).coerceIn(0f, 1f),
                modifier = Modifier.fillMaxWidth().height(8.dp),
                color = when {
                    mesa.porcentaje == 100 -> successCleanBlue
                    mesa.porcentaje == 0 -> Color(0xFFF3E5F5)
                    else -> Color(0xFFE07B39)
                },
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
            Spacer(Modifier.height(8.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                // One chip per TipoActa constant. A chip shows as sent when actas_enviadas has the
                // constant's name as a key; the map's values are not read.
                TipoActa.values().forEach { tipo ->
                    val enviado = mesa.actas_enviadas.containsKey(tipo.name)
                    // This when is an exhaustive expression over the enum, so adding a TipoActa
                    // constant stops compilation until a label is given here.
                    val label = when(tipo) {
                        TipoActa.REGIONAL -> "Regional"
                        TipoActa.PROVINCIAL_DISTRITAL -> "Provincial - Distrital"
                    }
                    // The empty onClick makes the chip a status display only; tapping it does
                    // nothing.
                    AssistChip(
                        onClick = { },
                        label = { Text(label, style = MaterialTheme.typography.labelSmall) },
                        leadingIcon = {
                            Icon(
                                if (enviado) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp)
                            )
                        },
                        shape = RoundedCornerShape(999.dp),
                        modifier = Modifier.height(28.dp),
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = if (enviado) Color(0xFFE8F5E9) else MaterialTheme.colorScheme.surfaceVariant
                        )
                    )
                }
            }
        }
    }
}

/**
 * Shows a local image file cropped to the modifier's bounds through Coil. If the path does not
 * exist, it shows a broken-image placeholder on surfaceVariant.
 */
@Composable
fun PrevisualizarImagenLocal(filePath: String, modifier: Modifier = Modifier) {
    val file = File(filePath)
    // Existence is checked during composition, so a file created later shows only after a
    // recomposition. A file that exists but fails to decode is left to AsyncImage.
    val uri = if (file.exists()) Uri.fromFile(file) else null
    if (uri != null) {
        AsyncImage(uri, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)
    } else {
        Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
            Icon(Icons.Default.BrokenImage, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Formats epoch milliseconds as two-digit day/month and 24-hour time, using the device's default
 * locale and time zone, with no year; a null timestamp gives -.
 */
fun formatoHora(ts: Long?): String {
    if (ts == null) return "-"
    return try {
        // A new formatter is built per call, so no SimpleDateFormat instance is shared between
        // callers. Any exception while formatting also falls back to -.
        val sdf = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
        sdf.format(Date(ts))
    } catch (e: Exception) { "-" }
}
