package com.ralnevel.personeros.ui.screens

import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralnevel.personeros.data.room.ActaEscrutinioEntity
import com.ralnevel.personeros.data.room.UploadState
import com.ralnevel.personeros.ui.viewmodels.ActasBandejaFiltro
import com.ralnevel.personeros.ui.viewmodels.ActasBandejaVM

/** The local acta queue (outbox): filter, Wi-Fi-only switch, sync now and retry of one acta. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActasBandejaScreen(
    onBack: () -> Unit,
    vm: ActasBandejaVM = viewModel()
) {
    val st by vm.ui.collectAsState()
    val ctx = LocalContext.current

    // Each message is shown once, then consumed.
    LaunchedEffect(st.toastear) {
        st.toastear?.let {
            Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show()
            vm.consumirToast()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Bandeja de actas", fontWeight = FontWeight.Bold) },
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
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Subir solo con Wi-Fi", modifier = Modifier.weight(1f))
                Switch(checked = st.wifiOnly, onCheckedChange = { vm.setWifiOnly(it) })
            }
            Button(
                onClick = { vm.sincronizarAhora() },
                enabled = !st.sincronizando,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
            ) { Text(if (st.sincronizando) "Sincronizando…" else "Sincronizar ahora") }

            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                ActasBandejaFiltro.values().forEach { f ->
                    FilterChip(
                        selected = st.filtro == f,
                        onClick = { vm.cambiarFiltro(f) },
                        label = { Text(f.name.lowercase().replaceFirstChar { it.uppercase() }) }
                    )
                }
            }

            val filtradas = st.itemsFiltrados
            if (filtradas.isEmpty()) {
                Text(
                    "No hay actas en la bandeja",
                    modifier = Modifier.padding(top = 24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(filtradas, key = { it.id_local }) { acta ->
                        BandejaActaRow(acta) { vm.reintentarItem(acta.id_local) }
                    }
                }
            }
        }
    }
}

@Composable
private fun BandejaActaRow(acta: ActaEscrutinioEntity, onReintentar: () -> Unit) {
    ElevatedCard(shape = RoundedCornerShape(14.dp), modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            PrevisualizarImagenLocal(acta.image_local_path, Modifier.size(56.dp))
            Column(Modifier.weight(1f)) {
                Text("Mesa N° ${acta.mesa_numero} · ${etiquetaTipoActa(acta.tipo_acta)}", fontWeight = FontWeight.SemiBold)
                val estado = when (acta.upload_state) {
                    UploadState.PENDIENTE -> "Pendiente"
                    UploadState.SUBIENDO -> "Subiendo ${acta.upload_progress}%"
                    UploadState.ENVIADO -> "Enviado"
                    UploadState.FALLO -> "Falló"
                }
                Text(
                    "$estado · ${formatoHora(acta.created_at)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                if (acta.upload_state == UploadState.SUBIENDO) {
                    LinearProgressIndicator(
                        progress = { acta.upload_progress / 100f },
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                    )
                }
                acta.last_error?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
            }
            if (acta.upload_state == UploadState.FALLO) {
                OutlinedButton(onClick = onReintentar) { Text("Reintentar") }
            }
        }
    }
}
