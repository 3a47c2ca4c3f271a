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
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM
import kotlinx.coroutines.launch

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
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The role match ignores case, and a null role is never PERSONERO_CENTRO.
    val esPersoneroCentro = rolUsuario?.uppercase() == "PERSONERO_CENTRO"

    // Perfil del personero del centro (tiene id_centro_asignado)
    val perfilPC = remember { mutableStateOf<com.ralnevel.personeros.data.models.PerfilUsuarioCompletoResponse?>(null) }
    // This starts true only for PERSONERO_CENTRO, so the "Cargando centro asignado..." row shows
    // from the first frame until the profile request ends. Other roles never see it.
    val cargandoPerfil = remember { mutableStateOf(esPersoneroCentro) }
    val errorPerfil = remember { mutableStateOf<String?>(null) }

    // Filtros actuales del estado, para observar cambios reactivos
    val filtroProvActual = uiState.provinciaFilter
    val filtroDistActual = uiState.distritoFilter

    // Cargar perfil solo para PERSONERO_CENTRO
    LaunchedEffect(Unit) {
        // This runs once when the screen enters composition, and only for PERSONERO_CENTRO. That
        // role's list comes from its own assigned centro, never from the province and district
        // filters.
        if (esPersoneroCentro) {
            try {
                val resp = com.ralnevel.personeros.data.api.RetrofitInstance.api.getAuthMe()
                if (resp.isSuccessful && resp.body() != null) {
                    val perfil = resp.body()!!
                    perfilPC.value = perfil
                    // The centro id comes from id_centro_asignado, falling back to the nested
                    // centro_asignado.id_centro. The same chain is repeated wherever the screen
                    // reloads the centro.
                    val centroIdPersonero = perfil.id_centro_asignado ?: perfil.centro_asignado?.id_centro
                    if (centroIdPersonero != null) {
                        viewModel.loadSingleCentroById(centroIdPersonero)
                    } else {
                        errorPerfil.value = "No tiene centro asignado"
                    }
                } else {
                    errorPerfil.value = "No se pudo cargar su centro asignado"
                }
            } catch (e: Exception) {
                errorPerfil.value = e.message ?: "Error al cargar perfil"
            } finally {
                // Loading is cleared in every outcome, including exceptions. This lets the error
                // box and its retry button replace the spinner.
                cargandoPerfil.value = false
            }
        }
    }

    // Cargar centros al cambiar los filtros de provincia/distrito
    LaunchedEffect(filtroProvActual, filtroDistActual) {
        // PERSONERO_CENTRO is skipped here because its single centro is loaded by id in the effect
        // above.
        if (!esPersoneroCentro) {
            viewModel.loadCentros(filtroProvActual, filtroDistActual)
        }
    }

    // This is keyed on the flag itself, so it fires each time the flag turns true. Clearing it at
    // the end returns the key to false, which lets the next success trigger a reload again.
    LaunchedEffect(uiState.asignarSuccess) {
        if (uiState.asignarSuccess) {
            if (esPersoneroCentro) {
                val centroId = perfilPC.value?.id_centro_asignado ?: perfilPC.value?.centro_asignado?.id_centro
                if (centroId != null) {
                    // If the profile has not arrived yet, no centro id exists and this reload is
                    // skipped.
                    viewModel.loadSingleCentroById(centroId)
                }
            } else {
                viewModel.loadCentros(filtroProvActual, filtroDistActual)
            }
            viewModel.clearAsignarSuccess()
        }
    }

    // Copying into locals lets the null checks smart-cast, so the modal receives non-null values.
    // The modal opens only when the flag, the mesa and the centro are all present.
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
        FabRegistroRapidoDniModal(
            viewModel = viewModel,
            esPersoneroCentro = esPersoneroCentro,
            centroDefaultUnico = if (esPersoneroCentro) uiState.filteredCentros.firstOrNull() else null,
            onDismiss = { viewModel.cerrarFabRegistroRapido() }
        )
    }

    if (uiState.showAsignacionExitosa) {
        // onDismissRequest does nothing, so tapping outside or pressing back keeps the dialog
        // open. Only "Aceptar" closes it.
        AlertDialog(
            onDismissRequest = {},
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
                    ProvideTextStyle(MaterialTheme.typography.bodyMedium) {
                        AsignacionExitosaTexto(uiState = uiState)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = { viewModel.cerrarAsignacionExitosa() },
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
        // ONPE alert data takes priority, and the RENIEC result is used only when the alert data
        // is null.
        val data = uiState.alertaCargoOnpeData ?: uiState.reniecResult
        // The given name uses nombre unless it is blank, then first_name. The surname uses
        // apellidos unless it is blank, then the paternal and maternal surnames joined. Example:
        // nombre blank, first_name "N", apellidos null, paternal "P", maternal "M", dni "D" gives
        // "N P M (DNI D)". With no name at all the text is "Ciudadano".
        val nombreCiudadano = buildString {
            val nom = data?.nombre?.takeIf { it.isNotBlank() } ?: data?.first_name ?: ""
            val ape = data?.apellidos?.takeIf { it.isNotBlank() }
                ?: listOfNotNull(data?.paternal_last_name, data?.maternal_last_name).joinToString(" ")
            append(listOf(nom, ape).filter { it.isNotBlank() }.joinToString(" ").ifBlank { "Ciudadano" })
            // The DNI falls back to the one typed for lookup. When both are blank the DNI suffix
            // is omitted.
            val dni = data?.dni ?: uiState.dniLookup ?: ""
            if (dni.isNotBlank()) {
                append(" (DNI $dni)")
            }
        }
        // Values are trimmed first, so whitespace-only fields also show the placeholder.
        val cargoOnpe = data?.cargo_en_mesa?.trim()?.takeIf { it.isNotBlank() } ?: "NO ESPECIFICADO"
        val orden = data?.orden_miembro?.trim()?.takeIf { it.isNotBlank() } ?: "-"
        val tipoVoto = data?.tipo_voto?.trim()?.takeIf { it.isNotBlank() } ?: "-"
        // The alert field falls back to the ONPE-suggested centro only when it is null. A blank
        // alert value is dropped, not replaced. If both name and code end up absent the text is
        // "—".
        val localVot = listOfNotNull(
            (data?.nombre_local ?: uiState.onpeSugirioCentroNombre)?.takeIf { it.isNotBlank() },
            (data?.cod_local ?: uiState.onpeSugirioCentroCodLocal)?.takeIf { it.isNotBlank() }?.let { " (Cód. $it)" }
        ).joinToString(" ").ifBlank { "—" }

        // Like the success dialog, this ignores outside taps and back. The user must either
        // confirm the entry anyway or close it and keep the ONPE mesa.
        AlertDialog(
            onDismissRequest = {},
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
                        Text("Ciudadano:", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color(0xFF455A64))
                        Text(nombreCiudadano, fontSize = 15.sp, color = Color(0xFF212121))
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("Cargo en mesa (registro ONPE):", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color(0xFF455A64))
                        Text(cargoOnpe, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFFBF360C))
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("Orden miembro:", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color(0xFF455A64))
                        Text(orden, fontSize = 15.sp, color = Color(0xFF212121))
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("Tipo de voto:", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color(0xFF455A64))
                        Text(tipoVoto, fontSize = 15.sp, color = Color(0xFF212121))
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("Local de votación (ONPE):", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color(0xFF455A64))
                        Text(localVot, fontSize = 15.sp, color = Color(0xFF212121))
                        Spacer(modifier = Modifier.height(14.dp))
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
                    onClick = { viewModel.confirmarAlertaCargoOnpe() },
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
                    onClick = { viewModel.cerrarAlertaCargoOnpe() }
                ) {
                    Text("Aceptar mesa correcta asignada", fontWeight = FontWeight.Bold)
                }
            },
            containerColor = Color(0xFFFFFBF0),
            titleContentColor = Color(0xFFB45309)
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    // Titulo con provincia y distrito segun rol
                    if (esPersoneroCentro) {
                        // PERSONERO_CENTRO sees its assigned province and district names, while
                        // other roles see the navigation arguments. Each side falls back to its
                        // own placeholder.
                        Text(
                            text = "${asignadaProvinciaDisplay ?: "Provincia"} - ${asignadaDistritoDisplay ?: "Distrito"}",
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                            maxLines = 2
                        )
                    } else {
                        Text(
                            text = "${provincia ?: "-"} - ${distrito ?: "-"}",
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                            maxLines = 2
                        )
                    }
                },
                navigationIcon = {
                    if (!esPersoneroCentro) {
                        // Icono de navegacion (atras)
                        IconButton(onClick = onBack) {
                            // Only roles other than PERSONERO_CENTRO get a back arrow.
                            Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
                        }
                    }
                },
                actions = {
                    // Acciones del TopAppBar (refrescar + cerrar sesion)
                    if (!esPersoneroCentro) {
                        IconButton(onClick = { viewModel.loadCentros(filtroProvActual, filtroDistActual) }) {
                            Icon(Icons.Default.Refresh, contentDescription = "Refrescar", tint = Color.White)
                        }
                    } else {
                        // With no profile or no centro id, the id passed here is 0.
                        IconButton(onClick = { viewModel.loadSingleCentroById(perfilPC.value?.id_centro_asignado ?: perfilPC.value?.centro_asignado?.id_centro ?: 0) }) {
                            Icon(Icons.Default.Refresh, contentDescription = "Refrescar", tint = Color.White)
                        }
                    }

                    IconButton(onClick = onLogout) {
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
            // Other roles get the search field. For PERSONERO_CENTRO this slot shows the profile
            // spinner or error, and only while loading or after a failure.
            if (!esPersoneroCentro) {
                // Buscador (no mostrar para PERSONERO_CENTRO)
                Column(modifier = Modifier.padding(16.dp)) {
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
                            // In this branch loading is false, so the outer condition guarantees
                            // errorPerfil is non-null.
                            Text(errorPerfil.value!!, style = MaterialTheme.typography.bodyMedium)
                            Spacer(modifier = Modifier.height(8.dp))
                            // Retry reuses the centro id from an already fetched profile when it
                            // has one. Only without it does it request the profile again.
                            Button(onClick = {
                                cargandoPerfil.value = true
                                errorPerfil.value = null
                                // Intentar recargar directamente con el perfil ya obtenido (fallback)
                                val centroId = perfilPC.value?.id_centro_asignado ?: perfilPC.value?.centro_asignado?.id_centro
                                if (centroId != null) {
                                    viewModel.loadSingleCentroById(centroId)
                                    // Loading is cleared right after the call, not after the
                                    // centro arrives. The list area below shows the ViewModel's
                                    // own loading state.
                                    cargandoPerfil.value = false
                                } else {
                                    // The retry request runs in the composition's scope, so
                                    // leaving the screen cancels it.
                                    scope.launch {
                                        try {
                                            val resp = com.ralnevel.personeros.data.api.RetrofitInstance.api.getAuthMe()
                                            if (resp.isSuccessful && resp.body() != null) {
                                                val p = resp.body()!!
                                                perfilPC.value = p
                                                val cId = p.id_centro_asignado ?: p.centro_asignado?.id_centro
                                                // If the refetched profile still has no centro id,
                                                // no error is set and the status box simply
                                                // disappears.
                                                if (cId != null) viewModel.loadSingleCentroById(cId)
                                            } else {
                                                errorPerfil.value = "No se pudo cargar su centro asignado"
                                            }
                                        } catch (e: Exception) {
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

            // Priority is loading, then error, then empty, then the list.
            if (uiState.isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = primaryCleanBlue)
                }
            } else if (uiState.errorMessage != null && !uiState.showDesasignarMotivoDialog) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(60.dp), tint = Color(0xFFFFA726))
                        Spacer(modifier = Modifier.height(8.dp))
                        // This was checked non-null in the condition just above.
                        Text(uiState.errorMessage!!, style = MaterialTheme.typography.bodyMedium)
                        Spacer(modifier = Modifier.height(10.dp))
                        Button(onClick = {
                            if (esPersoneroCentro) {
                                val centroId = perfilPC.value?.id_centro_asignado ?: perfilPC.value?.centro_asignado?.id_centro
                                // If the profile has no centro id, this falls back to the filtered
                                // list load.
                                if (centroId != null) viewModel.loadSingleCentroById(centroId)
                                else viewModel.loadCentros(filtroProvActual, filtroDistActual)
                            } else {
                                viewModel.loadCentros(filtroProvActual, filtroDistActual)
                            }
                        }) {
                            Text("Reintentar")
                        }
                    }
                }
            } else if (uiState.filteredCentros.isEmpty()) {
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
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Lista de tarjetas de centros
                    items(uiState.filteredCentros) { centro ->
                        CentroCard(
                            centro = centro,
                            esPersoneroCentro = esPersoneroCentro,
                            viewModel = viewModel,
                            context = context
                        )
                    }
                }
            }
        }

    }
}
