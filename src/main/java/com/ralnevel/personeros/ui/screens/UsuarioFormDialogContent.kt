package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.data.models.Usuario
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.theme.warningCleanBlue
import com.ralnevel.personeros.ui.viewmodels.SuperAdminUiState
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

/**
 * Contenido del formulario para crear/editar un usuario dentro de un Dialog.
 * Incluye búsqueda RENIEC, selección de centro para PERSONERO_CENTRO,
 * asignación de jurisdicción por distritos y control de rol.
 *
 * @param usuario Usuario en edición
 * @param esPersoneroCentro true si el rol seleccionado es PERSONERO_CENTRO
 * @param requiereJurisdiccionPorDistritos true si el rol seleccionado requiere asignación de distritos
 */
@Composable
fun UsuarioFormDialogContent(
    state: State<SuperAdminUiState>,
    onDismiss: () -> Unit,
    usuario: Usuario,
    esPersoneroCentro: Boolean,
    requiereJurisdiccionPorDistritos: Boolean,
    vm: SuperAdminVM
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The bar sits in the outer Column, above the scrolling area. Its close icon is always
        // reachable.
        TopAppBar(
            title = { UsuarioFormTitle(state = state) },
            navigationIcon = { UsuarioFormNavigationIcon(onDismiss = onDismiss) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
        )

        // Padding comes before verticalScroll, so the 18dp margin stays fixed while the fields
        // scroll inside it. The TopAppBar is outside this Column, so it stays in place while the
        // form scrolls.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // ===== DATOS PERSONALES =====
            Text(
                "Datos de la Persona",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = primaryCleanBlue
            )
            // The divider uses the heading colour at 30% alpha, which matches the divider under
            // "Datos de Acceso".
            Divider(color = primaryCleanBlue.copy(alpha = 0.3f))

            // DNI + buscar RENIEC
            OutlinedTextField(
                value = usuario.dni,
                onValueChange = DniChangeHandler(vm, usuario),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("DNI") },
                leadingIcon = { Icon(Icons.Default.Badge, contentDescription = null) },
                shape = RoundedCornerShape(12.dp),
                singleLine = true
            )

            // This row holds a single button with weight(1f), so the button fills the full width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Stays disabled while a lookup is running, so a second tap cannot start an
                // overlapping request. It is also disabled when the DNI is empty or only spaces,
                // because isNotBlank rejects both.
                Button(
                    onClick = ConsultarReniecHandler(vm),
                    enabled = !state.value.isConsultandoReniec && usuario.dni.isNotBlank(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = warningCleanBlue),
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp)
                ) {
                    // The label reads the same state as the button, so its text can change while a
                    // lookup is running.
                    ConsultarReniecLabel(state = state)
                }
            }

            // Error de RENIEC
            if (state.value.reniecError != null) {
                // The error card and the result card below have separate checks. If the state
                // holds both a reniecError and a reniecResultado, both cards are shown.
                ElevatedCard(
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.elevatedCardColors(
                        containerColor = errorCleanBlue.copy(alpha = 0.12f)
                    )
                ) {
                    ReniecErrorContent(state = state)
                }
            }

            // Resultado exitoso de RENIEC
            if (state.value.reniecResultado != null) {
                // Reads the value that was just checked for null. Keeping it in r means the card
                // gets one value instead of reading the state again.
                val r = state.value.reniecResultado!!
                ElevatedCard(
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.elevatedCardColors(
                        containerColor = successCleanBlue.copy(alpha = 0.12f)
                    )
                ) {
                    // The result card also gets usuario, so it can compare the lookup result with
                    // the form's current data.
                    ReniecResultCard(r = r, usuario = usuario)
                }
            }

            // Nombres
            OutlinedTextField(
                value = usuario.nombre,
                onValueChange = NombreChangeHandler(vm, usuario),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Nombres") },
                leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                shape = RoundedCornerShape(12.dp),
                singleLine = true
            )
            // Apellidos
            OutlinedTextField(
                value = usuario.apellidos,
                onValueChange = ApellidosChangeHandler(vm, usuario),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Apellidos") },
                leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                shape = RoundedCornerShape(12.dp),
                singleLine = true
            )

            // Teléfonos
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // A null telefono1 is shown as empty text. Like the other field handlers, this one
                // is called again on every recomposition with the current usuario, so each edit
                // starts from the latest data.
                OutlinedTextField(
                    value = usuario.telefono1 ?: "",
                    onValueChange = Telefono1ChangeHandler(vm, usuario),
                    modifier = Modifier.weight(1f),
                    textStyle = MaterialTheme.typography.bodyLarge,
                    label = { Text("Teléfono") },
                    leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null) },
                    shape = RoundedCornerShape(12.dp),
                    singleLine = true
                )
                // A null telefono2 is also shown as empty. Both phone fields share the row equally
                // through weight(1f).
                OutlinedTextField(
                    value = usuario.telefono2 ?: "",
                    onValueChange = Telefono2ChangeHandler(vm, usuario),
                    modifier = Modifier.weight(1f),
                    textStyle = MaterialTheme.typography.bodyLarge,
                    label = { Text("Tel 2") },
                    leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null) },
                    shape = RoundedCornerShape(12.dp),
                    singleLine = true
                )
            }

            // Dirección
            OutlinedTextField(
                value = usuario.direccion ?: "",
                onValueChange = DireccionChangeHandler(vm, usuario),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Dirección") },
                leadingIcon = { Icon(Icons.Default.LocationOn, contentDescription = null) },
                shape = RoundedCornerShape(12.dp)
            )

            // ===== CENTRO ASIGNADO (solo PERSONERO_CENTRO) =====
            if (esPersoneroCentro) {
                // The centro section takes precedence. When esPersoneroCentro and
                // requiereJurisdiccionPorDistritos are both true, only this section appears and
                // the district widget never does.
                Spacer(Modifier.height(2.dp))
                Text(
                    "Centro de Votación Asignado",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = successCleanBlue
                )

                if (state.value.centroSeleccionado != null) {
                    // Reads the centro that was just checked for null. From here on, changing or
                    // clearing it is left to CentroCard through vm.
                    val c = state.value.centroSeleccionado!!
                    ElevatedCard(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.elevatedCardColors(
                            containerColor = successCleanBlue.copy(alpha = 0.08f)
                        )
                    ) {
                        CentroCard(centro = c, vm = vm)
                    }
                } else {
                    // This button only shows while no centro is selected. Once one is chosen, the
                    // card above replaces it.
                    OutlinedButton(
                        onClick = AsignarCentroHandler(vm),
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = primaryCleanBlue
                        )
                    ) {
                        Icon(Icons.Default.Place, contentDescription = null)
                        Spacer(Modifier.width(10.dp))
                        Text("Buscar o cambiar")
                    }
                }
            } else if (requiereJurisdiccionPorDistritos) {
                // ===== JURISDICCIÓN POR DISTRITOS =====
                JurisdiccionAsignadaWidget(vm, usuario.rol)
            }

            // ===== CREDENCIALES =====
            Spacer(Modifier.height(4.dp))
            Text(
                "Datos de Acceso",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = primaryCleanBlue
            )
            Divider(color = primaryCleanBlue.copy(alpha = 0.3f))

            OutlinedTextField(
                value = usuario.usuario,
                onValueChange = UsuarioChangeHandler(vm, usuario),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Nombre de Usuario") },
                leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                shape = RoundedCornerShape(12.dp),
                singleLine = true
            )

            // The password field only exists when creating a user. While editing, it is never
            // shown, so the password cannot be changed here and keeps whatever usuario already
            // holds.
            if (!state.value.isEditing) {
                OutlinedTextField(
                    value = usuario.password ?: "",
                    onValueChange = PasswordChangeHandler(vm, usuario),
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyLarge,
                    label = { Text("Contraseña") },
                    leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
                    shape = RoundedCornerShape(12.dp),
                    singleLine = true
                )
            }

            // Rol
            val expanded = remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = remember(expanded) {
                    RolExpandedHandler(expanded)
                }
            ) {
                // The menu content gets the same expanded holder as the box, so choosing a role
                // can close the menu.
                RolMenuContent(
                    usuario = usuario,
                    expanded = expanded,
                    vm = vm
                )
            }

            // Estado (activo/inactivo)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text("Usuario Activo", style = MaterialTheme.typography.titleSmall)
                // Bound directly to usuario.estado; checked means the user is active. Each toggle
                // goes through the handler, so the switch only moves once usuario is updated.
                Switch(
                    checked = usuario.estado,
                    onCheckedChange = EstadoSwitchHandler(vm, usuario)
                )
            }

            // Error de formulario
            if (state.value.formError != null) {
                // Only appears while formError is set. It sits just above the action buttons, so
                // the message is next to Guardar.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = errorCleanBlue.copy(alpha = 0.08f)
                    )
                ) {
                    FormErrorContent(state = state)
                }
            }

            // ===== BOTONES GUARDAR / CANCELAR =====
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Cancel has no enabled condition, so the dialog can be dismissed even while a
                // save is still running.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    CancelarLabel()
                }
                // Stays disabled while isSaving is true, so repeated taps cannot send the same
                // form twice.
                Button(
                    onClick = GuardarHandler(vm),
                    enabled = !state.value.isSaving,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryCleanBlue),
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp)
                ) {
                    // The label reads the state, so it can reflect isSaving while the button is
                    // disabled.
                    GuardarLabel(state = state)
                }
            }
        }
    }
}
