package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM
import com.ralnevel.personeros.utils.Constants
import kotlinx.coroutines.launch
import kotlin.text.contains

/**
 * Form for registering a personero directly against one mesa. Every field is a MutableState owned
 * by the caller, so typed values outlive this composable, and clearing the form is the caller's
 * job. The opt-in covers the experimental TopAppBar and ExposedDropdownMenuBox APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RegistrarPersoneroDirectoModalContent(
    mesa: Mesa,
    state: State<PersoneroCentroUiState>,
    onDismiss: () -> Unit,
    dni: MutableState<String>,
    nombres: MutableState<String>,
    apellidos: MutableState<String>,
    correo: MutableState<String>,
    direccion: MutableState<String>,
    centro: com.ralnevel.personeros.data.models.CentroVotacion,
    formErr: MutableState<String?>,
    telefono: MutableState<String>,
    whatsapp: MutableState<String>,
    provincia: MutableState<String>,
    distrito: MutableState<String>,
    warningMesaCoincidencia: MutableState<String?>,
    viewModel: PersoneroCentroVM
) {
    Column {
        // The title switches to "Registrando..." while isRegistrandoYAsignando is set.
        TopAppBar(
            title = {
                Text(if (state.value.isRegistrandoYAsignando) "Registrando..." else "Mesa ${mesa.numero}")
            },
            navigationIcon = {
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = "Cerrar")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
        )
        // Scrolling keeps the lower fields and the action buttons reachable when the form is
        // taller than the screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            ElevatedCard(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.elevatedCardColors(containerColor = Color(0xFFE3F2FD))
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(centro.nombre, fontWeight = FontWeight.Bold)
                    Text("Mesa ${mesa.numero}")
                }
            }

            // The banner needs both the flag and a non-null result. A flag left set without data
            // shows nothing.
            if (state.value.reniecUsado && state.value.reniecResult != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFE8F5E9)
                ) {
                    Text(
                        "Datos precargados desde RENIEC",
                        modifier = Modifier.padding(12.dp),
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // onClick is a no-op, so the chip acts only as a label.
            AssistChip(
                onClick = {},
                label = { Text("Registro directo") },
                leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                colors = AssistChipDefaults.assistChipColors(containerColor = Color(0xFFF3E5F5))
            )

            // The DNI keeps digits only and at most 8 of them. Pasting "12.345.678-9" yields
            // "12345678".
            OutlinedTextField(
                value = dni.value,
                onValueChange = {
                    val clean = it.filter { char -> char.isDigit() }
                    val soloNumeros = clean.take(8)
                    dni.value = soloNumeros
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("DNI") },
                leadingIcon = { Icon(Icons.Default.AccountBox, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            OutlinedTextField(
                value = nombres.value,
                onValueChange = { nombres.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Nombres") },
                leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            OutlinedTextField(
                value = apellidos.value,
                onValueChange = { apellidos.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Apellidos") },
                leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // A view-model error takes precedence over the local form error. The message shown
            // below the form uses the same precedence.
            val errorMsg = state.value.registrarError ?: formErr.value
            // The phone field's error is inferred from the message text. Any message containing
            // "Teléfono" or "obligatorio", in any case, marks it, including a required-field
            // message about another field.
            val telefonoTieneError = errorMsg != null && (errorMsg.contains("Teléfono", ignoreCase = true) || (errorMsg.contains("obligatorio", ignoreCase = true)))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                OutlinedTextField(
                    value = telefono.value,
                    onValueChange = { telefono.value = it },
                    modifier = Modifier.weight(1f),
                    textStyle = MaterialTheme.typography.bodyLarge,
                    label = { Text("Teléfono") },
                    leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null) },
                    supportingText = if (telefonoTieneError) {
                        { Text("Teléfono obligatorio") }
                    } else null,
                    isError = telefonoTieneError,
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
                OutlinedTextField(
                    value = whatsapp.value,
                    onValueChange = { whatsapp.value = it },
                    modifier = Modifier.weight(1f),
                    textStyle = MaterialTheme.typography.bodyLarge,
                    label = { Text("WhatsApp") },
                    leadingIcon = { Icon(Icons.Default.Call, contentDescription = null) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
            }
            OutlinedTextField(
                value = correo.value,
                onValueChange = { correo.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Correo") },
                leadingIcon = { Icon(Icons.Default.Email, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                var provExp by remember { mutableStateOf(false) }
                // provExp is remembered inside this Row, so the menu's open state resets whenever
                // the Row leaves composition. Tapping the anchor toggles it.
                ExposedDropdownMenuBox(expanded = provExp, onExpandedChange = { provExp = !provExp }, modifier = Modifier.weight(1f)) {
                    // This field is read-only. A province can only be set through the menu items,
                    // so provincia always holds a map key or its prior value.
                    OutlinedTextField(
                        value = provincia.value,
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Provincia") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = provExp) },
                        singleLine = true,
                        modifier = Modifier.menuAnchor().fillMaxWidth()
                    )
                    ExposedDropdownMenu(expanded = provExp, onDismissRequest = { provExp = false }) {
                        // Province options are the keys of DISTRITOS_POR_PROVINCIA, shown in that
                        // map's iteration order.
                        Constants.DISTRITOS_POR_PROVINCIA.keys.forEach { opcion ->
                            DropdownMenuItem(
                                text = { Text(opcion) },
                                onClick = {
                                    provincia.value = opcion
                                    provExp = false
                                }
                            )
                        }
                    }
                }
                // The district list is recomputed from the current provincia on every
                // recomposition. A blank or unknown provincia gives an empty list, so the district
                // menu opens with no options.
                val distritos = com.ralnevel.personeros.utils.Constants.DISTRITOS_POR_PROVINCIA[provincia.value] ?: emptyList()
                var distExp by remember { mutableStateOf(false) }
                ExposedDropdownMenuBox(expanded = distExp, onExpandedChange = { distExp = !distExp }, modifier = Modifier.weight(1f)) {
                    // Like the province field, this is read-only and is set only from the
                    // distritos list.
                    OutlinedTextField(
                        value = distrito.value,
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Distrito") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = distExp) },
                        singleLine = true,
                        modifier = Modifier.menuAnchor().fillMaxWidth()
                    )
                    ExposedDropdownMenu(expanded = distExp, onDismissRequest = { distExp = false }) {
                        distritos.forEach { opcion ->
                            DropdownMenuItem(
                                text = { Text(opcion) },
                                onClick = {
                                    distrito.value = opcion
                                    distExp = false
                                }
                            )
                        }
                    }
                }
            }
            OutlinedTextField(
                value = direccion.value,
                onValueChange = { direccion.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Dirección") },
                leadingIcon = { Icon(Icons.Default.Home, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )

            // Mensajes
            val error = state.value.registrarError ?: formErr.value
            error?.let {
                Text(it, color = errorCleanBlue, style = MaterialTheme.typography.bodyMedium)
            }
            // The warning is independent of the error, so both can appear together.
            warningMesaCoincidencia.value?.let {
                Spacer(Modifier.height(2.dp))
                Text(
                    it,
                    color = Color(0xFFFFC107),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // Acciones
            Spacer(Modifier.height(4.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f).height(54.dp),
                    shape = RoundedCornerShape(14.dp)
                ) { Text("Cancelar") }
                // This scope is tied to the modal's composition, so a launched registration is
                // cancelled if the modal leaves composition. On the online path, blank WhatsApp,
                // correo, provincia, distrito and direccion are sent as null rather than "", while
                // DNI, names and telefono are sent as typed.
                val btnScope = rememberCoroutineScope()
                // The button is disabled while state reports isRegistrandoYAsignando, so repeated
                // taps cannot launch a second registration while that flag is set.
                Button(
                    onClick = {
                        btnScope.launch {
                            // Offline path: build a ReniecResponse locally from the form, falling
                            // back to the mesa's titular data, then assign, and return so the
                            // online registration below never runs. For example, blank nombres,
                            // apellidos "Quispe" and a null titularNombres give "TITULAR Quispe".
                            // If both names are blank and titularApellidos is null, "TITULAR " is
                            // trimmed to "TITULAR".
                            if (!state.value.isOnline) {
                                val reniec = com.ralnevel.personeros.data.models.ReniecResponse(
                                    dni = dni.value.ifBlank { null },
                                    nombreCompleto = "${nombres.value.ifBlank { mesa.titularNombres ?: "TITULAR" }} ${apellidos.value.ifBlank { mesa.titularApellidos ?: "" }}".trim(),
                                    direccion = direccion.value.ifBlank { mesa.titularDomicilio ?: centro.nombre },
                                    centroVotacion = mesa.centroVotacion
                                )
                                // The DNI falls back to mesa.titularDNI and then to an empty
                                // string, so this call never receives null.
                                viewModel.setManualReemplazoOffline(mesa.numero, dni.value.ifBlank { mesa.titularDNI ?: "" }, reniec)
                                // The empty callback means nothing in this form reacts when the
                                // offline assignment finishes.
                                viewModel.asignarReemplazoPersonero(mesa.numero, centro.codigo) {}
                                return@launch
                            }

                            // No asignar automáticamente; asignar SOLO después de registrar titular
                            viewModel.registrarPersoneroTitularONLINE(
                                dni = dni.value,
                                nombres = nombres.value,
                                apellidos = apellidos.value,
                                telefono = telefono.value,
                                whatsApp = whatsapp.value.takeIf { it.isNotBlank() },
                                correo = correo.value.takeIf { it.isNotBlank() },
                                ubigeo = null,
                                departamento = null,
                                provincia = provincia.value.takeIf { it.isNotBlank() },
                                distrito = distrito.value.takeIf { it.isNotBlank() },
                                direccion = direccion.value.takeIf { it.isNotBlank() },
                                codigoLocal = centro.codigo,
                                nombreLocal = centro.nombre,
                                fotoUri = null
                            ) {
                                // The assignment runs only inside the callback handed to
                                // registrarPersoneroTitularONLINE, so it happens after the view
                                // model invokes that callback and not before registration is
                                // attempted.
                                viewModel.asignarReemplazoPersonero(mesa.numero, centro.codigo) {}
                            }
                        }
                    },
                    modifier = Modifier.weight(1f).height(54.dp),
                    enabled = !state.value.isRegistrandoYAsignando,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7B1FA2))
                ) {
                    // The spinner replaces the label while the button is disabled for the same
                    // flag.
                    if (state.value.isRegistrandoYAsignando) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                            color = Color.White
                        )
                    } else {
                        Text("Registrar")
                    }
                }
            }
        }
    }
}
