/*
 * Renders the form for registering a personero directly at one voting centre and hands the values
 * to PersoneroCentroVM.confirmarRegistrarYAsignarCentro only after local checks pass. Every field
 * value and the form error live in MutableState holders owned by the caller, so this composable
 * only reads and writes them. Besides the scroll position, the two dropdown open flags are the
 * only state remembered here. Input filters cap DNI at 8 digits and phone numbers at 9, the
 * province choice decides which districts are offered, and errors come from uiState first and from
 * the local form error otherwise.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM
import com.ralnevel.personeros.utils.Constants

/**
 * Contenido del modal para registrar un personero directamente en un Centro de Votaciones:
 * barra superior, formulario scrollable y botones de cancelar / registrar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RegistrarPersoneroCentroContent(
    centro: CentroVotacion,
    viewModel: PersoneroCentroVM,
    uiState: State<PersoneroCentroUiState>,
    onDismiss: () -> Unit,
    dniState: MutableState<String>,
    nombresState: MutableState<String>,
    apellidosState: MutableState<String>,
    correoState: MutableState<String>,
    direccionState: MutableState<String>,
    formErrState: MutableState<String?>,
    telefonoState: MutableState<String>,
    whatsappState: MutableState<String>,
    provinciaState: MutableState<String>,
    distritoState: MutableState<String>
) {
    // Property delegation sends every read and assignment below straight to the caller's holders,
    // so edits survive recomposition of this content and stay visible to whoever owns those
    // states.
    var dni by dniState
    var nombres by nombresState
    var apellidos by apellidosState
    var telefono by telefonoState
    var whatsapp by whatsappState
    var correo by correoState
    var provincia by provinciaState
    var distrito by distritoState
    var direccion by direccionState
    var formErr by formErrState

    // The outer column puts the top bar above the scrollable form, so the bar stays in place while
    // the fields scroll.
    Column {
        TopAppBar(
            title = {
                Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                    Text(
                        "Registrar Personero",
                        style = MaterialTheme.typography.titleMedium,
                        color = Color(0xFF1B2230)
                    )
                    // Shows the centre the personero will be attached to, read from nombre_local
                    // of the centre passed in.
                    Text(centro.nombre_local, style = MaterialTheme.typography.labelSmall)
                }
            },
            navigationIcon = {
                IconButton(onClick = onDismiss) {
                    // The close icon runs the same onDismiss as the Cancelar button, and no field
                    // is cleared here.
                    Icon(Icons.Filled.Close, contentDescription = "Cerrar")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
        )
        // The fields can be taller than the modal, so only this inner column scrolls; its scroll
        // position is remembered across recompositions.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The chip's onClick is empty, so it works only as an informational label.
            AssistChip(
                onClick = {},
                label = { Text("Registro directo en el centro") },
                leadingIcon = { Icon(Icons.Filled.Info, null) },
                colors = AssistChipDefaults.assistChipColors(containerColor = Color(0xFFFFF3E0))
            )

            // Non-digits are dropped and the result is cut to 8 characters, so typing or pasting
            // "12a345678901" stores "12345678". A shorter value is still possible, and the submit
            // check catches it.
            OutlinedTextField(
                value = dni,
                onValueChange = { dni = it.filter(Char::isDigit).take(8) },
                label = { Text("DNI") },
                leadingIcon = { Icon(Icons.Filled.AccountBox, null) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // Names are stored as typed, without trimming; the submit check only tests whether
            // they are blank.
            OutlinedTextField(
                value = nombres,
                onValueChange = { nombres = it },
                label = { Text("Nombres") },
                leadingIcon = { Icon(Icons.Filled.Person, null) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            OutlinedTextField(
                value = apellidos,
                onValueChange = { apellidos = it },
                label = { Text("Apellidos") },
                leadingIcon = { Icon(Icons.Filled.Person, null) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )

            // The registration error from uiState takes priority, and the local form error shows
            // only when uiState has none.
            val registroError = uiState.value.registrarError ?: formErr
            // El teléfono se marca en error cuando el mensaje lo menciona o habla de un campo obligatorio
            val telefonoError = registroError?.let {
                // Matching ignores case, so both local phone messages (empty, or not 9 digits)
                // flag the field, as does any message containing "obligatorio". "La referencia de
                // dirección es obligatoria." does not flag it, because it says obligatoria.
                it.contains("Teléfono", true) || it.contains("obligatorio", true)
            } == true
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Uses the same digit filter as DNI but capped at 9, and the supporting text
                // appears only while telefonoError is true.
                OutlinedTextField(
                    value = telefono,
                    onValueChange = { telefono = it.filter(Char::isDigit).take(9) },
                    label = { Text("Teléfono") },
                    leadingIcon = { Icon(Icons.Filled.Phone, null) },
                    supportingText = if (telefonoError) {
                        { Text("Obligatorio", color = errorCleanBlue) }
                    } else null,
                    isError = telefonoError,
                    modifier = Modifier.weight(1f),
                    textStyle = MaterialTheme.typography.bodyLarge,
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
                // WhatsApp uses the 9-digit filter but is optional and never shows an error state;
                // the submit check validates it only when it is not blank.
                OutlinedTextField(
                    value = whatsapp,
                    onValueChange = { whatsapp = it.filter(Char::isDigit).take(9) },
                    label = { Text("WhatsApp") },
                    leadingIcon = { Icon(Icons.Filled.Call, null) },
                    modifier = Modifier.weight(1f),
                    textStyle = MaterialTheme.typography.bodyLarge,
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
            }
            // The email is kept as typed, and surrounding spaces are removed only when validating
            // and when sending.
            OutlinedTextField(
                value = correo,
                onValueChange = { correo = it },
                label = { Text("Correo") },
                leadingIcon = { Icon(Icons.Filled.Email, null) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )

            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The open flag for the province menu is remembered here rather than hoisted, so
                // it resets if this content leaves composition.
                var provExp by remember { mutableStateOf(false) }
                ExposedDropdownMenuBox(
                    expanded = provExp,
                    onExpandedChange = { provExp = it },
                    modifier = Modifier.weight(1f)
                ) {
                    // The field is read-only, so the province can change only through the menu
                    // items below.
                    OutlinedTextField(
                        value = provincia,
                        onValueChange = noopStringHandler,
                        readOnly = true,
                        label = { Text("Provincia") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = provExp) },
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                        textStyle = MaterialTheme.typography.bodyLarge,
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                    ExposedDropdownMenu(
                        expanded = provExp,
                        onDismissRequest = { provExp = false }
                    ) {
                        // One item is shown per key of DISTRITOS_POR_PROVINCIA, in that map's
                        // iteration order. Picking a province also clears distrito, so a district
                        // from the previous province cannot stay selected.
                        Constants.DISTRITOS_POR_PROVINCIA.keys.forEach { opcion ->
                            DropdownMenuItem(
                                text = { Text(opcion) },
                                onClick = { provincia = opcion; distrito = ""; provExp = false }
                            )
                        }
                    }
                }
                // The district list follows the current province. A province that is not a key,
                // such as the initial empty value, gives an empty list, which also switches the
                // placeholder to "Elija provincia".
                val distritos = Constants.DISTRITOS_POR_PROVINCIA[provincia] ?: emptyList()
                // This flag is kept as a MutableState object, not only delegated, so the holder
                // itself can be passed to DistritoMenuContent together with distritoState.
                val distExpState = remember { mutableStateOf(false) }
                var distExp by distExpState
                ExposedDropdownMenuBox(
                    expanded = distExp,
                    onExpandedChange = { distExp = it },
                    modifier = Modifier.weight(1f)
                ) {
                    // Typing does not change distrito, and within this file it is only reset by a
                    // province change.
                    OutlinedTextField(
                        value = distrito,
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Distrito") },
                        placeholder = {
                            Text(
                                if (distritos.isEmpty()) "Elija provincia"
                                else "Seleccione"
                            )
                        },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = distExp) },
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                        textStyle = MaterialTheme.typography.bodyLarge,
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                    ExposedDropdownMenu(
                        expanded = distExp,
                        onDismissRequest = { distExp = false }
                    ) {
                        DistritoMenuContent(distritos, distritoState, distExpState)
                    }
                }
            }
            // Changes go through DireccionFieldChange, built from the direccion holder, instead of
            // an inline assignment like the other text fields use.
            OutlinedTextField(
                value = direccion,
                onValueChange = DireccionFieldChange(direccionState),
                label = { Text("Referencia de dirección") },
                leadingIcon = { Icon(Icons.Filled.Home, null) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )

            // This message reads registrarCentroError, a different uiState field from the one
            // behind the phone highlight, and again falls back to formErr.
            val errorMsg = uiState.value.registrarCentroError ?: formErr
            // Nothing is drawn when both sources are null.
            if (errorMsg != null) Text(
                errorMsg,
                color = errorCleanBlue,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(Modifier.height(4.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Cancel only calls onDismiss, and field values stay in the caller's holders.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .weight(1f)
                        .height(54.dp),
                    shape = RoundedCornerShape(14.dp)
                ) { Text("Cancelar") }

                // The checks run in order, and the first failing message is stored in formErr, or
                // null when all pass; the view model is called only in the null case. The button
                // is disabled while uiState reports isRegistrandoYAsignandoCentro, so it cannot be
                // pressed again during that state.
                Button(
                    onClick = {
                        formErr = when {
                            // DNI must be exactly 8 digits. The input filter already limits length
                            // and content, so this check mainly rejects short or empty values such
                            // as "1234567".
                            !dni.matches(Regex("^\\d{8}$")) -> "El DNI debe tener 8 dígitos numéricos."
                            nombres.isBlank() -> "Ingrese los nombres."
                            apellidos.isBlank() -> "Ingrese los apellidos."
                            // An empty phone gets its own message before the format check. Both
                            // messages contain "Teléfono", so either one marks the phone field as
                            // in error.
                            telefono.isBlank() -> "El Teléfono es obligatorio para registrar al personero."
                            !telefono.matches(Regex("^\\d{9}$")) -> "El Teléfono debe tener 9 dígitos numéricos."
                            // WhatsApp is optional, so an empty value passes, but "98765432" (8
                            // digits) fails.
                            whatsapp.isNotBlank() && !whatsapp.matches(Regex("^\\d{9}$")) -> "El WhatsApp debe tener 9 dígitos numéricos."
                            correo.isNotBlank() && !correo.trim()
                                .matches(Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) -> "Ingrese un correo válido."
                            // Province and district are checked after the typed fields, so a user
                            // with several problems sees them one at a time.
                            provincia.isBlank() -> "Seleccione una provincia."
                            distrito.isBlank() -> "Seleccione un distrito."
                            direccion.isBlank() -> "La referencia de dirección es obligatoria."
                            else -> null
                        }
                        if (formErr == null) {
                            // Only the email is trimmed before sending, and the other values go
                            // out as they are held in state.
                            viewModel.confirmarRegistrarYAsignarCentro(
                                dni = dni,
                                nombre = nombres,
                                apellidos = apellidos,
                                correo = correo.trim(),
                                telefono1 = telefono,
                                whatsapp = whatsapp,
                                direccion = direccion,
                                provincia = provincia,
                                distrito = distrito
                            )
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(54.dp),
                    enabled = !uiState.value.isRegistrandoYAsignandoCentro,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE65100))
                ) { RegistrarAsignarButtonContent(uiState) }
            }
        }
    }
}
