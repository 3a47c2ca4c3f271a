/*
 * Renders the body of a modal that registers a personero directly for one mesa of a voting centre.
 * Each field value, the form error and the mesa warning are MutableState holders owned by the
 * caller, so this composable reads and writes them in place. Its own remembered state is the
 * scroll position, two dropdown-expansion flags and a coroutine scope. The register button hands
 * all the holders to RegistrarPersoneroClick along with the view model and the ui state. That ui
 * state also drives the title, the RENIEC banner, the error text and whether the button is
 * enabled. The accessor and setter functions at the end read or write the same holders.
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

/**
 * The opt-in is needed because TopAppBar and ExposedDropdownMenuBox are experimental Material 3
 * APIs. The caller keeps every form value, so values typed here persist across recompositions of
 * this content and can be read by the caller after it closes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RegistrarPersoneroDirectoModalContent(
    mesa: Mesa,
    state: State<PersoneroCentroUiState>,
    onDismiss: () -> Unit,
    dni: MutableState<String>,
    nombres: MutableState<String>,
    apellidos: MutableState<String>,
    correo: MutableState<String>,
    direccion: MutableState<String>,
    centro: CentroVotacion,
    formErr: MutableState<String?>,
    telefono: MutableState<String>,
    whatsapp: MutableState<String>,
    provincia: MutableState<String>,
    distrito: MutableState<String>,
    warningMesaCoincidencia: MutableState<String?>,
    viewModel: PersoneroCentroVM
) {
    // The outer column holds the app bar and the body. Only the inner column scrolls, so the bar
    // with its close button stays fixed while a long form scrolls beneath it.
    Column {
        // The subtitle follows the assignment flow; the button label shows the registration in
        // progress.
        TopAppBar(
            title = {
                RegistrarPersoneroDirectoModalTitle(mesa, state)
            },
            navigationIcon = {
                RegistrarPersoneroDirectoModalCloseButton(onDismiss)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
        )
        // Scrolling is applied after the padding, so the 16dp inset scrolls with the content.
        // Arrangement.spacedBy puts 10dp between every child, including the conditional banners
        // below.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Shows which centre and mesa the new personero will be tied to, taken from the centro
            // and mesa arguments and not from the ui state.
            ElevatedCard(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.elevatedCardColors(containerColor = Color(0xFFE3F2FD))
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(centro.nombre, fontWeight = FontWeight.Bold)
                    Text("Mesa ${mesa.nombreCompleto}")
                }
            }

            // Both checks must pass: a set reniecUsado flag with a null result shows no banner.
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

            // The empty onClick makes the chip a static label. Tapping it changes no state.
            AssistChip(
                onClick = {},
                label = { Text("Registro directo") },
                leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                colors = AssistChipDefaults.assistChipColors(containerColor = Color(0xFFF3E5F5))
            )

            // Non-digits are removed before truncating. For example, pasting "12.345.678-9" keeps
            // "123456789", and take(8) stores "12345678". The field can therefore never hold more
            // than eight digits.
            OutlinedTextField(
                value = dni.value,
                onValueChange = {
                    val clean = it.filter { char -> char.isDigit() }
                    dni.value = clean.take(8)
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("DNI") },
                leadingIcon = { Icon(Icons.Default.AccountBox, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // The change handler comes from a factory given the holder, so any filtering of the
            // name happens there, unlike the DNI filter written inline above.
            OutlinedTextField(
                value = nombres.value,
                onValueChange = NombresChange(nombres),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Nombres") },
                leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            OutlinedTextField(
                value = apellidos.value,
                onValueChange = ApellidosChange(apellidos),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Apellidos") },
                leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // registrarError from the view model wins over the local formErr. Only one of the two
            // messages drives the phone highlight.
            val errorMsg = state.value.registrarError ?: formErr.value
            // The match is on message text, ignoring case. "Teléfono inválido" matches, and so
            // does any message containing "obligatorio", whichever field it names. When either
            // matches, the phone field turns red and shows the fixed text "Teléfono obligatorio".
            val telefonoTieneError = errorMsg != null && (errorMsg.contains("Teléfono", ignoreCase = true) || (errorMsg.contains("obligatorio", ignoreCase = true)))
            // Both fields take weight(1f), so phone and WhatsApp split the row width evenly. Top
            // alignment keeps them level when only the phone field grows a supporting line.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                OutlinedTextField(
                    value = telefono.value,
                    onValueChange = TelefonoChange(telefono),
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
                    onValueChange = WhatsappChange(whatsapp),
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
                onValueChange = CorreoChange(correo),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Correo") },
                leadingIcon = { Icon(Icons.Default.Email, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // Province and district sit side by side at equal width. The district options depend
            // on the province chosen on the left.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The expansion flag is remembered as a state object. The delegated var and the
                // helpers ProvinciaExpandedToggle and TrailingIconContent then act on one shared
                // flag.
                val provExpState = remember { mutableStateOf(false) }
                var provExp by provExpState
                ExposedDropdownMenuBox(expanded = provExp, onExpandedChange = ProvinciaExpandedToggle(provExpState), modifier = Modifier.weight(1f)) {
                    // This field is read-only. A province can only be set through the menu items,
                    // so provincia always holds a map key or its prior value. Choosing one clears
                    // distrito, which must then be picked from that province's list.
                    OutlinedTextField(
                        value = provincia.value,
                        onValueChange = NoOpStringChange,
                        readOnly = true,
                        label = { Text("Provincia") },
                        trailingIcon = { TrailingIconContent(provExpState) },
                        singleLine = true,
                        modifier = Modifier.menuAnchor().fillMaxWidth()
                    )
                    // Dismissing by tapping outside only closes the menu. provincia and distrito
                    // keep their values.
                    ExposedDropdownMenu(expanded = provExp, onDismissRequest = { provExp = false }) {
                        // Options appear in the map's key iteration order, one item per province.
                        Constants.DISTRITOS_POR_PROVINCIA.keys.forEach { opcion ->
                            DropdownMenuItem(
                                text = { Text(opcion) },
                                onClick = {
                                    provincia.value = opcion
                                    distrito.value = ""
                                    provExp = false
                                }
                            )
                        }
                    }
                }
                // Before a province is chosen, or if provincia holds a value that is not a key,
                // this falls back to an empty list. The district menu then has no options.
                val distritos = Constants.DISTRITOS_POR_PROVINCIA[provincia.value] ?: emptyList()
                // This flag is kept separate from the province flag, so opening one menu does not
                // open the other.
                val distExpState = remember { mutableStateOf(false) }
                var distExp by distExpState
                // Unlike the province box, the toggle is written inline and flips the flag on each
                // anchor tap.
                ExposedDropdownMenuBox(expanded = distExp, onExpandedChange = { distExp = !distExp }, modifier = Modifier.weight(1f)) {
                    // DistritoExposedField returns a function of the box scope. It is invoked here
                    // with this box's receiver so it can use the scope's menu members.
                    DistritoExposedField(distExpState, distrito, distritos)(this)
                }
            }
            // Like the name fields, the address handler is built from its holder by a factory.
            OutlinedTextField(
                value = direccion.value,
                onValueChange = DireccionValueChange(direccion),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text("Dirección") },
                leadingIcon = { Icon(Icons.Default.Home, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )

            // Mensajes
            val error = state.value.registrarError ?: formErr.value
            // This uses the same precedence as errorMsg above. When no error is set, nothing is
            // drawn and no space is taken apart from the column spacing.
            error?.let {
                Text(it, color = errorCleanBlue, style = MaterialTheme.typography.bodyMedium)
            }
            // The warning is independent of the error, so both can show at once, error first. A
            // null value removes it.
            warningMesaCoincidencia.value?.let {
                // Adds 2dp on top of the column's 10dp spacing, setting the amber warning slightly
                // apart from the error line.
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
            // Both buttons take weight(1f) and a fixed 54dp height, so Cancel and Register are the
            // same size.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Cancel calls the same onDismiss as the close icon in the app bar.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f).height(54.dp),
                    shape = RoundedCornerShape(14.dp)
                ) { Text("Cancelar") }
                // This scope is tied to the modal's composition, so a launched registration is
                // cancelled if the modal leaves composition.
                val btnScope = rememberCoroutineScope()
                // The button is disabled while isRegistrandoYAsignando is true. A second tap
                // cannot launch another registration through btnScope until the ui state clears
                // that flag.
                Button(
                    onClick = RegistrarPersoneroClick(mesa, btnScope, dni, nombres, apellidos, formErr, state, warningMesaCoincidencia, centro, viewModel, telefono, whatsapp, correo, provincia, distrito, direccion),
                    modifier = Modifier.weight(1f).height(54.dp),
                    enabled = !state.value.isRegistrandoYAsignando,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7B1FA2)),
                    content = { RegistrarButtonLabel(state) }
                )
            }
        }
    }
}

// Accessors of the form state that the parent modal keeps in remember { mutableStateOf(...) }
internal fun dniValue(s: MutableState<String>): String = s.value
internal fun nombresValue(s: MutableState<String>): String = s.value
internal fun apellidosValue(s: MutableState<String>): String = s.value
internal fun telefonoValue(s: MutableState<String>): String = s.value
internal fun whatsappValue(s: MutableState<String>): String = s.value
internal fun correoValue(s: MutableState<String>): String = s.value
internal fun provinciaValue(s: MutableState<String>): String = s.value
internal fun distritoValue(s: MutableState<String>): String = s.value
internal fun direccionValue(s: MutableState<String>): String = s.value
/**
 * This is the one accessor for a Boolean holder. It reads an expansion flag rather than a form
 * value.
 */
internal fun distExpValue(s: MutableState<Boolean>): Boolean = s.value
internal fun setNombresValue(s: MutableState<String>, v: String) { s.value = v }
internal fun setApellidosValue(s: MutableState<String>, v: String) { s.value = v }
internal fun setTelefonoValue(s: MutableState<String>, v: String) { s.value = v }
internal fun setWhatsappValue(s: MutableState<String>, v: String) { s.value = v }
internal fun setCorreoValue(s: MutableState<String>, v: String) { s.value = v }
internal fun setDireccion(s: MutableState<String>, v: String) { s.value = v }
/**
 * Passing null clears the local error. The error line then disappears unless registrarError in the
 * ui state is set.
 */
internal fun setFormErr(s: MutableState<String?>, v: String?) { s.value = v }
/**
 * Passing null hides the amber warning line. Any non-null string is shown as is.
 */
internal fun setWarningMesaCoincidencia(s: MutableState<String?>, v: String?) { s.value = v }
/**
 * Returns the current snapshot of the ui state. A caller running in composition that reads it is
 * recomposed when the state changes.
 */
internal fun registrarPersoneroState(s: State<PersoneroCentroUiState>): PersoneroCentroUiState = s.value
