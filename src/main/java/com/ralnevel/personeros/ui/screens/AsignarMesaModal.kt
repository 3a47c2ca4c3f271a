/*
 * Builds the dialogs for assigning a personero to a mesa or to a centro de votación, and the forms
 * for registering a new personero from either dialog. Each outer modal collects
 * PersoneroCentroVM.uiState and keeps a local search string. It filters personerosDisponibles by
 * name or username, then hands everything to a thin content wrapper. That wrapper fills the shared
 * AsignarModalCuerpo layout with its own header, DNI panel and selection handler. Selection,
 * confirmation and closing of the register forms all go through the view model, so these dialogs
 * only read state and forward events.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.PersoneroDisponible
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

// ===========================================================================
// MODAL: Asignar Personero a Mesa (búsqueda de personero)
// ===========================================================================

@Composable
fun AsignarMesaModal(
    viewModel: PersoneroCentroVM,
    mesa: Mesa,
    centro: CentroVotacion,
    onDismiss: () -> Unit
) {
    // Collected with by, so every emission of uiState recomposes this modal; the filter below and
    // the sub-modal flag both read from it.
    val state            by viewModel.uiState.collectAsState()
    // The search text lives here rather than in the view model, so it resets whenever this modal
    // leaves composition and is opened again.
    val searchPersonero  = remember { mutableStateOf("") }

    // Keyed on both the list and the query, so the filter reruns when either changes and is reused
    // otherwise. Example: query "ana" keeps a personero whose nombreCompleto is "Ana Ruiz" or
    // whose username is "mariana". A blank or whitespace-only query returns the list unchanged.
    val filteredPersoneros = remember(state.personerosDisponibles, searchPersonero.value) {
        if (searchPersonero.value.isBlank()) state.personerosDisponibles
        else state.personerosDisponibles.filter {
            // Either field matching is enough, and the test is a case-insensitive substring match,
            // not a prefix match.
            it.nombreCompleto.contains(searchPersonero.value, ignoreCase = true) ||
                it.username.contains(searchPersonero.value, ignoreCase = true)
        }
    }

    // ── Sub-modal: registrar nuevo personero (para esta mesa) ───────────────
    if (state.showRegistrarNuevo) {
        // Composed beside the main Dialog rather than inside it, so both dialogs exist at once
        // while the flag is true. Dismissing only asks the view model to clear the flag, which
        // removes this form on the next recomposition.
        RegistrarPersoneroDirectoModal(
            viewModel = viewModel,
            mesa      = mesa,
            centro    = centro,
            onDismiss = { viewModel.cerrarRegistrarNuevo() }
        )
    }

    // Clicks outside do not close the dialog, while a back press still reaches onDismiss.
    // usePlatformDefaultWidth = false lets the Surface below span the screen width minus its
    // padding.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Surface(
            shape    = RoundedCornerShape(20.dp),
            color    = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
        ) {
            // The filtered list is computed above and passed down, so the content only renders it.
            // searchPersonero goes down as MutableState so the text field inside can write back to
            // it.
            AsignarMesaModalContent(mesa, centro, onDismiss, searchPersonero, filteredPersoneros, state, viewModel)
        }
    }
}

// ===========================================================================
// MODAL: Registrar personero directamente (desde modal asignar mesa)
// ===========================================================================

@Composable
fun RegistrarPersoneroDirectoModal(
    viewModel: PersoneroCentroVM,
    mesa: Mesa,
    centro: CentroVotacion,
    onDismiss: () -> Unit
) {
    // The State object itself is kept and handed to the content so it can read later emissions,
    // while state is the snapshot used to seed the fields below.
    val stateHolder = viewModel.uiState.collectAsState()
    val state = stateHolder.value

    // A typed DNI wins. Only when dniLookup is blank does the DNI from the lookup result fill in,
    // and with neither the field starts empty.
    val dniIni = state.dniLookup.ifBlank { state.dniLookupResult?.persona?.dni ?: "" }

    // Ubicación por defecto: datos de la persona, luego RENIEC, luego el centro
    val lookupPersona        = state.dniLookupResult?.persona

    // Each step is skipped when null or blank. Example: a persona provincia of "" and a RENIEC
    // provincia of "Cusco" give "Cusco"; if both are missing, the centro's provincia is used.
    val provDefault = lookupPersona?.provincia?.takeIf { it.isNotBlank() }
        ?: state.reniecResult?.provincia?.takeIf { it.isNotBlank() }
        ?: centro.provincia

    // Same three-step fallback as provDefault, applied to the distrito.
    val distDefault = lookupPersona?.distrito?.takeIf { it.isNotBlank() }
        ?: state.reniecResult?.distrito?.takeIf { it.isNotBlank() }
        ?: centro.distrito

    // remember has no keys, so these fields take their values only when the form first enters
    // composition, and later lookup results never overwrite what the user typed. Once the flag is
    // cleared and the form is opened again, they are seeded afresh.
    val dni          = remember { mutableStateOf(dniIni) }
    val nombres      = remember { mutableStateOf(lookupPersona?.nombre    ?: "") }
    val apellidos    = remember { mutableStateOf(lookupPersona?.apellidos ?: "") }
    // telefono1 seeds the phone field and telefono2 seeds the WhatsApp field.
    val telefono     = remember { mutableStateOf(lookupPersona?.telefono1 ?: "") }
    val whatsapp     = remember { mutableStateOf(lookupPersona?.telefono2 ?: "") }
    val correo       = remember { mutableStateOf(lookupPersona?.correo    ?: "") }
    val provincia    = remember { mutableStateOf(provDefault) }
    val distrito     = remember { mutableStateOf(distDefault) }
    val direccion    = remember { mutableStateOf(lookupPersona?.direccion ?: "") }
    // Holds a validation message for the content to show; null means there is no error.
    val formErr      = remember { mutableStateOf<String?>(null) }

    // Starts as null each time the form opens, and only the content receives it, so only the
    // content can set this warning.
    val warningMesaCoincidencia = remember { mutableStateOf<String?>(null) }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Surface(
            shape    = RoundedCornerShape(20.dp),
            color    = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
        ) {
            // Every field goes down as MutableState so the content edits it in place. The call is
            // positional, so the argument order must match the content's parameter list.
            RegistrarPersoneroDirectoModalContent(mesa, stateHolder, onDismiss, dni, nombres, apellidos, correo, direccion, centro, formErr, telefono, whatsapp, provincia, distrito, warningMesaCoincidencia, viewModel)
        }
    }
}

/**
 * One selectable row of the available list. The whole Surface and the RadioButton share the same
 * onClick, so tapping either one selects the personero.
 */
@Composable
private fun PersoneroOption(personero: PersoneroDisponible, selected: Boolean, onClick: () -> Unit) {
    val persona = personero.persona
    Surface(
        onClick        = onClick,
        shape          = RoundedCornerShape(12.dp),
        color          = if (selected) primaryCleanBlue.copy(alpha = 0.12f) else Color(0xFFFAFAFA),
        tonalElevation = if (selected) 2.dp else 0.dp,
        modifier       = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(selected = selected, onClick = onClick, colors = RadioButtonDefaults.colors(selectedColor = primaryCleanBlue))
            Spacer(Modifier.width(4.dp))
            // Avatar
            Surface(shape = RoundedCornerShape(10.dp), color = successCleanBlue.copy(alpha = 0.2f), modifier = Modifier.size(44.dp)) {}
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column the space left after the radio and the avatar, so
            // long names wrap instead of widening the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(personero.nombreCompleto, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                Text("@${personero.username}", color = Color(0xFF546E7A), style = MaterialTheme.typography.bodySmall)
                // listOfNotNull drops missing values before joining. Example: provincia "Lima" and
                // distrito "Ate" give "Lima · Ate", provincia alone gives "Lima", and both null
                // give an empty string with no Text.
                val ubic = listOfNotNull(personero.provinciaAsignada, personero.distritoAsignado).joinToString(" · ")
                if (ubic.isNotBlank()) Text(ubic, style = MaterialTheme.typography.labelSmall)
                // The phone row appears only when both the linked persona and its telefono are
                // present.
                persona?.telefono?.let {
                    Row(modifier = Modifier.padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Phone, null, modifier = Modifier.size(14.dp), tint = Color(0xFF546E7A))
                        Spacer(Modifier.width(3.dp))
                        Text(it, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

/**
 * Summary card for the current selection, shown above the list; onRemove is wired to the trailing
 * IconButton.
 */
@Composable
private fun SelectedPersoneroCard(personero: PersoneroDisponible, onRemove: () -> Unit) {
    val persona = personero.persona
    ElevatedCard(
        shape  = RoundedCornerShape(14.dp),
        colors = CardDefaults.elevatedCardColors(containerColor = successCleanBlue.copy(alpha = 0.1f)),
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier           = Modifier.padding(12.dp),
            verticalAlignment  = Alignment.CenterVertically
        ) {
            Surface(shape = RoundedCornerShape(12.dp), color = successCleanBlue, modifier = Modifier.size(50.dp)) {}
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text("Personero Seleccionado", color = successCleanBlue, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                Text(personero.nombreCompleto, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // The location line is built the same way as in PersoneroOption.
                val ub = listOfNotNull(personero.provinciaAsignada, personero.distritoAsignado).joinToString(" · ")
                if (ub.isNotBlank()) Text(ub, style = MaterialTheme.typography.bodySmall)
                persona?.telefono?.let { Text("📞 $it", style = MaterialTheme.typography.bodySmall) }
            }
            IconButton(onClick = onRemove) {}
        }
    }
}

// ===========================================================================
// MODAL: Asignar Centro de Votación al Personero
// ===========================================================================

@Composable
fun AsignarCentroModal(
    viewModel: PersoneroCentroVM,
    centro: CentroVotacion,
    onDismiss: () -> Unit
) {
    // Same state and search handling as AsignarMesaModal, but it reads showRegistrarCentroModal
    // and opens the centro registration form.
    val state           by viewModel.uiState.collectAsState()
    val searchPersonero = remember { mutableStateOf("") }

    // Same filter as the mesa modal: a blank query shows everything, otherwise the match is
    // case-insensitive on nombreCompleto or username.
    val filteredPersoneros = remember(state.personerosDisponibles, searchPersonero.value) {
        if (searchPersonero.value.isBlank()) state.personerosDisponibles
        else state.personerosDisponibles.filter {
            it.nombreCompleto.contains(searchPersonero.value, ignoreCase = true) ||
            it.username.contains(searchPersonero.value, ignoreCase = true)
        }
    }

    // Sub-modal: registrar nuevo personero para centro de votación
    if (state.showRegistrarCentroModal) {
        // Dismissing clears the centro form's flag through the view model, which is a separate
        // flag from the one the mesa form uses.
        RegistrarPersoneroCentroDirectoModal(
            viewModel = viewModel,
            centro    = centro,
            onDismiss = { viewModel.cerrarRegistrarCentroNuevo() }
        )
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Surface(
            shape    = RoundedCornerShape(20.dp),
            color    = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
        ) {
            // Unlike the mesa version, no Mesa is passed, so the content identifies the target
            // only by the centro.
            AsignarCentroModalContent(centro, onDismiss, searchPersonero, filteredPersoneros, state, viewModel)
        }
    }
}

// ── Formulario registro de nuevo personero para centro de votación ──────────
@Composable
private fun RegistrarPersoneroCentroDirectoModal(
    viewModel: PersoneroCentroVM,
    centro: CentroVotacion,
    onDismiss: () -> Unit
) {
    // Same seeding rules as RegistrarPersoneroDirectoModal, but this form has no mesa and no
    // coincidence warning.
    val stateHolder = viewModel.uiState.collectAsState()
    val state    = stateHolder.value
    val dniIni   = state.dniLookup.ifBlank { state.dniLookupResult?.persona?.dni ?: "" }

    val lookupPersona = state.dniLookupResult?.persona
    val provDefault  = lookupPersona?.provincia?.takeIf { it.isNotBlank() }
        ?: state.reniecResult?.provincia?.takeIf { it.isNotBlank() }
        ?: centro.provincia   // pre-selecciona la provincia del centro
    val distDefault  = lookupPersona?.distrito?.takeIf { it.isNotBlank() }
        ?: state.reniecResult?.distrito?.takeIf { it.isNotBlank() }
        ?: centro.distrito    // pre-selecciona el distrito del centro

    // Keyless remember again: values are fixed at the form's first composition, so user edits
    // survive the recompositions that uiState triggers.
    val dni       = remember { mutableStateOf(dniIni) }
    val nombres   = remember { mutableStateOf(lookupPersona?.nombre ?: "") }
    val apellidos = remember { mutableStateOf(lookupPersona?.apellidos ?: "") }
    val telefono  = remember { mutableStateOf(lookupPersona?.telefono1 ?: "") }
    val whatsapp  = remember { mutableStateOf(lookupPersona?.telefono2 ?: "") }
    val correo    = remember { mutableStateOf(lookupPersona?.correo ?: "") }
    // A blank value stands for no selection.
    val provincia = remember { mutableStateOf(provDefault) }
    val distrito  = remember { mutableStateOf(distDefault) }
    val direccion = remember { mutableStateOf(lookupPersona?.direccion ?: "") }
    val formErr   = remember { mutableStateOf<String?>(null) }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Surface(
            shape    = RoundedCornerShape(20.dp),
            color    = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
        ) {
            // A positional call whose argument order differs from the mesa form's content call,
            // with viewModel passed second.
            RegistrarPersoneroCentroContent(centro, viewModel, stateHolder, onDismiss, dni, nombres, apellidos, correo, direccion, formErr, telefono, whatsapp, provincia, distrito)
        }
    }
}

// ── Cuerpo del modal de mesa: DNI, personeros disponibles y confirmación ────
@Composable
private fun AsignarMesaModalContent(
    mesa: Mesa,
    centro: CentroVotacion,
    onDismiss: () -> Unit,
    searchPersonero: MutableState<String>,
    filteredPersoneros: List<PersoneroDisponible>,
    state: PersoneroCentroUiState,
    viewModel: PersoneroCentroVM
) = AsignarModalCuerpo(
    "Asignar Personero a Mesa", successCleanBlue, onDismiss, searchPersonero, filteredPersoneros, state, viewModel,
    cabecera = mesaInfoContent(mesa, centro),
    panelDni = { PanelBusquedaDni(state, viewModel) },
    onSelect = { selectPersoneroAction(viewModel, it) }
)

// ── Cuerpo del modal de centro: DNI, personeros disponibles y confirmación ──
@Composable
private fun AsignarCentroModalContent(
    centro: CentroVotacion,
    onDismiss: () -> Unit,
    searchPersonero: MutableState<String>,
    filteredPersoneros: List<PersoneroDisponible>,
    state: PersoneroCentroUiState,
    viewModel: PersoneroCentroVM
) = AsignarModalCuerpo(
    "Asignar Personero de Centro", Color(0xFFE65100), onDismiss, searchPersonero, filteredPersoneros, state, viewModel,
    cabecera = { CentroVotacionHeader(centro) },
    panelDni = { AsignarCentroModalColumnContent(viewModel.uiState.collectAsState(), viewModel) },
    onSelect = { AsignarCentroModalSelectPersonero(viewModel, it) }
)

// What the mesa and centro modals share: title, the cards they are given, the list and the buttons
@Composable
private fun AsignarModalCuerpo(
    titulo: String,
    colorConfirmar: Color,
    onDismiss: () -> Unit,
    searchPersonero: MutableState<String>,
    filteredPersoneros: List<PersoneroDisponible>,
    state: PersoneroCentroUiState,
    viewModel: PersoneroCentroVM,
    cabecera: @Composable ColumnScope.() -> Unit,
    panelDni: @Composable ColumnScope.() -> Unit,
    onSelect: (PersoneroDisponible) -> () -> Unit
) {
    // Scrolls as one column so the header cards, the full list and the buttons stay reachable on
    // small screens. spacedBy(10.dp) sets the gap between every child, including those that
    // PersoneroListaDisponibles emits directly into this column.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(titulo, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            RegistrarPersoneroDirectoModalCloseButton(onDismiss)
        }
        // ElevatedCard's content slot has a ColumnScope receiver, which is why cabecera and
        // panelDni are typed as ColumnScope lambdas and can be passed straight in.
        ElevatedCard(modifier = Modifier.fillMaxWidth(), content = cabecera)
        ElevatedCard(modifier = Modifier.fillMaxWidth(), content = panelDni)
        // onSelect is a factory: given a personero, it returns the click handler for that
        // personero's row.
        PersoneroListaDisponibles(searchPersonero, filteredPersoneros, state, onSelect)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("Cancelar") }
            // Enabled only when a personero is selected and no assignment is running, so repeated
            // taps cannot start a second confirmarAsignacion. This button does not call onDismiss
            // itself.
            Button(
                onClick = viewModel::confirmarAsignacion,
                enabled = state.personeroSeleccionado != null && !state.isAsignando,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = colorConfirmar)
            ) { Text("Confirmar Asignación") }
        }
    }
}

// Búsqueda y lista de personeros disponibles, con el elegido arriba
@Composable
private fun PersoneroListaDisponibles(
    searchPersonero: MutableState<String>,
    filteredPersoneros: List<PersoneroDisponible>,
    state: PersoneroCentroUiState,
    onSelect: (PersoneroDisponible) -> () -> Unit
) {
    Text("Personeros disponibles", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
    // Writes straight into the caller's MutableState, which is a key of the remember that computes
    // filteredPersoneros, so each keystroke reruns the filter.
    OutlinedTextField(
        value = searchPersonero.value,
        onValueChange = { searchPersonero.value = it },
        label = { Text("Buscar personero") },
        leadingIcon = { Icon(Icons.Default.Search, null) },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth()
    )
    // SelectedPersoneroRemoveClick is passed as the remove handler as it stands. The selected
    // personero also stays in the list below.
    state.personeroSeleccionado?.let { SelectedPersoneroCard(it, SelectedPersoneroRemoveClick) }
    // Shown both when nothing is available and when the query matches nothing.
    if (filteredPersoneros.isEmpty()) {
        Text("No hay personeros disponibles", color = Color(0xFF546E7A), style = MaterialTheme.typography.bodySmall)
    }
    // A row counts as selected by == against personeroSeleccionado, so the comparison follows
    // PersoneroDisponible's equals.
    filteredPersoneros.forEach { p ->
        PersoneroOption(p, state.personeroSeleccionado == p, onSelect(p))
    }
    // The assignment error from uiState appears under the list, just above the confirm button.
    state.asignarError?.let { Text(it, color = errorCleanBlue, style = MaterialTheme.typography.bodySmall) }
}
