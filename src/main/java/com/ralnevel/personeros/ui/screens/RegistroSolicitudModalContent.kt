/*
 * Renders the scrollable request form for a personero: a DNI field with a RENIEC lookup button,
 * personal and contact fields, location and availability dropdowns, an optional experience note,
 * an error line, and Cancel and Save buttons. Every field reads and writes MutableState objects
 * that the caller creates and passes in, so the caller keeps the values and can see them. Input
 * handling is handed to small helper objects such as DniChange, RegistroConsultaLauncher and
 * RegistroSolicitudModalSave, and each one is given the same state objects the form displays.
 * Loading and server errors for the submission come from the view model's LoginUiState through
 * loginState.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.data.models.ReniecResponse
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.theme.successCleanBlue
import com.ralnevel.personeros.ui.theme.warningCleanBlue
import com.ralnevel.personeros.ui.viewmodels.LoginUiState
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel

/**
 * Creates no state of its own; it only holds the caller's states. Because Content reads each
 * `.value`, any write to one of these states, whether by a handler here or by the caller,
 * recomposes the form.
 */
internal class RegistroSolicitudModalContent(
    private val onDismiss: () -> Unit,
    private val dniState: MutableState<String>,
    private val nombresState: MutableState<String>,
    private val apellidosState: MutableState<String>,
    private val correoState: MutableState<String>,
    private val distritos: List<String>,
    private val experienciaState: MutableState<String>,
    private val reniecConsultandoState: MutableState<Boolean>,
    private val reniecErrorState: MutableState<String?>,
    private val reniecResultadoState: MutableState<ReniecResponse?>,
    private val telefonoState: MutableState<String>,
    private val whatsappState: MutableState<String>,
    private val provinciaState: MutableState<String>,
    private val distritoState: MutableState<String>,
    private val disponibilidadState: MutableState<String>,
    private val loginState: State<LoginUiState>,
    private val formErrorState: MutableState<String?>,
    private val viewModel: LoginViewModel,
) {
    /**
     * The opt-in is needed because TopAppBar and ExposedDropdownMenuBox are experimental Material3
     * APIs.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        // The outer column keeps the app bar fixed, and only the inner column below it scrolls.
        Column(modifier = androidx.compose.ui.Modifier, verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top, horizontalAlignment = androidx.compose.ui.Alignment.Start) {
            // The close icon gets the same onDismiss callback as the Cancel button, so both exits
            // behave the same.
            androidx.compose.material3.TopAppBar(title = { androidx.compose.material3.Text(text = "Solicitud de Personero", fontWeight = androidx.compose.ui.text.font.FontWeight.Bold) }, navigationIcon = { RegistrarPersoneroDirectoModalCloseButton(onDismiss) }, colors = androidx.compose.material3.TopAppBarDefaults.topAppBarColors(containerColor = androidx.compose.ui.graphics.Color.White, titleContentColor = primaryCleanBlue))
            // rememberScrollState keeps the scroll position across recompositions. spacedBy puts
            // 14dp between every child, including the error and result cards that appear only some
            // of the time.
            Column(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(all = 20.dp).verticalScroll(state = androidx.compose.foundation.rememberScrollState(), enabled = true), verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(14.dp), horizontalAlignment = androidx.compose.ui.Alignment.Start) {
                androidx.compose.material3.Text(text = "Datos Personales", color = primaryCleanBlue, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold, style = androidx.compose.material3.MaterialTheme.typography.titleMedium)
                // The field shows dniState.value, so the text displayed is whatever DniChange
                // writes back, not the raw keystrokes.
                androidx.compose.material3.OutlinedTextField(value = dniState.value, onValueChange = DniChange(dniState), modifier = androidx.compose.ui.Modifier.fillMaxWidth(), textStyle = androidx.compose.material3.MaterialTheme.typography.bodyLarge, label = { androidx.compose.material3.Text(text = "DNI *") }, singleLine = true, shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
                androidx.compose.foundation.layout.Row(modifier = androidx.compose.ui.Modifier.fillMaxWidth(), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically, horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start) {
                    // The scope belongs to this composition, so a lookup launched in it is
                    // cancelled if the form leaves the screen.
                    val coroutineScope = androidx.compose.runtime.rememberCoroutineScope()
                    // The button is enabled only when no lookup is running and the DNI has a
                    // non-blank character. For example, "   " leaves it disabled, and while
                    // reniecConsultandoState is true a second lookup cannot be started from here.
                    // The launcher is also given the names and surnames states.
                    androidx.compose.material3.Button(onClick = RegistroConsultaLauncher(coroutineScope, dniState, reniecConsultandoState, reniecErrorState, reniecResultadoState, nombresState, apellidosState), modifier = androidx.compose.ui.Modifier.fillMaxWidth().height(52.dp), enabled = !reniecConsultandoState.value && dniState.value.isNotBlank(), shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp), colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = warningCleanBlue)) { ConsultarReniecButtonContent(reniecConsultandoState) }
                }
                // The error card depends only on reniecErrorState, not on the result, so the error
                // and result cards can show together if both states are set.
                if (reniecErrorState.value != null) {
                    androidx.compose.material3.ElevatedCard(shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp), colors = androidx.compose.material3.CardDefaults.elevatedCardColors(containerColor = errorCleanBlue.copy(alpha = 0.12f))) { ReniecErrorText(reniecErrorState) }
                }
                // Copying the value into a local val lets the null check smart-cast it. A
                // delegated MutableState property cannot be smart-cast.
                val reniecResultado = reniecResultadoState.value
                if (reniecResultado != null) {
                    androidx.compose.material3.ElevatedCard(shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp), colors = androidx.compose.material3.CardDefaults.elevatedCardColors(containerColor = successCleanBlue.copy(alpha = 0.12f))) { DatosReniecContent(reniecResultado, dniState) }
                }
                // Names and surnames stay editable even after a lookup, through their own change
                // handlers.
                androidx.compose.material3.OutlinedTextField(value = nombresState.value, onValueChange = NombresChangeHandler(nombresState), modifier = androidx.compose.ui.Modifier.fillMaxWidth(), textStyle = androidx.compose.material3.MaterialTheme.typography.bodyLarge, label = { androidx.compose.material3.Text(text = "Nombres *") }, singleLine = true, shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
                androidx.compose.material3.OutlinedTextField(value = apellidosState.value, onValueChange = ApellidosChangeHandler(apellidosState), modifier = androidx.compose.ui.Modifier.fillMaxWidth(), textStyle = androidx.compose.material3.MaterialTheme.typography.bodyLarge, label = { androidx.compose.material3.Text(text = "Apellidos *") }, singleLine = true, shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
                // Weight 1 on both fields splits the row into equal halves after the 10dp gap.
                androidx.compose.foundation.layout.Row(modifier = androidx.compose.ui.Modifier.fillMaxWidth(), verticalAlignment = androidx.compose.ui.Alignment.Top, horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp)) {
                    androidx.compose.material3.OutlinedTextField(value = telefonoState.value, onValueChange = TelefonoChangeHandler(telefonoState), modifier = androidx.compose.ui.Modifier.weight(1.0f), textStyle = androidx.compose.material3.MaterialTheme.typography.bodyLarge, label = { androidx.compose.material3.Text(text = "Teléfono") }, singleLine = true, shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
                    androidx.compose.material3.OutlinedTextField(value = whatsappState.value, onValueChange = WhatsappChangeHandler(whatsappState), modifier = androidx.compose.ui.Modifier.weight(1.0f), textStyle = androidx.compose.material3.MaterialTheme.typography.bodyLarge, label = { androidx.compose.material3.Text(text = "WhatsApp") }, singleLine = true, shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
                }
                androidx.compose.material3.OutlinedTextField(value = correoState.value, onValueChange = CorreoChangeHandler(correoState), modifier = androidx.compose.ui.Modifier.fillMaxWidth(), textStyle = androidx.compose.material3.MaterialTheme.typography.bodyLarge, label = { androidx.compose.material3.Text(text = "Correo electrónico") }, singleLine = true, shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
                androidx.compose.material3.Divider(modifier = androidx.compose.ui.Modifier.padding(horizontal = 0.dp, vertical = 4.dp))
                androidx.compose.material3.Text(text = "Ubicación Preferida", color = primaryCleanBlue, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold, style = androidx.compose.material3.MaterialTheme.typography.titleMedium)
                // Whether each menu is open is remembered only inside this composition, so every
                // menu starts closed when the form is shown again.
                val provinciaExpanded = remember { mutableStateOf(false) }
                // The same toggle and dropdown helpers serve all three menus. Each menu passes its
                // own expanded state, target state, options and label. The province options come
                // from Constants.PROVINCIAS_LORETO.
                androidx.compose.material3.ExposedDropdownMenuBox(expanded = provinciaExpanded.value, onExpandedChange = ProvinciaExpandedToggle(provinciaExpanded)) { DistritoDropdownBox(provinciaExpanded, provinciaState, com.ralnevel.personeros.utils.Constants.PROVINCIAS_LORETO, "Provincia *") }
                // distritos is a plain list, not a state, so its contents change only when the
                // caller builds a new instance of this class. When the list is empty the district
                // menu and its remembered expanded flag leave the composition. If the list fills
                // again, the menu comes back closed.
                if (distritos.isNotEmpty()) {
                    val distritoExpanded = remember { mutableStateOf(false) }
                    // This call passes no label, unlike the province and availability menus.
                    androidx.compose.material3.ExposedDropdownMenuBox(expanded = distritoExpanded.value, onExpandedChange = ProvinciaExpandedToggle(distritoExpanded)) { DistritoDropdownBox(distritoExpanded, distritoState, distritos) }
                }
                androidx.compose.material3.Divider(modifier = androidx.compose.ui.Modifier.padding(horizontal = 0.dp, vertical = 4.dp))
                androidx.compose.material3.Text(text = "Información Adicional", color = primaryCleanBlue, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold, style = androidx.compose.material3.MaterialTheme.typography.titleMedium)
                // Experience is written straight into its state with no filtering. It shows
                // between 2 and 4 lines.
                androidx.compose.material3.OutlinedTextField(value = experienciaState.value, onValueChange = { experienciaState.value = it }, modifier = androidx.compose.ui.Modifier.fillMaxWidth(), textStyle = androidx.compose.material3.MaterialTheme.typography.bodyLarge, label = { androidx.compose.material3.Text(text = "Experiencia previa (opcional)") }, singleLine = false, maxLines = 4, minLines = 2, shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
                val dispExpanded = remember { mutableStateOf(false) }
                // Availability can only be one of the two literal options, "COMPLETA" or
                // "PARCIAL".
                androidx.compose.material3.ExposedDropdownMenuBox(expanded = dispExpanded.value, onExpandedChange = ProvinciaExpandedToggle(dispExpanded)) { DistritoDropdownBox(dispExpanded, disponibilidadState, listOf("COMPLETA", "PARCIAL"), "Disponibilidad") }
                // The server-side error takes precedence over the local form validation error
                (loginState.value.solicitudError ?: formErrorState.value)?.let { message ->
                    androidx.compose.material3.Text(text = message, color = androidx.compose.material3.MaterialTheme.colorScheme.error, style = androidx.compose.material3.MaterialTheme.typography.bodyMedium)
                }
                androidx.compose.foundation.layout.Row(modifier = androidx.compose.ui.Modifier.fillMaxWidth(), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically, horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp)) {
                    // Cancel only calls onDismiss. Nothing here clears the field states, so it is
                    // up to the caller whether values carry over to the next opening.
                    androidx.compose.material3.OutlinedButton(onClick = onDismiss, modifier = androidx.compose.ui.Modifier.weight(1.0f).height(54.dp), shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp)) { androidx.compose.material3.Text(text = "Cancelar") }
                    // Save is disabled while solicitudLoading is true, which blocks a second
                    // submission during a pending request. The save handler gets every field
                    // state, the view model, and formErrorState, where a local validation message
                    // can be written for the error line above. The button label is chosen from
                    // loginState.
                    androidx.compose.material3.Button(onClick = RegistroSolicitudModalSave(viewModel, dniState, nombresState, apellidosState, formErrorState, telefonoState, whatsappState, provinciaState, distritoState, correoState, experienciaState, disponibilidadState), modifier = androidx.compose.ui.Modifier.weight(1.0f).height(54.dp), enabled = !loginState.value.solicitudLoading, shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp), colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = primaryCleanBlue)) { RegistroSolicitudModalSaveLabel(loginState) }
                }
            }
        }
    }
}
