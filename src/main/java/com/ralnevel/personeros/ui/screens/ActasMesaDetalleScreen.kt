package com.ralnevel.personeros.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralnevel.personeros.data.room.ActaEscrutinioEntity
import com.ralnevel.personeros.data.room.TipoActa
import com.ralnevel.personeros.data.room.UploadState
import com.ralnevel.personeros.ui.viewmodels.ActasMesaDetalleVM
import com.ralnevel.personeros.utils.ImageProcessor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The actas of one mesa: for each TipoActa the latest local photo and its upload state, capture
 * through the system camera, the local check, upload retry and delete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActasMesaDetalleScreen(
    centroId: Int,
    mesaNumero: String,
    mesaNombre: String?,
    centroNombre: String?,
    onBack: () -> Unit,
    onSelection: () -> Unit,
    permitirConfirmarValores: Boolean,
    vm: ActasMesaDetalleVM = viewModel()
) {
    val st by vm.ui.collectAsState()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var dialogEliminar by remember { mutableStateOf<ActasMesaDetalleDialogEliminarState?>(null) }
    var confirmarEliminar by remember { mutableStateOf<(() -> Unit)?>(null) }

    // The view model outlives this composition (a rotation, say); it already observes its mesa then.
    LaunchedEffect(centroId, mesaNumero) {
        if (vm.ui.value.centroId != centroId || vm.ui.value.mesaNumero != mesaNumero) vm.init(centroId, mesaNumero, mesaNombre, centroNombre)
    }
    LaunchedEffect(st.toastear) {
        st.toastear?.let {
            Toast.makeText(ctx, it, Toast.LENGTH_LONG).show()
            vm.consumirToast()
        }
    }

    val fotoUri = remember { uriFotoCamara(ctx, "acta.jpg") }
    // The photo is read off the main thread; what follows (navigation, toasts) runs on it.
    val camara = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (!ok) {
            vm.cancelarCaptura()
        } else {
            scope.launch(Dispatchers.Main) {
                val bytes = withContext(Dispatchers.IO) { ImageProcessor.uriToJpegBytes(ctx, fotoUri) }
                if (bytes == null) {
                    vm.cancelarCaptura()
                    Toast.makeText(ctx, "No se pudo leer la foto", Toast.LENGTH_LONG).show()
                } else {
                    vm.procesarJpegCapturado(bytes)
                }
            }
        }
    }
    // The backend is asked first, so an acta it already holds is not photographed again.
    val capturar: (TipoActa) -> Unit = { tipo ->
        scope.launch(Dispatchers.Main) {
            if (vm.prevalidarDuplicidadRemota(tipo)) {
                vm.iniciarCaptura(tipo)
                camara.launch(fotoUri)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Mesa N° $mesaNumero", fontWeight = FontWeight.Bold)
                        val subtitulo = centroNombre ?: mesaNombre
                        if (!subtitulo.isNullOrBlank()) {
                            Text(subtitulo, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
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
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            st.errorMensaje?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 12.dp))
            }
            TipoActa.values().forEach { tipo ->
                val acta = st.entidadesPorTipo[tipo]
                ActaTipoCard(
                    tipo = tipo,
                    acta = acta,
                    onCapturar = { capturar(tipo) },
                    onReintentar = { acta?.let { vm.reintentarUploadIndividual(it) } },
                    onEliminar = {
                        acta?.let { a ->
                            vm.eliminar(a) { confirmar ->
                                confirmarEliminar = confirmar
                                dialogEliminar = ActasMesaDetalleDialogEliminarState(
                                    tipo = tipo,
                                    entity = a,
                                    fechaSubida = formatoHora(a.uploaded_at ?: a.created_at),
                                    errorActa = a.last_error,
                                    mesaNumero = mesaNumero,
                                    centroNombre = centroNombre
                                )
                            }
                        }
                    }
                )
            }
        }
    }

    st.showValidationDialog?.let { (validacion, _) ->
        AlertDialog(
            onDismissRequest = { vm.cancelarCaptura() },
            title = { Text(validacion.motivo) },
            text = { Text(validacion.sugerencia) },
            confirmButton = {
                TextButton(onClick = {
                    vm.repetirCaptura()
                    camara.launch(fotoUri)
                }) { Text("Repetir foto") }
            },
            dismissButton = {
                TextButton(onClick = { vm.guardarConAvisoAunqueValidacionFallo() }) { Text("Guardar de todos modos") }
            }
        )
    }

    dialogEliminar?.let { d ->
        AlertDialog(
            onDismissRequest = { dialogEliminar = null },
            title = { Text("Eliminar acta") },
            text = {
                Text("Se eliminará del servidor el acta ${etiquetaTipoActa(d.tipo)} de la mesa N° ${d.mesaNumero}" +
                    "${d.centroNombre?.let { " ($it)" } ?: ""}, subida el ${d.fechaSubida}.")
            },
            confirmButton = {
                TextButton(onClick = {
                    dialogEliminar = null
                    confirmarEliminar?.invoke()
                }) { Text("Eliminar") }
            },
            dismissButton = { TextButton(onClick = { dialogEliminar = null }) { Text("Cancelar") } }
        )
    }
}

@Composable
private fun ActaTipoCard(
    tipo: TipoActa,
    acta: ActaEscrutinioEntity?,
    onCapturar: () -> Unit,
    onReintentar: () -> Unit,
    onEliminar: () -> Unit
) {
    ElevatedCard(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Acta ${etiquetaTipoActa(tipo)}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            if (acta == null) {
                Text("Sin foto", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                PrevisualizarImagenLocal(acta.image_local_path, Modifier.fillMaxWidth().height(180.dp))
                val estado = when (acta.upload_state) {
                    UploadState.PENDIENTE -> "Pendiente de envío"
                    UploadState.SUBIENDO -> "Subiendo ${acta.upload_progress}%"
                    UploadState.ENVIADO -> "Enviada"
                    UploadState.FALLO -> "Falló el envío"
                }
                Text("$estado · ${formatoHora(acta.created_at)}", style = MaterialTheme.typography.bodySmall)
                if (acta.upload_state == UploadState.SUBIENDO) {
                    LinearProgressIndicator(progress = { acta.upload_progress / 100f }, modifier = Modifier.fillMaxWidth())
                }
                acta.last_error?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onCapturar) { Text(if (acta == null) "Fotografiar" else "Volver a fotografiar") }
                if (acta?.upload_state == UploadState.FALLO) {
                    OutlinedButton(onClick = onReintentar) { Text("Reintentar") }
                }
                if (acta?.id_acta_remoto != null) {
                    OutlinedButton(onClick = onEliminar) { Text("Eliminar") }
                }
            }
        }
    }
}

internal fun etiquetaTipoActa(tipo: TipoActa?): String =
    if (tipo == TipoActa.REGIONAL) "Regional" else "Provincial - Distrital"

/**
 * A file of the app's own for the camera's photo, shared with the camera through the FileProvider
 * of the manifest.
 */
internal fun uriFotoCamara(ctx: Context, nombre: String): Uri {
    val dir = File(ctx.cacheDir, "camara").apply { mkdirs() }
    return FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", File(dir, nombre))
}
