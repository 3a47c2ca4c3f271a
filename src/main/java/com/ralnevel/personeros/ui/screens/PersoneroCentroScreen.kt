/*
 * Shows voting centres (centros) with their mesas and lets the user assign or remove personeros,
 * or, for a PERSONERO_CENTRO user, shows only that user's assigned centre. PersoneroCentroScreen
 * collects PersoneroCentroVM.uiState. On entry it either fetches the caller's profile with
 * getAuthMe and then calls loadSingleCentroById, or calls loadCentros with the current provincia
 * and distrito filters. Flags and selected items in that state decide which modal or dialog is
 * drawn, and the Scaffold body picks one of a loading, error, empty or list view. CentroCard and
 * MesaRow render one centre and one mesa and report every action through callbacks, so each change
 * goes to the view model and comes back as new state.
 */
package com.ralnevel.personeros.ui.screens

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.theme.warningCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Grid3x3
import androidx.compose.material.icons.filled.HowToVote
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.setValue
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.PersoneroMini
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The provincia and distrito parameters are only passed on to the header; the list itself loads
 * from the filters held in uiState. rolUsuario defaults to null, which sends the screen down the
 * non-PERSONERO_CENTRO path. The opt-in covers the Material3 top app bar API, which is marked
 * experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PersoneroCentroScreen(
    viewModel: PersoneroCentroVM,
    adminViewModel: com.ralnevel.personeros.ui.viewmodels.AdminVM,
    provincia: String?,
    distrito: String?,
    onBack: () -> Unit,
    onLogout: () -> Unit,
    rolUsuario: String? = null,
    asignadaProvinciaDisplay: String? = null,
    asignadaDistritoDisplay: String? = null
) {
    // The State object is kept apart from the delegated value so that PersoneroCentroHeaderContent
    // and PersoneroCentroScreenLazyContent receive the holder itself and read the current state on
    // their own. uiState below is the same value, read through delegation.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    // The context is only handed to PersoneroCentroScreenLazyContent.
    val context = LocalContext.current
    // Only the profile retry button uses this scope, because its click handler is not a suspend
    // context. Coroutines in this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The role test ignores case, so "personero_centro" also matches. A null role gives false.
    val esPersoneroCentro = rolUsuario?.uppercase() == "PERSONERO_CENTRO"

    // Perfil del personero del centro (tiene id_centro_asignado)
    val perfilPC = remember { mutableStateOf<com.ralnevel.personeros.data.models.PerfilUsuarioCompletoResponse?>(null) }
    // Starts true only for PERSONERO_CENTRO, so the "Cargando centro asignado..." row shows from
    // the first frame until the profile request ends. For other roles it stays false, because
    // nothing on their path sets it.
    val cargandoPerfil = remember { mutableStateOf(esPersoneroCentro) }
    // A non-null text here makes the status box show a warning with a retry button. It is only set
    // in PERSONERO_CENTRO flows.
    val errorPerfil = remember { mutableStateOf<String?>(null) }

    // Filtros actuales del estado, para observar cambios reactivos
    val filtroProvActual = uiState.provinciaFilter
    // Reading both filters from state makes them the keys of the list-loading effect below, so
    // changing either one cancels and restarts that load.
    val filtroDistActual = uiState.distritoFilter

    // Cargar perfil solo para PERSONERO_CENTRO
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so the profile is fetched once each time this screen enters
        // composition, not on every recomposition.
        if (esPersoneroCentro) {
            try {
                // The request runs in the effect's coroutine, so leaving the screen cancels it.
                val resp = com.ralnevel.personeros.data.api.RetrofitInstance.api.getAuthMe()
                // Both a successful status and a non-null body are required; any other response
                // falls through to the generic error text.
                if (resp.isSuccessful && resp.body() != null) {
                    val perfil = resp.body()!!
                    perfilPC.value = perfil
                    // The centre id comes from id_centro_asignado when present, otherwise from the
                    // nested centro_asignado.id_centro. Every reload path below repeats this same
                    // two-step lookup.
                    val centroIdPersonero = perfil.id_centro_asignado ?: perfil.centro_asignado?.id_centro
                    if (centroIdPersonero != null) {
                        viewModel.loadSingleCentroById(centroIdPersonero)
                    } else {
                        // A profile with neither id leaves the list unloaded and shows this text
                        // in the status box.
                        errorPerfil.value = "No tiene centro asignado"
                    }
                } else {
                    errorPerfil.value = "No se pudo cargar su centro asignado"
                }
            } catch (e: Exception) {
                // Any thrown exception, such as a network failure, becomes the error text. An
                // exception with no message uses the fixed fallback.
                errorPerfil.value = e.message ?: "Error al cargar perfil"
            } finally {
                // Runs after success, a missing centre, a failed response or an exception alike,
                // so the loading row always gives way to either the list or the error box.
                cargandoPerfil.value = false
            }
        }
    }

    // Cargar centros al cambiar los filtros de provincia/distrito
    LaunchedEffect(filtroProvActual, filtroDistActual) {
        // Only roles other than PERSONERO_CENTRO load the filtered list. The effect also fires
        // once at start with the initial filter values.
        if (!esPersoneroCentro) {
            viewModel.loadCentros(filtroProvActual, filtroDistActual)
        }
    }

    // Keyed on asignarSuccess. When the key becomes true, the matching data is reloaded and then
    // clearAsignarSuccess is called; when it becomes false, the body is skipped.
    LaunchedEffect(uiState.asignarSuccess) {
        if (uiState.asignarSuccess) {
            if (esPersoneroCentro) {
                // If the profile has not loaded yet or carries no centre id, nothing is reloaded
                // for this role.
                val centroId = perfilPC.value?.id_centro_asignado ?: perfilPC.value?.centro_asignado?.id_centro
                if (centroId != null) {
                    viewModel.loadSingleCentroById(centroId)
                }
            } else {
                // Uses the filters read in this composition, the same ones the filter effect uses.
                viewModel.loadCentros(filtroProvActual, filtroDistActual)
            }
            // The clear call comes after the reload request, in the same run of the effect.
            viewModel.clearAsignarSuccess()
        }
    }

    // Copied into locals so the null checks smart-cast them for the modal call. The modal is drawn
    // only when the flag and both selections are present; with the flag alone set, nothing
    // appears.
    val mesaParaAsignar = uiState.mesaParaAsignar
    val centroParaAsignar = uiState.centroParaAsignar
    if (uiState.showAsignarModal && mesaParaAsignar != null && centroParaAsignar != null) {
        AsignarMesaModal(
            viewModel = viewModel,
            mesa = mesaParaAsignar,
            centro = centroParaAsignar,
            onDismiss = { viewModel.closeAsignarModal() }
        )
    }

    // Same pattern: the centre-assignment modal needs both the flag and a non-null
    // centroParaAsignarPC.
    val centroParaAsignarPC = uiState.centroParaAsignarPC
    if (uiState.showAsignarCentroModal && centroParaAsignarPC != null) {
        AsignarCentroModal(
            viewModel = viewModel,
            centro = centroParaAsignarPC,
            onDismiss = { viewModel.cerrarAsignarCentroModal() }
        )
    }

    // Dialogo de motivo de desasignacion
    if (uiState.showDesasignarMotivoDialog) {
        // The reason text lives in the view model, and every keystroke goes through
        // updateDesasignacionMotivo. A null desasignacionTipo is sent as "MESA", and the dialog
        // uses the centre title only for exactly "CENTRO".
        DesasignarMotivoDialog(
            motivo = uiState.desasignacionMotivo,
            onMotivoChange = { viewModel.updateDesasignacionMotivo(it) },
            onConfirm = { viewModel.confirmarDesasignacionConMotivo() },
            onDismiss = { viewModel.cerrarDesasignarMotivoDialog() },
            tipo = uiState.desasignacionTipo ?: "MESA"
        )
    }

    // Modal de registro rapido por DNI
    if (uiState.showFabDniRapido) {
        // For PERSONERO_CENTRO, the first entry of filteredCentros becomes the default centre, or
        // null when the list is empty; other roles pass null. On this screen, the button that
        // opens this dialog is shown only for SUPER_ADMIN and ADMINISTRADOR.
        FabRegistroRapidoDniModal(
            viewModel = viewModel,
            esPersoneroCentro = esPersoneroCentro,
            centroDefaultUnico = if (esPersoneroCentro) uiState.filteredCentros.firstOrNull() else null,
            onDismiss = { viewModel.cerrarFabRegistroRapido() }
        )
    }

    // These overlays are separate if-blocks, so more than one can be drawn in the same frame when
    // several flags are set together.
    if (uiState.showAsignacionExitosa) {
        // The only close action drawn is the Aceptar button, which calls
        // cerrarAlertaAsignacionExitosa.
        AlertDialog(
            onDismissRequest = NoOpAction,
            icon = {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    tint = successCleanBlue,
                    modifier = Modifier.size(56.dp)
                )
            },
            title = {
                Text(
                    text = "✅ Asignación Exitosa",
                    fontWeight = FontWeight.Bold,
                    color = successCleanBlue,
                    fontSize = 18.sp
                )
            },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    // The scrolling column keeps a long summary reachable inside the dialog, and
                    // bodyMedium applies to all text inside it.
                    ProvideTextStyle(MaterialTheme.typography.bodyMedium) {
                        AsignacionExitosaTexto(uiState = uiState)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = { viewModel.cerrarAlertaAsignacionExitosa() },
                    modifier = Modifier.height(48.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = successCleanBlue,
                        contentColor = Color.White
                    )
                ) {
                    Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("Aceptar", fontWeight = FontWeight.Bold)
                }
            },
            containerColor = Color(0xFFF1F8E9),
            titleContentColor = Color(0xFF1B5E20)
        )
    }

    // ========== DIÁLOGO: ALERTA CARGO ONPE ==========
    if (uiState.showAlertaCargoOnpe) {
        // The warning takes its data from alertaCargoOnpeData, falling back to reniecResult. When
        // both are null, every field below uses its placeholder.
        val data = uiState.alertaCargoOnpeData ?: uiState.reniecResult
        val nombreCiudadano = buildString {
            // A blank nombre is skipped in favour of first_name, and a missing first_name gives an
            // empty string.
            val nom = data?.nombre?.takeIf { it.isNotBlank() } ?: data?.first_name ?: ""
            // A blank or null apellidos falls back to paternal_last_name and maternal_last_name
            // joined by a space, with any missing part left out.
            val ape = data?.apellidos?.takeIf { it.isNotBlank() }
                ?: listOfNotNull(data?.paternal_last_name, data?.maternal_last_name).joinToString(" ")
            // Blank parts are dropped before joining. For example, a blank nombre, first_name "X",
            // null apellidos, paternal_last_name "Y" and no maternal name give "X Y". If both
            // parts are empty, the text is "Ciudadano".
            append(listOf(nom, ape).filter { it.isNotBlank() }.joinToString(" ").ifBlank { "Ciudadano" })
            // The DNI comes from the data, otherwise from dniLookup. With either one present the
            // text becomes, for example, "X Y (DNI n)"; with neither, nothing is appended.
            val dni = data?.dni ?: uiState.dniLookup ?: ""
            if (dni.isNotBlank()) {
                append(" (DNI $dni)")
            }
        }
        // Each of these three values is trimmed and replaced by its placeholder when blank or
        // missing. For example, a cargo_en_mesa of "  " shows "NO ESPECIFICADO".
        val cargoOnpe = data?.cargo_en_mesa?.trim()?.takeIf { it.isNotBlank() } ?: "NO ESPECIFICADO"
        val orden = data?.orden_miembro?.trim()?.takeIf { it.isNotBlank() } ?: "-"
        val tipoVoto = data?.tipo_voto?.trim()?.takeIf { it.isNotBlank() } ?: "-"
        // The location line joins a centre name and a formatted code. Each comes from the data or,
        // failing that, from onpeSugirioCentroNombre and onpeSugirioCentroCodLocal. Blank parts
        // are dropped, and an empty result shows "—".
        val localVot = listOfNotNull(
            (data?.nombre_local ?: uiState.onpeSugirioCentroNombre)?.takeIf { it.isNotBlank() },
            (data?.cod_local ?: uiState.onpeSugirioCentroCodLocal)?.takeIf { it.isNotBlank() }?.let { " (Cód. $it)" }
        ).joinToString(" ").ifBlank { "—" }

        // The confirm button calls aceptarAlertaCargoOnpe. The outlined button's handler is built
        // by CancelarAlertaCargoOnpeAction from the view model.
        AlertDialog(
            onDismissRequest = AlertaCargoOnpeIgnoreDismiss,
            icon = {
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = null,
                    tint = Color(0xFFBF360C),
                    modifier = Modifier.size(56.dp)
                )
            },
            title = {
                Text(
                    text = "⚠ Cargo distinto a personero",
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFFBF360C),
                    fontSize = 18.sp
                )
            },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    ProvideTextStyle(MaterialTheme.typography.bodyMedium) {
                        // The five strings built above are passed in this order: name, cargo,
                        // orden, tipo de voto, local.
                        CargoOnpeDetailsContent(nombreCiudadano, cargoOnpe, orden, tipoVoto, localVot)
                        Spacer(modifier = Modifier.height(14.dp))
                        // The explanatory text is fixed and does not depend on the data above.
                        Text(
                            "El ciudadano aparece con un cargo diferente a \"personero\" en el registro " +
                                "oficial de ONPE. Use el boton rojo para ingresarlo SOLO si el ciudadano " +
                                "insiste. Si lo desea, cierre esta ventana y use el boton verde para asignarlo " +
                                "directamente en su mesa segun ONPE.",
                            fontSize = 13.sp,
                            color = Color(0xFF37474F)
                        )
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = { viewModel.aceptarAlertaCargoOnpe() },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF7B1FA2),
                        contentColor = Color.White
                    )
                ) {
                    Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("Ingresar lo mismo, insiste", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                OutlinedButton(
                    onClick = CancelarAlertaCargoOnpeAction(viewModel)
                ) {
                    Text("Aceptar mesa correcta asignada", fontWeight = FontWeight.Bold)
                }
            },
            containerColor = Color(0xFFFFFBF0),
            titleContentColor = Color(0xFFB45309)
        )
    }

    // The body column stacks a header area (a search field or the profile status) above one of
    // four views chosen from uiState.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    // Titulo con provincia y distrito segun rol
                    PersoneroCentroHeaderContent(esPersoneroCentro, asignadaProvinciaDisplay, asignadaDistritoDisplay, provincia, distrito, perfilPC, uiStateHolder)
                },
                navigationIcon = {
                    if (!esPersoneroCentro) {
                        // Icono de navegacion (atras)
                        IconButton(onClick = onBack) {
                            // The back arrow is drawn only for roles other than PERSONERO_CENTRO,
                            // so that role's top bar holds only refresh and logout.
                            Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
                        }
                    }
                },
                actions = {
                    // Acciones del TopAppBar (refrescar + cerrar sesion)
                    if (!esPersoneroCentro) {
                        // Refresh repeats the list load with the filters currently in state.
                        IconButton(onClick = { viewModel.loadCentros(filtroProvActual, filtroDistActual) }) {
                            Icon(Icons.Default.Refresh, contentDescription = "Refrescar", tint = Color.White)
                        }
                    } else {
                        // With no profile or no centro id, nothing is requested.
                        IconButton(onClick = { (perfilPC.value?.id_centro_asignado ?: perfilPC.value?.centro_asignado?.id_centro)?.let { viewModel.loadSingleCentroById(it) } }) {
                            Icon(Icons.Default.Refresh, contentDescription = "Refrescar", tint = Color.White)
                        }
                    }

                    IconButton(onClick = onLogout) {
                        // Logout is offered to every role.
                        Icon(Icons.Default.PowerSettingsNew, contentDescription = "Cerrar sesion", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = primaryCleanBlue,
                    titleContentColor = Color.White
                )
            )
        },
        floatingActionButton = {
            // FAB solo para SUPER_ADMIN y ADMINISTRADOR (NO para PERSONERO_CENTRO)
            val rolUpper = rolUsuario?.uppercase()
            val puedeRegistrarDniRapido = rolUpper in listOf("SUPER_ADMIN", "ADMINISTRADOR")
            if (puedeRegistrarDniRapido) {
                // The role is upper-cased before the check, so "administrador" shows the button. A
                // null role or any other role hides it.
                ExtendedFloatingActionButton(
                    onClick = { viewModel.abrirFabRegistroRapido() },
                    icon = { Icon(Icons.Default.PersonAdd, contentDescription = null) },
                    text = {
                        Text(
                            text = "Registro rápido por DNI",
                            fontSize = 13.sp,
                            maxLines = 1,
                            fontWeight = FontWeight.Bold
                        )
                    },
                    containerColor = Color(0xFF7B1FA2),
                    contentColor = Color.White,
                    shape = RoundedCornerShape(18.dp)
                )
            }
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            // List roles get a search field. PERSONERO_CENTRO gets a status box only while the
            // profile loads or after a profile error, and nothing otherwise.
            if (!esPersoneroCentro) {
                // Buscador (no mostrar para PERSONERO_CENTRO)
                Column(modifier = Modifier.padding(16.dp)) {
                    // Each keystroke is sent to updateSearchQuery, and the field shows the query
                    // held in state.
                    OutlinedTextField(
                        value = uiState.searchQuery,
                        onValueChange = { viewModel.updateSearchQuery(it) },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = MaterialTheme.typography.bodyLarge,
                        label = { Text("Buscar centro") },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                }
            } else if (errorPerfil.value != null || cargandoPerfil.value) {
                // Estado de carga o error (PERSONERO_CENTRO)
                Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    // Loading is checked first, so the spinner wins when both loading and an error
                    // are set.
                    if (cargandoPerfil.value) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = primaryCleanBlue, strokeWidth = 2.dp)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text("Cargando centro asignado...", style = MaterialTheme.typography.bodyMedium)
                        }
                    } else {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(40.dp), tint = Color(0xFFFFA726))
                            Spacer(modifier = Modifier.height(6.dp))
                            // errorPerfil is non-null here, because this branch needs the outer
                            // condition to hold while cargandoPerfil is false.
                            Text(errorPerfil.value!!, style = MaterialTheme.typography.bodyMedium)
                            Spacer(modifier = Modifier.height(8.dp))
                            // Retry first clears the error and shows loading. If the stored
                            // profile already has a centre id, that centre is reloaded at once and
                            // loading is cleared straight away, leaving progress to
                            // uiState.isLoading. Without an id, the profile is fetched again.
                            Button(onClick = {
                                cargandoPerfil.value = true
                                errorPerfil.value = null
                                // Intentar recargar directamente con el perfil ya obtenido (fallback)
                                val centroId = perfilPC.value?.id_centro_asignado ?: perfilPC.value?.centro_asignado?.id_centro
                                if (centroId != null) {
                                    // The centre is reloaded directly, without fetching the
                                    // profile again.
                                    viewModel.loadSingleCentroById(centroId)
                                    cargandoPerfil.value = false
                                } else {
                                    // The refetch runs in the remembered scope because a click
                                    // handler cannot suspend. It repeats the start-up effect's
                                    // steps, including clearing loading in finally.
                                    scope.launch {
                                        try {
                                            val resp = com.ralnevel.personeros.data.api.RetrofitInstance.api.getAuthMe()
                                            if (resp.isSuccessful && resp.body() != null) {
                                                val p = resp.body()!!
                                                // The fresh profile replaces the stored one, so
                                                // later refreshes and retries use its centre id.
                                                perfilPC.value = p
                                                val cId = p.id_centro_asignado ?: p.centro_asignado?.id_centro
                                                // If the refetched profile still has no centro id,
                                                // the status box says so again.
                                                if (cId != null) viewModel.loadSingleCentroById(cId)
                                                else errorPerfil.value = "No tiene centro asignado"
                                            } else {
                                                errorPerfil.value = "No se pudo cargar su centro asignado"
                                            }
                                        } catch (e: Exception) {
                                            // Here an exception with no message shows the shorter
                                            // fallback "Error".
                                            errorPerfil.value = e.message ?: "Error"
                                        } finally {
                                            cargandoPerfil.value = false
                                        }
                                    }
                                }
                            }) {
                                Text("Reintentar")
                            }
                        }
                    }
                }
            }

            // Exactly one of four views is drawn, checked in this order: loading spinner, error
            // with retry, empty message, then the centre list.
            if (uiState.isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = primaryCleanBlue)
                }
            } else if (uiState.errorMessage != null && !uiState.showDesasignarMotivoDialog) {
                // The full-screen error is skipped while the desasignación reason dialog is open,
                // so the empty message or the list stays behind the dialog instead.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(60.dp), tint = Color(0xFFFFA726))
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(uiState.errorMessage!!, style = MaterialTheme.typography.bodyMedium)
                        Spacer(modifier = Modifier.height(10.dp))
                        // Retry reloads the same way the refresh button does for the same role.
                        Button(onClick = {
                            if (esPersoneroCentro) {
                                val centroId = perfilPC.value?.id_centro_asignado ?: perfilPC.value?.centro_asignado?.id_centro
                                // If the profile has no centro id, the profile's status box says
                                // so; this role never loads the filtered list.
                                if (centroId != null) viewModel.loadSingleCentroById(centroId)
                                else errorPerfil.value = "No tiene centro asignado"
                            } else {
                                viewModel.loadCentros(filtroProvActual, filtroDistActual)
                            }
                        }) {
                            Text("Reintentar")
                        }
                    }
                }
            } else if (uiState.filteredCentros.isEmpty()) {
                // For PERSONERO_CENTRO, when the profile failed and filteredCentros is empty, this
                // message appears below the profile status box.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            imageVector = Icons.Default.LocationOff,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            tint = warningCleanBlue
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "No hay centros de votación",
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }
            } else {
                // Lista de tarjetas de centros
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    content = PersoneroCentroScreenLazyContent(uiStateHolder, esPersoneroCentro, viewModel, context)
                )
            }
        }

    }
}

/**
 * Draws one centre: a header with icon, name, code and location; the personero chip or an assign
 * button; an assignment count with percentage and progress bar; and, when expanded, its mesas. The
 * only state it holds is the chip menu flag. Expansion, the mesa list and the ids being removed
 * all come from the caller, and every action goes back through the callbacks. A null mesas means
 * not loaded yet, while an empty list is shown as "Sin mesas registradas".
 */
@Composable
fun CentroCard(
    centro: CentroVotacion,
    mesas: List<Mesa>?,
    cargandoMesas: Boolean = false,
    errorMesas: String? = null,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onAsignarMesa: (Mesa) -> Unit,
    onAsignarCentro: () -> Unit,
    onDesasignarMesa: (Int) -> Unit,
    onDesasignarCentro: () -> Unit,
    onReemplazarCentro: () -> Unit,
    isDesasignando: Int?,
    isDesasignandoCentro: Int?,
    esPersoneroCentro: Boolean = false,
    onCall: (String) -> Unit,
    onWhatsApp: (String) -> Unit
) {
    // Share of the centre's tables that already have a personero, in percent
    val pct = if (centro.totalMesas > 0) {
        // Float division keeps the fraction, so 3 of 8 gives 37.5. The zero check keeps pct at 0
        // instead of an infinite or NaN value when the centre reports no mesas.
        centro.personerosAsignados.toFloat() / centro.totalMesas * 100f
    } else {
        0f
    }
    // Decides the avatar colour and whether the personero chip or the assign button appears.
    val tienePersoneroCentro = centro.tienePersonero
    // The menu flag belongs to this card and resets when the card leaves composition.
    var showCentroDropdown by remember { mutableStateOf(false) }
    // True only when the id being removed equals this card's id_centro, so a null id matches no
    // card. For example, an isDesasignandoCentro of 7 disables the remove item and shows the
    // spinner only on centre 7.
    val centroEstaDesasignando = isDesasignandoCentro == centro.id_centro

    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Green tint when the centre already has a personero de centro, blue otherwise.
                Surface(
                    modifier = Modifier.size(54.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = if (tienePersoneroCentro) Color(0xFF2E7D32).copy(alpha = 0.15f)
                    else primaryCleanBlue.copy(alpha = 0.15f)
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector = Icons.Default.HowToVote,
                            contentDescription = null,
                            tint = if (tienePersoneroCentro) Color(0xFF2E7D32) else primaryCleanBlue
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = centro.nombre_local,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = "C\u00f3digo: ${centro.codigo_local}",
                        color = Color(0xFF546E7A),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        text = "${centro.provincia} \u00b7 ${centro.distrito}",
                        style = MaterialTheme.typography.bodySmall
                    )
                    if (tienePersoneroCentro) {
                        Spacer(Modifier.height(6.dp))
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // PERSONERO_CENTRO gets a chip with no menu. Other roles get the same
                            // chip with a dropdown arrow that opens the replace and remove
                            // actions.
                            if (esPersoneroCentro) {
                                AssistChip(
                                    onClick = EmptyClick,
                                    label = {
                                        Text(
                                            text = centro.personeroCentroNombre ?: "Personero de centro",
                                            style = MaterialTheme.typography.labelMedium
                                        )
                                    },
                                    leadingIcon = {
                                        Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp))
                                    },
                                    colors = AssistChipDefaults.assistChipColors(
                                        containerColor = Color(0xFFC8E6C9),
                                        labelColor = Color(0xFF1B5E20),
                                        leadingIconContentColor = Color(0xFF2E7D32)
                                    ),
                                    border = AssistChipDefaults.assistChipBorder(enabled = true, borderColor = Color(0xFF81C784))
                                )
                            } else {
                                // The weight gives this box the free width of the row.
                                // wrapContentSize places the chip at its top start, and the
                                // DropdownMenu anchors to this box.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .wrapContentSize(Alignment.TopStart)
                                ) {
                                    AssistChip(
                                        onClick = { showCentroDropdown = true },
                                        label = {
                                            Text(
                                                text = centro.personeroCentroNombre ?: "Personero de centro",
                                                style = MaterialTheme.typography.labelMedium
                                            )
                                        },
                                        leadingIcon = {
                                            Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp))
                                        },
                                        trailingIcon = {
                                            Icon(Icons.Default.ArrowDropDown, contentDescription = null, modifier = Modifier.size(16.dp))
                                        },
                                        colors = AssistChipDefaults.assistChipColors(
                                            containerColor = Color(0xFFC8E6C9),
                                            labelColor = Color(0xFF1B5E20),
                                            leadingIconContentColor = Color(0xFF2E7D32),
                                            trailingIconContentColor = Color(0xFF2E7D32)
                                        ),
                                        border = AssistChipDefaults.assistChipBorder(enabled = true, borderColor = Color(0xFF81C784))
                                    )
                                    // Each item closes the menu before running its callback.
                                    DropdownMenu(
                                        expanded = showCentroDropdown,
                                        onDismissRequest = { showCentroDropdown = false }
                                    ) {
                                        DropdownMenuItem(
                                            text = { Text("Reemplazar personero de centro") },
                                            onClick = {
                                                showCentroDropdown = false
                                                onReemplazarCentro()
                                            },
                                            leadingIcon = { Icon(Icons.Default.SwapHoriz, contentDescription = null, tint = primaryCleanBlue) }
                                        )
                                        // While this centre is being removed, the item reads
                                        // "Desasignando...", is disabled, and its click is ignored
                                        // as well, so a second removal cannot be started from
                                        // here.
                                        DropdownMenuItem(
                                            text = { Text(if (centroEstaDesasignando) "Desasignando..." else "Quitar personero de centro") },
                                            onClick = {
                                                if (!centroEstaDesasignando) {
                                                    showCentroDropdown = false
                                                    onDesasignarCentro()
                                                }
                                            },
                                            leadingIcon = { Icon(Icons.Default.PersonRemove, contentDescription = null, tint = errorCleanBlue) },
                                            enabled = !centroEstaDesasignando
                                        )
                                    }
                                }
                                // A small spinner sits beside the chip while the removal runs.
                                if (centroEstaDesasignando) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(18.dp),
                                        color = errorCleanBlue,
                                        strokeWidth = 2.dp
                                    )
                                }
                            }
                        }
                    }
                }
                // The card does not store expansion. It only asks the caller to toggle it and
                // shows the icon for the isExpanded value it receives.
                IconButton(onClick = onToggleExpand) { CentroCardExpandIcon(isExpanded) }
            }

            // Only roles other than PERSONERO_CENTRO see this button, and only for a centre
            // without a personero de centro.
            if (!tienePersoneroCentro && !esPersoneroCentro) {
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = onAsignarCentro,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE65100)),
                    contentPadding = PaddingValues(vertical = 10.dp)
                ) {
                    Icon(Icons.Default.PersonAdd, contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text("Asignar personero de centro", fontWeight = FontWeight.SemiBold)
                }
            }

            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Reads like "5/8 mesas (Libres: 3)", with all three numbers taken straight from
                // the centre.
                Text(
                    text = "${centro.mesasAsignadas}/${centro.totalMesas} mesas (Libres: ${centro.mesasLibres})",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(Modifier.width(8.dp))
                // String.format uses the device's default locale, so 37.5 may show as "37,5%"
                // under a Spanish locale. A value of 80 or more turns the text green.
                Text(
                    text = String.format("%.1f", pct) + "%",
                    color = if (pct >= 80f) successCleanBlue else primaryCleanBlue,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge
                )
            }
            Spacer(Modifier.height(6.dp))
            // The progress bar is a tinted track with an inner bar whose width is pct divided by
            // 100; for example, 37.5 fills 0.375 of the track. minOf caps the bar at the full
            // width.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .background(primaryCleanBlue.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(minOf(pct / 100f, 1f))
                        .height(8.dp)
                        .background(if (pct >= 80f) successCleanBlue else primaryCleanBlue, RoundedCornerShape(4.dp))
                )
            }

            // The expanded section shows one of six mesa states, checked in order, so the error
            // panel appears only while no load is running.
            if (isExpanded) {
                Spacer(Modifier.height(14.dp))
                Divider()
                Spacer(Modifier.height(10.dp))
                Text(
                    text = "Mesas del Centro",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(Modifier.height(8.dp))

                // First load with nothing to show yet: only the spinner and text.
                if (cargandoMesas && mesas == null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = primaryCleanBlue,
                            strokeWidth = 2.dp
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Cargando mesas...", style = MaterialTheme.typography.bodyMedium)
                    }
                } else if (cargandoMesas && mesas != null) {
                    // Keep showing the current tables while they are being refreshed
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each mesa gets its own assign and remove handlers. Its spinner shows
                        // only when isDesasignando equals its id_mesa.
                        mesas.forEach { mesa ->
                            MesaRow(
                                mesa,
                                AsignarMesaAction(onAsignarMesa, mesa),
                                DesasignarMesaAction(onDesasignarMesa, mesa),
                                isDesasignando == mesa.id_mesa,
                                onCall,
                                onWhatsApp
                            )
                        }
                        // A small "Actualizando..." row under the kept list marks the refresh.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                color = primaryCleanBlue,
                                strokeWidth = 2.dp
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                text = "Actualizando...",
                                color = Color(0xFF546E7A),
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                } else if (errorMesas != null) {
                    // The error panel is drawn by CentroCardErrorMesas with the caller's message.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFFFEBEE),
                        content = { CentroCardErrorMesas(errorMesas) }
                    )
                } else if (mesas == null) {
                    // Not loading, no error and no list yet: the same spinner as a first load.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = primaryCleanBlue,
                            strokeWidth = 2.dp
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Cargando mesas...", style = MaterialTheme.typography.bodyMedium)
                    }
                } else if (mesas.isEmpty()) {
                    val totalMesas = centro.totalMesas.takeIf { it > 0 }
                    // A centre reporting 5 mesas gives "El centro reporta 5 mesas pero no se han
                    // cargado.". A total of 0 becomes null through takeIf and gives the generic
                    // text.
                    val subMsg = when {
                        totalMesas != null && cargandoMesas -> "Actualizando datos..."
                        totalMesas != null && totalMesas > 0 -> "El centro reporta $totalMesas mesas pero no se han cargado."
                        else -> "Este centro de votaci\u00f3n no tiene mesas de votaci\u00f3n cargadas."
                    }
                    Text(
                        text = "Sin mesas registradas",
                        color = Color(0xFF78909C),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(3.dp))
                    Text(
                        text = subMsg,
                        color = Color(0xFF90A4AE),
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    // Loaded, non-empty list: one MesaRow per mesa, spaced 8dp apart.
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        mesas.forEach { mesa ->
                            MesaRow(
                                mesa,
                                AsignarMesaAction(onAsignarMesa, mesa),
                                DesasignarMesaAction(onDesasignarMesa, mesa),
                                isDesasignando == mesa.id_mesa,
                                onCall,
                                onWhatsApp
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Body of the personero panel of a MesaRow: avatar, name, call and WhatsApp, and the menu that
 * removes the mesa's personero.
 */
private fun mesaRowDetailsContent(
    personeroMini: PersoneroMini?,
    isDesasignando: Boolean,
    onDesasignar: () -> Unit,
    mesa: Mesa,
    nombrePersonero: String?,
    onCall: (String) -> Unit,
    onWhatsApp: (String) -> Unit
): @Composable (() -> Unit) = {
    val expanded = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The menu flag expanded is remembered where the Surface runs this lambda, so it lasts
        // while this panel stays in composition and resets when the panel leaves.
        Surface(
            modifier = Modifier.size(30.dp),
            shape = RoundedCornerShape(6.dp),
            color = successCleanBlue.copy(alpha = 0.2f)
        ) {
            Box(contentAlignment = Alignment.Center) {
                // The avatar shows the first two letters of the name in upper case. For
                // example, "maria" becomes "MA". It falls back to "P" when there is no
                // personero name.
                Text(
                    text = nombrePersonero?.take(2)?.uppercase() ?: "P",
                    color = successCleanBlue,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            // The name is followed by "(P)"; with no name the label reads "Personero (P)".
            Text(text = "${nombrePersonero ?: "Personero"} (P)", fontWeight = FontWeight.SemiBold)
        }
        // Call and WhatsApp do nothing when the table has no personero or that
        // personero has no telefono1.
        IconButton(onClick = { personeroMini?.telefono1?.let(onCall) }) {
            Icon(Icons.Default.Call, contentDescription = "Llamar")
        }
        IconButton(onClick = { personeroMini?.telefono1?.let(onWhatsApp) }) {
            Icon(Icons.Default.Chat, contentDescription = "WhatsApp")
        }
        
        // The tonal button toggles the menu, and this box anchors both the menu and the removal
        // spinner at its top end.
        Box(modifier = Modifier.wrapContentSize(Alignment.TopEnd)) {
            FilledTonalButton(
                onClick = { expanded.value = !expanded.value },
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.filledTonalButtonColors(containerColor = primaryCleanBlue.copy(alpha = 0.15f), contentColor = primaryCleanBlue),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
            ) {
                Text(text = "Estado Modificado", style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.width(2.dp))
                Icon(Icons.Default.ArrowDropDown, contentDescription = null, modifier = Modifier.size(15.dp))
            }
            
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                // While the removal runs, the item reads "Desasignando...", is disabled, and its
                // click is guarded as well, so a second removal is not started from here.
                DropdownMenuItem(
                    text = { Text(if (isDesasignando) "Desasignando..." else "Quitar mesa") },
                    onClick = {
                        if (!isDesasignando) {
                            expanded.value = false
                            onDesasignar()
                        }
                    },
                    leadingIcon = { Icon(Icons.Default.DeleteOutline, contentDescription = null, tint = errorCleanBlue) },
                    enabled = !isDesasignando
                )
            }
            
            // The spinner is drawn over the top end of the button while the removal is in
            // progress.
            if (isDesasignando) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(14.dp)
                        .align(Alignment.TopEnd),
                    color = errorCleanBlue,
                    strokeWidth = 2.dp
                )
            }
        }
    }
}

// Tarjeta de una mesa: estado de asignación, ubicación, personero actual y botón para asignar.
@Composable
private fun MesaRow(
    mesa: Mesa,
    onAsignar: () -> Unit,
    onDesasignar: () -> Unit,
    isDesasignando: Boolean,
    onCall: (String) -> Unit,
    onWhatsApp: (String) -> Unit
) {
    // La mesa cuenta como asignada si tiene el flag activo o su estado es OCUPADA
    val asignada = mesa.asignada || mesa.estado.uppercase() == "OCUPADA"
    // The name and the personero object are separate fields, and either one alone is enough to
    // show the personero panel below.
    val nombrePersonero = mesa.personeroNombre
    val personeroMini = mesa.personero
    // Light blue background for an assigned mesa, light green for a free one.
    val cardBg = if (asignada) Color(0xFFE3F2FD) else Color(0xFFE8F5E9)
    // Blank provincia or distrito parts are dropped. For example, provincia "P" with a blank
    // distrito gives "✋ Asignada · P". With both blank, the text falls back to the
    // active-personero wording.
    val textoEstado = if (asignada) {
        val ubicacionAsignada = listOfNotNull(
            mesa.provincia?.takeIf { it.isNotBlank() },
            mesa.distrito?.takeIf { it.isNotBlank() }
        ).joinToString(" · ")
        if (ubicacionAsignada.isNotBlank()) "✋ Asignada · $ubicacionAsignada" else "✋ Asignada · Personero de mesa activo"
    } else {
        // A free mesa follows the same location rule, giving for example "🆓 Libre · P · D · sin
        // asignar", or the no-personero wording when both parts are blank.
        val ubicaLibre = listOfNotNull(
            mesa.provincia?.takeIf { it.isNotBlank() },
            mesa.distrito?.takeIf { it.isNotBlank() }
        ).joinToString(" · ")
        if (ubicaLibre.isNotBlank()) "🆓 Libre · $ubicaLibre · sin asignar" else "🆓 Libre · sin personero asignado"
    }
    // Only assigned mesas get a 1dp shadow.
    Surface(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = cardBg,
        shadowElevation = if (asignada) 1.dp else 0.dp
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The avatar's colour and icon follow asignada through mesaRowAvatarContent.
                Surface(
                    modifier = Modifier.size(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = if (asignada) Color(0xFF1565C0).copy(alpha = 0.18f) else successCleanBlue.copy(alpha = 0.25f),
                    content = mesaRowAvatarContent(asignada)
                )
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The title uses nombreCompleto exactly as the model gives it.
                        Text("Mesa ${mesa.nombreCompleto}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.width(6.dp))
                        // badge pulido
                        AssistChip(
                            onClick = mesaRowChipClick,
                            label = mesaRowChipLabel(asignada),
                            colors = AssistChipDefaults.assistChipColors(
                                containerColor = if (asignada) Color(0xFFBBDEFB) else Color(0xFFC8E6C9),
                                labelColor = if (asignada) Color(0xFF0D47A1) else Color(0xFF1B5E20)
                            ),
                            border = null
                        )
                    }
                    Spacer(Modifier.height(2.dp))
                    Text(
                        textoEstado,
                        color = if (asignada) Color(0xFF1565C0) else Color(0xFF2E7D32),
                        style = MaterialTheme.typography.bodySmall
                    )

                    // The panel holds the call, WhatsApp and remove actions. It also appears on a
                    // mesa counted as free if that mesa carries a personero object or a non-blank
                    // name.
                    if (!nombrePersonero.isNullOrBlank() || personeroMini != null) {
                        Spacer(Modifier.height(6.dp))
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = Color.White.copy(alpha = 0.9f),
                            content = mesaRowDetailsContent(personeroMini, isDesasignando, onDesasignar, mesa, nombrePersonero, onCall, onWhatsApp)
                        )
                    }
                }
            }
            // Only free mesas get the assign button; assigned ones are changed through the panel's
            // remove action.
            if (!asignada) {
                Spacer(Modifier.height(10.dp))
                Button(
                    onClick = onAsignar,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    contentPadding = PaddingValues(vertical = 10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = successCleanBlue
                    )
                ) {
                    Text("Asignar personero", style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}

/**
 * Builds the avatar content for MesaRow: a blue CheckCircle for an assigned mesa and a green
 * SwapHoriz for a free one, each 26dp and centred.
 */
@Composable
private fun mesaRowAvatarContent(asignada: Boolean): @Composable (() -> Unit) = {
        Box(contentAlignment = Alignment.Center) {
            Icon(if (asignada) Icons.Filled.CheckCircle else Icons.Filled.SwapHoriz, contentDescription = null, tint = if (asignada) Color(0xFF1565C0) else successCleanBlue, modifier = Modifier.size(26.dp))
        }
    }

/**
 * AssistChip requires an onClick, so the badge gets this shared empty lambda and taps on it do
 * nothing.
 */
private val mesaRowChipClick: () -> Unit = {}

/**
 * Label of the state badge, in step with the status text under it.
 */
private fun mesaRowChipLabel(asignada: Boolean): @Composable (() -> Unit) = {
    Text(if (asignada) "Asignada" else "Libre", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall)
}

// Asks for a reason (at least 3 characters) before a personero is unassigned from a center or a table.
@Composable
private fun DesasignarMotivoDialog(
    motivo: String,
    onMotivoChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    tipo: String
) {
    // The match is exact and case-sensitive, so any value other than "CENTRO", such as the "MESA"
    // default, gives the mesa title.
    val titulo = if (tipo == "CENTRO") "Desasignar Personero de Centro" else "Desasignar Personero de Mesa"
    // Spaces at the ends do not count: " ab " trims to "ab", which has length 2 and is invalid,
    // while "abc" is valid.
    val motivoValido = motivo.trim().length >= 3

    // Turning off the platform width lets the dialog grow wider, and the 24dp padding keeps it off
    // the screen edges. A dismiss request calls onDismiss, the same as Cancelar.
    AlertDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
        modifier = Modifier.padding(24.dp),
        shape = RoundedCornerShape(16.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        title = { Text(titulo, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) },
        text = {
            Column {
                Text(
                    "Ingrese el motivo de la desasignación (mínimo 3 caracteres):",
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The error state appears only after something non-blank is typed. An empty or
                // spaces-only field shows no error, but the Desasignar button stays disabled.
                OutlinedTextField(
                    value = motivo,
                    onValueChange = onMotivoChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Motivo de desasignación *") },
                    placeholder = { Text("Ej: Reasignación por disponibilidad de personero") },
                    shape = RoundedCornerShape(10.dp),
                    isError = motivo.isNotBlank() && !motivoValido,
                    minLines = 3,
                    maxLines = 5
                )
                // Uses the same condition as isError, so the hint and the red outline appear
                // together.
                if (motivo.isNotBlank() && !motivoValido) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        "El motivo debe tener al menos 3 caracteres",
                        color = errorCleanBlue,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onConfirm,
                enabled = motivoValido,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = errorCleanBlue)
            ) { Text("Desasignar") }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, shape = RoundedCornerShape(10.dp)) { Text("Cancelar") }
        }
    )
}

// Quick DNI registration dialog. It reads the view model state, works out the name,
// address and location shown for the person, and renders the form card inside the dialog.
@Composable
private fun FabRegistroRapidoDniModal(
    viewModel: PersoneroCentroVM,
    esPersoneroCentro: Boolean,
    centroDefaultUnico: CentroVotacion? = null,
    onDismiss: () -> Unit,
) {
    // The dialog collects the state itself and passes the holder down, so the form can read live
    // values and not only the values derived here.
    val uiHolder = viewModel.uiState.collectAsState()
    val ui by uiHolder
    // A centre chosen inside the dialog takes priority over the default passed in.
    val centro = ui.fabDniCentro ?: centroDefaultUnico
    val mesa = ui.fabDniMesa
    // Mesas are looked up in mesasPorCentro by the centre's id. No centre, or no entry for it,
    // gives an empty list.
    val mesasCentro = centro?.let { ui.mesasPorCentro[it.id_centro] } ?: emptyList()
    // True only when reniecUsado is set and reniecResult has a non-blank nombre, apellidos or
    // num_mesa. The "== true" turns a null result into false.
    val onpeDatosCargados =
        ui.reniecUsado && ui.reniecResult?.let {
            !it.nombre.isNullOrBlank() || !it.apellidos.isNullOrBlank() || !it.num_mesa.isNullOrBlank()
        } == true
    // Names and address prefer the persona from dniLookupResult, then fall back to reniecResult.
    val lookup = ui.dniLookupResult
    val personaPreview = lookup?.persona
    // reniecOk needs both reniecUsado and an ok value of true.
    val ok = ui.reniecUsado && ui.reniecResult?.ok == true
    val ren = ui.reniecResult
    // The lookup order is persona nombre, then reniecResult nombre, then first_name. A missing
    // first_name joins to "", which ifBlank turns back into null, so the chain ends at "". A
    // non-null but blank earlier value is kept and trims to "".
    val nombresOnpe =
        (personaPreview?.nombre ?: ren?.nombre ?: listOfNotNull(ren?.first_name).joinToString(" ").ifBlank { null } ?: "").trim()
    // Apellidos follow the same order, with paternal_last_name and maternal_last_name joined by a
    // space as the last source. For example, only a maternal name "Z" gives "Z".
    val apellidosOnpe =
        (personaPreview?.apellidos ?: ren?.apellidos ?: listOfNotNull(ren?.paternal_last_name, ren?.maternal_last_name).joinToString(" ").ifBlank { null }
            ?: "").trim()
    // The address has no fallback beyond an empty string.
    val direccionOnpe = (personaPreview?.direccion ?: ren?.direccion ?: "").trim()
    // Location prefers reniecResult's values, then the chosen centre's, then an empty string.
    val provinciaOnpe = (ren?.provincia ?: centro?.provincia ?: "").trim()
    val distritoOnpe = (ren?.distrito ?: centro?.distrito ?: "").trim()
    // The form section appears only when its flag is set and both a centre and a mesa are chosen.
    val mostrarForm = ui.showSeccionFormularioFab && centro != null && mesa != null

    // Runs once each time the dialog enters composition. The flow is cleared first; then, if a
    // default centre exists and no centre was chosen in the state read at that moment, the default
    // is selected.
    LaunchedEffect(Unit) {
        viewModel.limpiarAsignacionFlujo()
        if (centroDefaultUnico != null && ui.fabDniCentro == null) {
            viewModel.seleccionarFabCentro(centroDefaultUnico)
        }
    }

    // Turning off the platform width lets the card span the screen, less its 16dp padding.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        ElevatedCard(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(18.dp),
        ) {
            // All derived values go into FabRegistroRapidoDniModalContent, whose Content is called
            // with the card's ColumnScope.
            FabRegistroRapidoDniModalContent(
                onpeDatosCargados = onpeDatosCargados,
                personaPreview = personaPreview,
                reniecOk = ok,
                ren = ren,
                nombresOnpe = nombresOnpe,
                apellidosOnpe = apellidosOnpe,
                fabCentro = centro,
                fabMesa = mesa,
                esPersoneroCentro = esPersoneroCentro,
                mostrarSeccionFormulario = mostrarForm,
                state = uiHolder,
                vm = viewModel,
                direccionOnpe = direccionOnpe,
                mesasDeCentro = mesasCentro,
                onDismiss = onDismiss,
                provinciaOnpe = provinciaOnpe,
                distritoOnpe = distritoOnpe,
            ).Content(this)
        }
    }
}

/**
 * Body of the success dialog: the summary the view model wrote for the last assignment.
 */
@Composable
fun AsignacionExitosaTexto(uiState: PersoneroCentroUiState) {
    // A null summary shows the generic "Asignación registrada".
    Text(uiState.asignacionExitosaResumen ?: "Asignación registrada")
}

/**
 * Footer after the last centro card, so the floating button does not cover it.
 */
@Composable
fun PersoneroCentroListFooter() {
    Spacer(modifier = Modifier.height(80.dp))
}
