/*
 * Builds the super admin home from SuperAdminVM's uiState: a two-tab body with the dashboard
 * figures and the user list, a full-screen user form dialog, and a centro search dialog. Both
 * dialogs are shown only from flags in that state. Many clicks are handed over as action objects
 * built from the view model and local state, and new data comes back only through the collected
 * flow. Just the selected tab and the role menu's open flag live in this file.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AssignmentInd
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ralnevel.personeros.data.models.Usuario
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.viewmodels.SuperAdminUiState
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

/**
 * Super admin home: the dashboard figures and the users (search, role filter, create, edit,
 * delete). The top bar leads to the coverage dashboard, the requests and the assignments.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SuperAdminScreen(
    viewModel: SuperAdminVM,
    onLogout: () -> Unit,
    onNavigateToDashboard: () -> Unit,
    onNavigateToSolicitudes: () -> Unit,
    onNavigateToPersoneroCentro: () -> Unit
) {
    // The State object is kept rather than delegated so it can be passed whole to
    // UsuarioFormDialogContent, while the tabs and dialogs get state.value.
    val state = viewModel.uiState.collectAsState()
    // 0 is "Resumen" and 1 is "Usuarios", in the order of the tab titles. remember keeps the
    // choice across recompositions but not after the screen leaves composition.
    val selectedTab = remember { mutableStateOf(0) }
    val snackbar = remember { SnackbarHostState() }

    // Runs once on entry; after that the dashboard figures reload only through the refresh button.
    LaunchedEffect(Unit) { viewModel.inicializar() }
    // Same flag-and-clear pattern as the save snackbar: once it is shown, clearFormSuccess resets
    // the key so the next save fires the effect again.
    LaunchedEffect(state.value.formSuccess) {
        if (state.value.formSuccess) {
            snackbar.showSnackbar("Usuario guardado")
            viewModel.clearFormSuccess()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Super Administrador", color = Color.White, fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = onNavigateToDashboard) { Icon(Icons.Default.BarChart, "Cobertura", tint = Color.White) }
                    IconButton(onClick = onNavigateToSolicitudes) { Icon(Icons.Default.HowToReg, "Solicitudes", tint = Color.White) }
                    IconButton(onClick = onNavigateToPersoneroCentro) { Icon(Icons.Default.AssignmentInd, "Asignaciones", tint = Color.White) }
                    IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, "Cerrar sesión", tint = Color.White) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = primaryCleanBlue)
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { viewModel.toggleForm(true) }, containerColor = primaryCleanBlue) {
                // The button only calls toggleForm(true), and the dialog further down appears when
                // the view model sets showForm.
                Icon(Icons.Default.PersonAdd, "Nuevo usuario", tint = Color.White)
            }
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The indicator follows the local index, and each tab's action gets the index and the
            // state to change.
            PrimaryTabRow(selectedTabIndex = selectedTab.value) {
                listOf("Resumen", "Usuarios").forEachIndexed { idx, titulo ->
                    Tab(selected = selectedTab.value == idx, onClick = SeleccionarPestanaAction(idx, selectedTab), text = { Text(titulo) })
                }
            }
            // Any index other than 0 shows the user tab.
            if (selectedTab.value == 0) DashboardStatsTab(state.value, viewModel) else UsuariosTab(state.value, viewModel)
        }
    }

    // The form dialog sits outside the Scaffold and turns off the platform default width, so its
    // Surface fills the screen.
    if (state.value.showForm) {
        val form = state.value.formData
        Dialog(onDismissRequest = { viewModel.toggleForm(false) }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(Modifier.fillMaxSize()) {
                // Both mode flags are recomputed from formData.rol on each recomposition, ignoring
                // case. Changing the role in the form switches between the PERSONERO_CENTRO mode
                // and the ADMINISTRADOR district-jurisdiction mode.
                UsuarioFormDialogContent(
                    state = state,
                    onDismiss = { viewModel.toggleForm(false) },
                    usuario = form,
                    esPersoneroCentro = form.rol.equals("PERSONERO_CENTRO", ignoreCase = true),
                    requiereJurisdiccionPorDistritos = form.rol.equals("ADMINISTRADOR", ignoreCase = true),
                    vm = viewModel
                )
            }
        }
    }
    // The centro search has its own flag, so it can appear while the user form is still open.
    if (state.value.showBuscarCentro) BuscarCentroDialog(state.value, viewModel)
}

/**
 * The dashboard tab shows loading and error text, plus five cards once dashboardStats is present.
 * Missing sections show 0 and 0.0% instead of hiding a card. For example, a null stats_mesas gives
 * "Mesas" with 0 and "Asignadas: 0 · 0.0%".
 */
@Composable
private fun DashboardStatsTab(state: SuperAdminUiState, viewModel: SuperAdminVM) {
    val stats = state.dashboardStats
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Resumen general", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The refresh button stays enabled while loading, so a reload can be started again
            // mid-load.
            IconButton(onClick = LoadDashboardStatsAction(viewModel)) { Icon(Icons.Default.Refresh, "Recargar") }
        }
        // Each part is checked on its own, so the loading text or an error can show above figures
        // from an earlier load.
        if (state.dashboardLoading) Text("Cargando estadísticas...")
        state.dashboardError?.let { Text(it, color = errorCleanBlue) }
        if (stats != null) {
            val totales = stats.totales
            StatCard("Usuarios del sistema", "${totales?.usuarios ?: 0}")
            StatCard("Personas registradas", "${totales?.personas ?: 0}")
            // pct_cubierto is printed as given, followed by "%", with no rounding here.
            StatCard("Centros de votación", "${stats.stats_centros?.total ?: 0}",
                "Con personero: ${stats.stats_centros?.con_personero ?: 0} · ${stats.stats_centros?.pct_cubierto ?: 0.0}%")
            StatCard("Mesas", "${stats.stats_mesas?.total ?: 0}",
                "Asignadas: ${stats.stats_mesas?.asignadas ?: 0} · ${stats.stats_mesas?.pct_cubierto ?: 0.0}%")
            StatCard("Solicitudes pendientes", "${totales?.solicitudes_pendientes ?: 0}")
        }
    }
}

/** A figure with its title and detail; with progreso, a bar under them (0 to 1). */
@Composable
internal fun StatCard(titulo: String, valor: String, detalle: String? = null, progreso: Float? = null) {
    ElevatedCard(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
        Column(Modifier.padding(14.dp)) {
            Text(titulo, style = MaterialTheme.typography.labelLarge)
            Text(valor, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = primaryCleanBlue)
            detalle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            // No bar is drawn without progreso, and none of the dashboard cards above pass one.
            progreso?.let { LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth()) }
        }
    }
}

/**
 * The user tab has a search field bound to searchQuery, a role filter menu and the filtered list.
 * The menu's open flag is local, and each menu action gets it along with the view model.
 */
@Composable
private fun UsuariosTab(state: SuperAdminUiState, viewModel: SuperAdminVM) {
    val rolFilterExpanded = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = viewModel::updateSearchQuery,
                label = { Text("Buscar usuario") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            Box {
                // Box anchors the dropdown to this button, so the menu opens next to it.
                IconButton(onClick = { rolFilterExpanded.value = true }) { Icon(Icons.Default.FilterList, "Filtrar por rol") }
                DropdownMenu(expanded = rolFilterExpanded.value, onDismissRequest = CerrarFiltroRolAction(rolFilterExpanded)) {
                    DropdownMenuItem(text = { Text("Todos") }, onClick = LimpiarFiltroRolAction(viewModel, rolFilterExpanded))
                    DropdownMenuItem(text = { Text("Super Admin") }, onClick = FiltroSuperAdminAction(viewModel, rolFilterExpanded))
                    DropdownMenuItem(text = { Text("Administrador") }, onClick = FiltroAdministradorAction(viewModel, rolFilterExpanded))
                    DropdownMenuItem(text = { Text("Personero de Centro") }, onClick = FiltroPersoneroCentroAction(viewModel, rolFilterExpanded))
                    DropdownMenuItem(text = { Text("Personero de Mesa") }, onClick = FiltroPersoneroMesaAction(viewModel, rolFilterExpanded))
                    DropdownMenuItem(text = { Text("Ambos personeros") }, onClick = FiltroAmbosPersonerosAction(viewModel, rolFilterExpanded))
                }
            }
        }
        // Shows the current role filter under the search row, and nothing when it is null.
        state.selectedRolFilter?.let { Text("Rol: $it", style = MaterialTheme.typography.labelMedium) }
        if (state.isLoading) Text("Cargando usuarios...")
        state.errorMessage?.let { Text(it, color = errorCleanBlue) }
        // Keying by idusuario keeps each row tied to its user when search or the role filter
        // changes the list.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(state.filteredUsuarios, key = { it.idusuario }) { u -> UsuarioRow(u, state, viewModel) }
        }
    }
}

@Composable
private fun UsuarioRow(u: Usuario, state: SuperAdminUiState, viewModel: SuperAdminVM) {
    ElevatedCard(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(u.nombreCompleto, fontWeight = FontWeight.Bold)
                Text("@${u.usuario} · ${u.rol}", style = MaterialTheme.typography.bodySmall)
                Text("DNI ${u.dniDisplay}", style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = EditarUsuarioAction(viewModel, u)) { Icon(Icons.Default.Edit, "Editar ${u.usuario}") }
            // Delete is disabled only for the user whose id equals isDeleting, so other rows stay
            // deletable while one delete is running.
            IconButton(onClick = EliminarUsuarioAction(viewModel, u), enabled = state.isDeleting != u.idusuario) {
                Icon(Icons.Default.Delete, "Eliminar ${u.usuario}", tint = errorCleanBlue)
            }
        }
    }
}

/** Centro search for a PERSONERO_CENTRO: a result row picks the centro into the form. */
@Composable
private fun BuscarCentroDialog(state: SuperAdminUiState, viewModel: SuperAdminVM) {
    // Typing only updates centroSearchQuery, and a search runs when "Buscar" is pressed. Both
    // dismissing and "Cerrar" call cerrarBuscarCentro.
    AlertDialog(
        onDismissRequest = viewModel::cerrarBuscarCentro,
        properties = DialogProperties(usePlatformDefaultWidth = false),
        modifier = Modifier.padding(24.dp),
        title = { Text("Buscar Centro de Votación") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(
                    value = state.centroSearchQuery,
                    onValueChange = viewModel::actualizarCentroSearchQuery,
                    label = { Text("Nombre o código del centro") },
                    singleLine = true
                )
                if (state.centroSearchLoading) Text("Buscando...")
                state.centroSearchError?.let { Text(it, color = errorCleanBlue) }
                // Each result becomes a button labelled with its name and district. The column
                // scrolls because the number of results is not limited here.
                state.centroSearchResults.forEach { c ->
                    TextButton(onClick = SeleccionarCentroAction(viewModel, c)) { Text("${c.nombre_local} (${c.distrito})") }
                }
            }
        },
        confirmButton = { TextButton(onClick = EjecutarBuscarCentrosAction(viewModel)) { Text("Buscar") } },
        dismissButton = { TextButton(onClick = viewModel::cerrarBuscarCentro) { Text("Cerrar") } }
    )
}
