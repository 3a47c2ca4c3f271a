/*
 * Renders the scrollable create-or-edit form for a Usuario inside a dialog. It is driven by the
 * SuperAdminUiState in state and by the SuperAdminVM that owns the form data. The form keeps no
 * copy of the user: each field shows a property of the usuario argument, and each edit builds a
 * copy of that usuario with one field changed and hands it to vm.updateFormData, so the caller
 * must pass the updated usuario back on the next composition or the keystroke is lost. Flags in
 * the state choose the title, the button labels, which error cards show, whether the password
 * field appears and which buttons are enabled. esPersoneroCentro and
 * requiereJurisdiccionPorDistritos choose a middle section, either a voting centro picker or a
 * district tree, while button and menu callbacks come from small factory functions that take vm.
 */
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
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.selection.triStateToggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.ReniecResponse
import com.ralnevel.personeros.data.models.Usuario
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.theme.warningCleanBlue
import com.ralnevel.personeros.ui.viewmodels.SuperAdminUiState
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM
import com.ralnevel.personeros.ui.viewmodels.TriStateStatus

/**
 * Contenido del formulario para crear/editar un usuario dentro de un Dialog.
 * Incluye búsqueda RENIEC, selección de centro para PERSONERO_CENTRO,
 * asignación de jurisdicción por distritos y control de rol.
 *
 * @param usuario Usuario en edición
 * @param esPersoneroCentro true si el rol seleccionado es PERSONERO_CENTRO
 * @param requiereJurisdiccionPorDistritos true si el rol seleccionado requiere asignación de distritos
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UsuarioFormDialogContent(
    state: State<SuperAdminUiState>,
    onDismiss: () -> Unit,
    usuario: Usuario,
    esPersoneroCentro: Boolean,
    requiereJurisdiccionPorDistritos: Boolean,
    vm: SuperAdminVM
) {
    // The outer column places the top bar outside the scrolling body, so the title and close icon
    // stay in place while the fields scroll beneath them.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The title reads state.value.isEditing. The close icon gets the same onDismiss as the
        // Cancelar button, so both ways of leaving behave alike.
        TopAppBar(
            title = { UsuarioFormTitle(state = state) },
            navigationIcon = { UsuarioFormNavigationIcon(onDismiss = onDismiss) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
        )

        // padding comes before verticalScroll, so the 18.dp margin surrounds the scroll viewport
        // and scrolled content is clipped inside it. spacedBy(12.dp) gives every child the same
        // gap, so only a few sections add their own Spacer.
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
            Divider(color = primaryCleanBlue.copy(alpha = 0.3f))

            // DNI + buscar RENIEC
            OutlinedTextField(
                value = usuario.dni,
                onValueChange = UsuarioDniChangeHandler(vm, usuario),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("DNI") },
                leadingIcon = { Icon(Icons.Default.Badge, contentDescription = null) },
                shape = RoundedCornerShape(12.dp),
                singleLine = true
            )

            // The row holds just the lookup button, and weight(1f) stretches that button across
            // the full width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The button is enabled only when no lookup is running and the DNI has a
                // non-whitespace character. A DNI of three spaces keeps it disabled, and it also
                // stays disabled while isConsultandoReniec is true, which blocks a second lookup.
                Button(
                    onClick = ConsultarReniecAction(vm),
                    enabled = !state.value.isConsultandoReniec && usuario.dni.isNotBlank(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = warningCleanBlue),
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp)
                ) {
                    // The label reads the same isConsultandoReniec flag as enabled above, so the
                    // text changes exactly when the button locks.
                    ConsultarReniecLabel(state = state)
                }
            }

            // Error de RENIEC
            if (state.value.reniecError != null) {
                // This check is independent of the result check below, so if reniecError and
                // reniecResultado are both non-null, both cards show.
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
                // Reads the value that was just checked for null. Keeping it in resultado means the
                // card gets one value instead of reading the state again.
                val resultado = state.value.reniecResultado!!
                ElevatedCard(
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.elevatedCardColors(
                        containerColor = successCleanBlue.copy(alpha = 0.12f)
                    )
                ) {
                    // The names in the card come from usuario, not from resultado, so the card
                    // shows whatever is in the Nombres and Apellidos fields, including later hand
                    // edits.
                    ReniecResultCard(resultado = resultado, usuario = usuario)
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
                onValueChange = UsuarioApellidosChangeHandler(vm, usuario),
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
                // A null telefono1 shows as an empty field. The first edit stores a String, so
                // typing a digit and deleting it leaves telefono1 as an empty string rather than
                // null.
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
                // This field has the same null-to-empty display and the same write-back as
                // telefono1, applied to telefono2.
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
                onValueChange = UsuarioDireccionChangeHandler(vm, usuario),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Dirección") },
                leadingIcon = { Icon(Icons.Default.LocationOn, contentDescription = null) },
                shape = RoundedCornerShape(12.dp)
            )

            // ===== CENTRO ASIGNADO (solo PERSONERO_CENTRO) =====
            if (esPersoneroCentro) {
                // esPersoneroCentro is checked first, so when both role flags are true only the
                // centro section shows and the district tree is skipped. The extra 2.dp adds to
                // the 12.dp column gap to set the heading apart.
                Spacer(Modifier.height(2.dp))
                Text(
                    "Centro de Votación Asignado",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = successCleanBlue
                )

                // The centro is read from state rather than from usuario, so the card shows
                // whatever the vm holds as centroSeleccionado.
                if (state.value.centroSeleccionado != null) {
                    // Reads the centro that was just checked for null. From here on, changing or
                    // clearing it is left to UsuarioCentroCard through vm.
                    val centro = state.value.centroSeleccionado!!
                    ElevatedCard(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.elevatedCardColors(
                            containerColor = successCleanBlue.copy(alpha = 0.08f)
                        )
                    ) {
                        UsuarioCentroCard(centro = centro, vm = vm)
                    }
                } else {
                    // With no centro chosen, this button opens the search through
                    // AbrirBuscarCentroFormAction. The card's Cambiar button uses
                    // AbrirBuscarCentroDialogAction instead.
                    OutlinedButton(
                        onClick = AbrirBuscarCentroFormAction(vm),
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
            // This divider matches the one under the personal-data heading.
            Divider(color = primaryCleanBlue.copy(alpha = 0.3f))

            // The login name is written through the same copy-and-update path as the personal
            // fields.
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

            // The password field exists only when creating a user. When isEditing is true it is
            // not composed at all, so usuario.password cannot be changed from this form.
            if (!state.value.isEditing) {
                // A null password shows as empty, and the first keystroke turns it into a String,
                // just as with the phone fields.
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
            // The open state of the role menu lives only in this remembered MutableState, not in
            // the vm. It resets to closed whenever the form leaves composition and returns.
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = remember(expanded) {
                    // remember(expanded) keeps one handler instance for as long as the same
                    // MutableState is passed, instead of building a new lambda on every
                    // recomposition.
                    RolExpandedHandler(expanded)
                }
            ) {
                // RolMenuContent is an extension on ExposedDropdownMenuBoxScope, so it can only be
                // called inside this box, where menuAnchor and ExposedDropdownMenu are available.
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
                // The switch shows usuario.estado, and each toggle writes a copy of usuario with
                // only estado changed.
                Switch(
                    checked = usuario.estado,
                    onCheckedChange = EstadoSwitchHandler(vm, usuario)
                )
            }

            // Error de formulario
            if (state.value.formError != null) {
                // formError is shown just above the action buttons, so it stays close to Guardar.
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
                // Cancelar calls onDismiss directly and makes no vm call from this form.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    CancelarLabel()
                }
                // Guardar is disabled while isSaving is true, which blocks a second submit until
                // the state clears the flag.
                Button(
                    onClick = GuardarUsuarioAction(vm),
                    enabled = !state.value.isSaving,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryCleanBlue),
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp)
                ) {
                    GuardarLabel(state = state)
                }
            }
        }
    }
}

// ── Piezas del formulario ──────────────────────────────────────
// Each field handler copies the usuario of this composition with the edited field into the form.

private fun UsuarioDniChangeHandler(vm: SuperAdminVM, usuario: Usuario): (String) -> Unit = { vm.updateFormData(usuario.copy(dni = it)) }
private fun NombreChangeHandler(vm: SuperAdminVM, usuario: Usuario): (String) -> Unit = { vm.updateFormData(usuario.copy(nombre = it)) }
private fun UsuarioApellidosChangeHandler(vm: SuperAdminVM, usuario: Usuario): (String) -> Unit = { vm.updateFormData(usuario.copy(apellidos = it)) }
private fun Telefono1ChangeHandler(vm: SuperAdminVM, usuario: Usuario): (String) -> Unit = { vm.updateFormData(usuario.copy(telefono1 = it)) }
private fun Telefono2ChangeHandler(vm: SuperAdminVM, usuario: Usuario): (String) -> Unit = { vm.updateFormData(usuario.copy(telefono2 = it)) }
private fun UsuarioDireccionChangeHandler(vm: SuperAdminVM, usuario: Usuario): (String) -> Unit = { vm.updateFormData(usuario.copy(direccion = it)) }
private fun UsuarioChangeHandler(vm: SuperAdminVM, usuario: Usuario): (String) -> Unit = { vm.updateFormData(usuario.copy(usuario = it)) }
private fun PasswordChangeHandler(vm: SuperAdminVM, usuario: Usuario): (String) -> Unit = { vm.updateFormData(usuario.copy(password = it)) }
/**
 * A switch handler takes a Boolean, unlike the String handlers above, but it follows the same
 * copy-and-update pattern.
 */
private fun EstadoSwitchHandler(vm: SuperAdminVM, usuario: Usuario): (Boolean) -> Unit = { vm.updateFormData(usuario.copy(estado = it)) }
/**
 * The box calls this handler with the requested value when the anchor is tapped, and it stores
 * that value unchanged in expanded.
 */
private fun RolExpandedHandler(expanded: MutableState<Boolean>): (Boolean) -> Unit = { expanded.value = it }

@Composable
private fun UsuarioFormTitle(state: State<SuperAdminUiState>) {
    // The title uses the same isEditing flag that hides the password field.
    Text(if (state.value.isEditing) "Editar Usuario" else "Nuevo Usuario", fontWeight = FontWeight.Bold)
}

/**
 * The close icon reuses RegistrarPersoneroDirectoModalCloseButton and passes onDismiss through
 * unchanged.
 */
@Composable
private fun UsuarioFormNavigationIcon(onDismiss: () -> Unit) = RegistrarPersoneroDirectoModalCloseButton(onDismiss)

@Composable
private fun ConsultarReniecLabel(state: State<SuperAdminUiState>) {
    Icon(Icons.Default.Search, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(8.dp))
    // The text flips to "Consultando..." for as long as isConsultandoReniec holds, while the
    // search icon stays the same.
    Text(if (state.value.isConsultandoReniec) "Consultando..." else "🔍 Consultar RENIEC", fontWeight = FontWeight.SemiBold)
}

@Composable
private fun ReniecErrorContent(state: State<SuperAdminUiState>) {
    // reniecError is nullable, so the ?: "" fallback still gives Text a String.
    Text(state.value.reniecError ?: "", modifier = Modifier.padding(12.dp), color = errorCleanBlue)
}

@Composable
private fun ReniecResultCard(resultado: ReniecResponse, usuario: Usuario) {
    Column(Modifier.padding(14.dp)) {
        // When the response carries no dni, the heading falls back to the DNI typed in the form,
        // so the number shown is never null.
        Text("✅ Datos RENIEC cargados (DNI ${resultado.dni ?: usuario.dni})", color = successCleanBlue, fontWeight = FontWeight.Bold)
        Text("${usuario.nombre} ${usuario.apellidos}", style = MaterialTheme.typography.bodyMedium)
    }
}

/** The centro chosen for a PERSONERO_CENTRO; "Cambiar" opens the search again. */
@Composable
private fun UsuarioCentroCard(centro: CentroVotacion, vm: SuperAdminVM) {
    // weight(1f) lets the text column take the remaining width, which keeps Cambiar at the right
    // edge even with a long nombre_local.
    Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(centro.nombre_local, fontWeight = FontWeight.Bold)
            // The second line shows the local code, then provincia and distrito separated by a
            // slash.
            Text("${centro.codigo_local} · ${centro.provincia} / ${centro.distrito}", style = MaterialTheme.typography.bodySmall)
        }
        TextButton(onClick = AbrirBuscarCentroDialogAction(vm)) { Text("Cambiar") }
    }
}

/** Districts of the jurisdiction tree, one tri-state box per provincia; ADMINISTRADOR needs at least one. */
@Composable
private fun JurisdiccionAsignadaWidget(vm: SuperAdminVM, rol: String) {
    // This widget collects vm.uiState itself instead of using the state parameter of the form, so
    // it recomposes on its own when jurisdiction data arrives.
    val state by vm.uiState.collectAsState()
    // LaunchedEffect(Unit) runs once each time the widget enters composition, for example when a
    // role change brings the tree on screen. The trailing () invokes the lambda that
    // CargarJurisdiccionSiFaltaAction returns.
    LaunchedEffect(Unit) { CargarJurisdiccionSiFaltaAction(vm)() }
    // The heading shows the count from vm.totalDistritosSeleccionados() and appends " *" only when
    // rol is exactly "ADMINISTRADOR".
    Text(
        "📍 Jurisdicción Asignada (${vm.totalDistritosSeleccionados()})" + if (rol == "ADMINISTRADOR") " *" else "",
        style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = primaryCleanBlue
    )
    // The loading text and the error text are checked separately, so both can show at once.
    if (state.loadingJurisdiccion) Text("Cargando distritos...")
    state.errorJurisdiccion?.let { Text(it, color = errorCleanBlue) }
    // When jurisdiccionData or its departamentos list is null, no rows are drawn, and only the
    // heading and any loading or error text remain.
    state.jurisdiccionData?.departamentos?.forEach { d ->
        val deptoExpanded = remember { mutableStateOf(true) }
        // Tapping the departamento name flips only its own expanded flag through
        // CambiarDeptoExpandidoAction.
        TextButton(onClick = CambiarDeptoExpandidoAction(deptoExpanded)) { Text(d.departamento, fontWeight = FontWeight.Bold) }
        // A collapsed departamento hides all of its provincias and their districts together, and
        // provincias themselves have no collapse of their own.
        if (deptoExpanded.value) d.provincias.forEach { p ->
            val provinciaStatus = when (vm.provinciaSeleccionStatus(d.departamento, p.provincia)) {
                TriStateStatus.ON -> ToggleableState.On
                TriStateStatus.OFF -> ToggleableState.Off
                TriStateStatus.INDETERMINATE -> ToggleableState.Indeterminate
            }
            // The whole row toggles, so the name can be tapped as well as the box.
            Row(
                Modifier.triStateToggleable(provinciaStatus, role = Role.Checkbox) { vm.toggleProvincia(d.departamento, p.provincia) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick = null leaves the click to the row's triStateToggleable, so each tap
                // toggles the provincia once.
                TriStateCheckbox(state = provinciaStatus, onClick = null)
                Text(p.provincia, fontWeight = FontWeight.SemiBold)
            }
            // Districts are listed under every provincia whatever its tri-state status, so the
            // provincia box and the district boxes stay visible side by side.
            p.distritos.forEach { di ->
                val marcado = vm.distritoSeleccionado(d.departamento, p.provincia, di.distrito)
                Row(
                    Modifier.padding(start = 24.dp).toggleable(marcado, role = Role.Checkbox) { vm.toggleDistrito(d.departamento, p.provincia, di.distrito) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onCheckedChange = null leaves the click to the row's toggleable, the same
                    // way as the provincia box.
                    Checkbox(checked = marcado, onCheckedChange = null)
                    Text(di.distrito)
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.RolMenuContent(usuario: Usuario, expanded: MutableState<Boolean>, vm: SuperAdminVM) {
    // The field is read-only with a no-op onValueChange, because the role changes only through the
    // menu items.
    OutlinedTextField(
        value = usuario.rol,
        onValueChange = {},
        readOnly = true,
        label = { Text("Rol") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
        modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth()
    )
    // Dismissing the menu by tapping outside goes through CerrarRolMenuAction, which is given the
    // same expanded state the box reads.
    ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = CerrarRolMenuAction(expanded)) {
        // The choices are fixed to these four role strings. Each item passes its rol, the current
        // usuario and expanded to CambiarRolAction.
        listOf("SUPER_ADMIN", "ADMINISTRADOR", "PERSONERO_CENTRO", "PERSONERO_MESA").forEach { rol ->
            DropdownMenuItem(text = { Text(rol) }, onClick = CambiarRolAction(vm, usuario, rol, expanded))
        }
    }
}

@Composable
private fun FormErrorContent(state: State<SuperAdminUiState>) {
    // The ?: "" fallback gives Text a String, as in ReniecErrorContent.
    Text(state.value.formError ?: "", modifier = Modifier.padding(12.dp), color = errorCleanBlue)
}

@Composable
private fun CancelarLabel() {
    Text("Cancelar")
}

@Composable
private fun GuardarLabel(state: State<SuperAdminUiState>) {
    // While isSaving is true the label reads "Guardando...", which matches the disabled state of
    // the button.
    Text(if (state.value.isSaving) "Guardando..." else "Guardar", fontWeight = FontWeight.Bold)
}
