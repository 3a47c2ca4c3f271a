/*
 * Builds the body of a modal for registering a personero by DNI and assigning them to a voting
 * centre and mesa, in two steps. Step one edits the DNI stored in the view model, offers a search,
 * shows the ONPE/RENIEC result and lets the user confirm centre and mesa. Step two appears once
 * mostrarSeccionFormulario is true and both centre and mesa are set. It is a locally held
 * personal-data form that is submitted through RegistrarClickAction. Most inputs are fixed
 * constructor values, while `state` is read live on each recomposition, and every user decision is
 * sent to `vm` rather than changing those constructor values.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.Persona
import com.ralnevel.personeros.data.models.ReniecResponse
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM
import com.ralnevel.personeros.utils.Constants

import kotlinx.coroutines.launch

/** Contenido del modal FAB de registro rápido por DNI. */
internal class FabRegistroRapidoDniModalContent(
    private val onpeDatosCargados: Boolean,
    private val personaPreview: Persona?,
    private val reniecOk: Boolean,
    private val ren: ReniecResponse?,
    private val nombresOnpe: String,
    private val apellidosOnpe: String,
    private val fabCentro: CentroVotacion?,
    private val fabMesa: Mesa?,
    private val esPersoneroCentro: Boolean,
    private val mostrarSeccionFormulario: Boolean,
    private val state: State<PersoneroCentroUiState>,
    private val vm: PersoneroCentroVM,
    private val direccionOnpe: String,
    private val mesasDeCentro: List<Mesa>,
    private val onDismiss: () -> Unit,
    private val provinciaOnpe: String,
    private val distritoOnpe: String
) {

    /**
     * Draws both steps from the constructor snapshot plus the live `state`. The opt-in is required
     * because ExposedDropdownMenuBox and menuAnchor are experimental Material3 API. Values such as
     * fabCentro, fabMesa and mostrarSeccionFormulario are fixed for this instance, so a view-model
     * change to them only shows here when the caller builds the content again with new values.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(scope: ColumnScope) {
        // Puts the caller's ColumnScope in receiver position for the whole body, so the modal
        // content is laid out as a child of the host column.
        with(scope) {
                        // One scrolling column holds both steps, so the long second-step form
                        // stays reachable on small screens; spacedBy puts a uniform 10dp gap
                        // between every direct child.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Surface(
                                    modifier = Modifier.size(44.dp),
                                    shape = RoundedCornerShape(12.dp),
                                    color = Color(0xFF7B1FA2)
                                ) {
                                }
                                Spacer(Modifier.width(10.dp))
                                // weight(1f) lets the title column take all width left after the
                                // 44dp tile and 10dp spacer, so long subtitles wrap instead of
                                // pushing the row wider.
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        "Asignar Personero · ONPE",
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.titleMedium
                                    )
                                    // The subtitle follows the step: with mostrarSeccionFormulario
                                    // true it prompts for Registrar y Asignar, otherwise it
                                    // describes the DNI → centre/mesa → Continuar path.
                                    Text(
                                        if (mostrarSeccionFormulario) "Confirme datos y presione Registrar y Asignar" else "Ingrese DNI → valide centro/mesa → Continuar",
                                        color = Color(0xFF546E7A),
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }

                                // The chip is only a label; its onClick is empty, so tapping it
                                // changes nothing.
                                AssistChip(
                                    modifier = Modifier.fillMaxWidth(),
                                    onClick = {},
                                    colors = AssistChipDefaults.assistChipColors(
                                        containerColor = Color(0xFFF3E5F5),
                                        labelColor = Color(0xFF4A148C)
                                    ),
                                    label = { Text("Registro rápido por DNI · ONPE") },
                                    leadingIcon = {}
                                )

                                // DNI siempre editable
                                OutlinedTextField(
                                    value = state.value.dniLookup,
                                    onValueChange = UpdateDniLookupAction(vm),
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { Text("DNI (8 dígitos)") },
                                    leadingIcon = {},
                                    trailingIcon = {
                                        if (state.value.dniLookupLoading || state.value.reniecCargando) {
                                            // The field's spinner shows while either
                                            // dniLookupLoading or reniecCargando is true. The
                                            // field's error flag needs a non-blank value whose
                                            // trimmed length is not 8 and reniecUsado false, so
                                            // "1234" is flagged but "12345678 " is not, since it
                                            // trims to eight characters.
                                            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                                        }
                                    },
                                    shape = RoundedCornerShape(12.dp),
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    isError = state.value.dniLookup.isNotBlank() && state.value.dniLookup.trim().length != 8 && !state.value.reniecUsado  )

                                // Sin resultado ONPE todavía: botón de búsqueda
                                if (state.value.dniLookup.trim().length == 8 && !onpeDatosCargados) {
                                    // The enclosing check requires a trimmed eight-character DNI
                                    // and no loaded ONPE data. A lookup result counts only when
                                    // `encontrado` is exactly true, so a null result or one with
                                    // encontrado false both leave the search button visible.
                                    val hasResult = state.value.dniLookupResult?.encontrado == true
                                    if (!hasResult) {
                                        // Disabled while either lookup is in flight, so the search
                                        // can't be fired again before the previous one finishes;
                                        // the label comes from BuscarButtonContent given the same
                                        // `state`.
                                        Button(
                                            onClick = BuscarPersonaPorDniAction(vm),
                                            modifier = Modifier.fillMaxWidth().height(50.dp),
                                            shape = RoundedCornerShape(12.dp),
                                            colors = ButtonDefaults.buttonColors(containerColor = primaryCleanBlue),
                                            enabled = !state.value.dniLookupLoading && !state.value.reniecCargando
                                        ) { BuscarButtonContent(state) }
                                    }
                                }

                                // -- Resultado ONPE/RENIEC --
                                val onpeSugerenciaMesa = state.value.onpeSugirioNumMesa
                                // Blank RENIEC mesa numbers become null, so a num_mesa of "" or "
                                // " counts the same as no mesa at all, both here and in the result
                                // card.
                                val mesaFromReniec = ren?.num_mesa?.takeIf { it.isNotBlank() }
                                // The result block needs either a Persona preview or a successful
                                // RENIEC answer; with neither, nothing between the DNI controls
                                // and the centre/mesa section is drawn.
                                if (personaPreview != null || reniecOk) {
                                    // Each RENIEC location field is normalised the same way,
                                    // turning blank strings into null, so the result card only has
                                    // to test for null.
                                    val nombreLocal = ren?.nombre_local?.takeIf { it.isNotBlank() }
                                    val codLocal = ren?.cod_local?.takeIf { it.isNotBlank() }
                                    val dpto = ren?.departamento?.takeIf { it.isNotBlank() }
                                    val prov = ren?.provincia?.takeIf { it.isNotBlank() }
                                    val dist = ren?.distrito?.takeIf { it.isNotBlank() }

                                    // The card appears only when there is something worth showing:
                                    // e.g. reniecOk true but both ONPE name strings blank and
                                    // num_mesa blank gives no card at all.
                                    if (nombresOnpe.isNotBlank() || apellidosOnpe.isNotBlank() || mesaFromReniec != null) {
                                        // The card background is one of two fixed colours chosen
                                        // by reniecUsado, so the user can tell which source filled
                                        // the data.
                                        ElevatedCard(
                                            shape = RoundedCornerShape(12.dp),
                                            colors = CardDefaults.elevatedCardColors(
                                                containerColor = if (state.value.reniecUsado) Color(0xFFE8F5E9) else Color(0xFFF3E5F5)
                                            )
) {
                                            // All display values are passed already normalised;
                                            // the card also receives `state` and the ONPE address
                                            // string.
                                            DniModalOnpeResultCard(nombresOnpe, apellidosOnpe, mesaFromReniec, nombreLocal, codLocal, dpto, prov, dist, direccionOnpe, state)
                                        }
                                    }

                                }

                                // -- Selector de Centro y Mesa --
                                val onpeTieneSugerenciaMesa = !onpeSugerenciaMesa.isNullOrBlank() ||
                                    ren?.num_mesa?.isNotBlank() == true ||
                                    onpeDatosCargados
                                // Local copies of the chosen centre and mesa are used by every
                                // later check in both steps, including the Continuar gate and the
                                // form section.
                                val centroDef = fabCentro;  val mesaDef = fabMesa;
                                // The centre/mesa section shows when a mesa is suggested from any
                                // source, meaning a non-blank onpeSugirioNumMesa, a non-blank
                                // RENIEC num_mesa or loaded ONPE data, or when a centre or mesa is
                                // already chosen.
                                if (onpeTieneSugerenciaMesa || fabCentro != null || fabMesa != null) {
                                    Divider(color = Color(0xFFE0E0E0))
                                    Text(
                                        "\uD83D\uDCCD Confirme centro y mesa electorales (precargados desde ONPE)",
                                        fontWeight = FontWeight.SemiBold,
                                        style = MaterialTheme.typography.labelLarge
                                    )

                                    // Centro (fijo si es personero centro)
                                    if (!esPersoneroCentro) {
                                        // Plain remember with no key: the open/closed flag lives
                                        // as long as this branch stays composed, and is reset only
                                        // if the user becomes a centre personero and back.
                                        val expandCentro = remember { mutableStateOf(false) }
                                        // The box's expand callback is built by expandCentroToggle
                                        // from the same holder, so opening and closing both go
                                        // through expandCentro.
                                        ExposedDropdownMenuBox(
                                            expanded = expandCentro.value,
                                            onExpandedChange = expandCentroToggle(expandCentro)
                                        ) {
                                            // Read-only display of the chosen centre, empty when
                                            // none is chosen; menuAnchor ties the dropdown's
                                            // position and width to this field.
                                            OutlinedTextField(
                                                value = centroDef?.nombre ?: "",
                                                onValueChange = FabDniModalTextSink,
                                                label = { Text("Centro de votación") },
                                                readOnly = true,
                                                shape = RoundedCornerShape(12.dp),
                                                modifier = Modifier.menuAnchor().fillMaxWidth()
                                            )
                                            // ExposedDropdownMenu is a member of the box's scope,
                                            // so it resolves through the ExposedDropdownMenuBox
                                            // receiver without an import.
                                            ExposedDropdownMenu(
                                                expanded = expandCentro.value,
                                                onDismissRequest = { expandCentro.value = false }
                                            ) {
                                                // One item per centre in the order the view model
                                                // lists them. A pick closes the menu, then calls
                                                // seleccionarFabCentro. The chosen name only appears
                                                // once this content is rebuilt with the new
                                                // fabCentro. An empty list gives an empty menu.
                                                state.value.centros.forEach { centroItem ->
                                                    DropdownMenuItem(
                                                        text = { Text(centroItem.nombre) },
                                                        onClick = {
                                                            expandCentro.value = false
                                                            vm.seleccionarFabCentro(centroItem)
                                                        }
                                                    )
                                                }
                                            }
                                        }
                                    }else
                                    {
                                        // A centre personero cannot change centre: the choice is
                                        // shown as a fixed chip, and nothing at all is drawn here
                                        // when no centre is set.
                                        if(centroDef !=null)
                                        AssistChip(
                                            onClick = {},
                                            label = { FabVotacionLabel(centroDef) },
                                            modifier = Modifier.fillMaxWidth(),
                                            leadingIcon = {},
                                            colors = AssistChipDefaults.assistChipColors(
                                                containerColor = Color(0xFFE3F2FD),
                                                labelColor = Color(0xFF0D47A1)
                                            )
                                        )
                                    }

                                    // Mesa
                                    run {
                                        // Keyed on the centre id, so changing centre throws away
                                        // the old flag and the mesa menu starts closed; a null
                                        // centre is a valid key.
                                        val expandMesa = remember(centroDef?.id_centro) { mutableStateOf(false) }
                                        ExposedDropdownMenuBox(
                                            expanded = expandMesa.value,
                                            onExpandedChange = ToggleExpandMesa(expandMesa)
                                        ) {
                                            // The field and menu for the mesa are drawn by
                                            // MesaDropdownContent. It gets the chosen mesa, only
                                            // the mesas of the current centre, the expand holder
                                            // and `vm`.
                                            MesaDropdownContent(mesaDef, mesasDeCentro, expandMesa, vm)
                                        }
                                    }


                                }
                                // Step-one error from the view model; it is hidden while the form
                                // is showing because the form repeats the same registrarError
                                // further down.
                                val error = state.value.registrarError
                                if (error != null && !mostrarSeccionFormulario ) {
                                    Text(
                                        error,
                                        color = errorCleanBlue,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                                // Cancel and Continuar share the row width equally through
                                // weight(1f) and a fixed 50dp height.
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Cancel only calls the caller's onDismiss; nothing is sent to
                                    // the view model here.
                                    OutlinedButton(
                                        onClick = { onDismiss() },
                                        modifier = Modifier.weight(1f).height(50.dp),
                                        shape = RoundedCornerShape(12.dp)) { Text("Cancelar") }
                                    // First runs the callback built by
                                    // ConfirmarFabAbrirAsignarMesaAction, then asks the view model
                                    // to show the form. The button needs a trimmed 8-char DNI,
                                    // either loaded ONPE data or a found lookup, and both centre
                                    // and mesa. So a found DNI with no mesa keeps it disabled.
                                    Button(
                                        onClick = {
                                            ConfirmarFabAbrirAsignarMesaAction(vm)()
                                            vm.mostrarSeccionFormularioFab()
                                        },
                                        modifier = Modifier.weight(1f).height(50.dp),
                                        enabled =  state.value.dniLookup.trim().length == 8 && (onpeDatosCargados || state.value.dniLookupResult?.encontrado == true) && centroDef!=null
                                                && mesaDef!=null, shape = RoundedCornerShape(12.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7B1FA2)
                                        )
                                      )
                                    { Text("Continuar") }
                                }


                                // The form needs all three conditions; inside this block centroDef
                                // and mesaDef are non-null, so their fields are read without null
                                // checks.
                                if (mostrarSeccionFormulario && centroDef != null && mesaDef !=null ) {
                                    // Every form field is seeded once when the section enters
                                    // composition and then edited locally; later changes to the
                                    // constructor values do not overwrite what the user typed. DNI
                                    // prefers the lookup value, then the preview's dni, then "".
                                    val dniState = remember { mutableStateOf(state.value.dniLookup.ifBlank { personaPreview?.dni ?: "" }) }
                                    var dni by dniState
                                    val nombresState = remember { mutableStateOf(nombresOnpe.ifBlank { personaPreview?.nombre ?: "" }) }
                                    var nombres by nombresState
                                    val apellidosState = remember { mutableStateOf(apellidosOnpe.ifBlank { personaPreview?.apellidos ?: "" }) }
                                    var apellidos by apellidosState
                                    val telefonoState = remember { mutableStateOf(personaPreview?.telefono1 ?: "") }
                                    var telefono by telefonoState
                                    val whatsappState = remember { mutableStateOf(personaPreview?.telefono2 ?: "") }
                                    var whatsapp by whatsappState
                                    val correoState = remember { mutableStateOf(personaPreview?.correo?: "") }
                                    var correo by correoState
                                    // Province prefers the ONPE value and falls back to the
                                    // centre's; e.g. a blank provinciaOnpe yields
                                    // centroDef.provincia. District follows the same rule.
                                    val provinciaState = remember { mutableStateOf(provinciaOnpe.takeIf { it.isNotBlank() } ?: centroDef.provincia ) }
                                    var provincia by provinciaState
                                    val distritoState = remember { mutableStateOf(distritoOnpe.takeIf { it.isNotBlank() } ?:centroDef.distrito) }
                                    var distrito by distritoState
                                    val direccionState = remember { mutableStateOf(direccionOnpe.ifBlank { personaPreview?.direccion ?: "" }) }
                                    var direccion by direccionState
                                    // Error and warning messages for the form start empty. They
                                    // are passed below as holders, together with the field
                                    // holders, so the register callback works with current values
                                    // and can set messages.
                                    val formErrState = remember { mutableStateOf<String?>(null) }
                                    var formErr by formErrState
                                    val warningState = remember { mutableStateOf<String?>(null) }
                                    var warningMesaCoincidencia by warningState

                                    // The Unit key makes this run once each time the form section
                                    // enters composition, so hiding and reopening the form logs
                                    // again.
                                    LaunchedEffect(Unit) {
                                        logSeccionDosAbierta(centroDef, mesaDef)
                                    }

                                    Divider(color = Color(0xFF7B1FA2), thickness = 2.dp)
                                    Spacer(Modifier.height(2.dp))
                                    AssistChip(
                                        modifier = Modifier.fillMaxWidth(),
                                        onClick = {},
                                        colors = AssistChipDefaults.assistChipColors(
                                            containerColor = Color(0xFFFFF8E1),
                                            labelColor = Color(0xFF7B1FA2)
                                        ),
                                        label = { Text("Datos del personero") },
                                        leadingIcon = {}
                                    )
                                    // Read-only summary of the centre and mesa being assigned;
                                    // changing them requires going back to step one.
                                    ElevatedCard(
                                        modifier = Modifier.fillMaxWidth(),
                                        shape = RoundedCornerShape(14.dp),
                                        colors = CardDefaults.elevatedCardColors(containerColor = Color(0xFFE3F2FD))
                                    ) {
                                        Column(Modifier.padding(12.dp)) {
                                            Text(centroDef.nombre, fontWeight = FontWeight.Bold)
                                            Text("Mesa ${mesaDef.num_mesa}", color = Color(0xFF334155))
                                        }
                                    }
                                    AssistChip(
                                        onClick = {},
                                        colors = AssistChipDefaults.assistChipColors(
                                            containerColor = Color(0xFFF3E5F5)
                                        ),
                                        label = { Text("Registro directo") },
                                        leadingIcon = {}
                                    )

                                    // This DNI is separate from the lookup field at the top: its
                                    // change handler is built from dniState alone, not from `vm`.
                                    OutlinedTextField(
                                        value = dni,
                                        onValueChange = DniChange(dniState),
                                        modifier = Modifier.fillMaxWidth(),
                                        textStyle = MaterialTheme.typography.bodyLarge,
                                        label = { Text("DNI") },
                                        leadingIcon = {},
                                        shape = RoundedCornerShape(12.dp),
                                        singleLine = true)

                                    OutlinedTextField(
                                        value = nombres,
                                        onValueChange = NombresChange(nombresState),
                                        modifier = Modifier.fillMaxWidth(),
                                        textStyle = MaterialTheme.typography.bodyLarge,
                                        label = { Text("Nombres") },
                                        leadingIcon = {},
                                        shape = RoundedCornerShape(12.dp),
                                        singleLine = true)

                                    OutlinedTextField(
                                        value = apellidos,
                                        onValueChange = ApellidosChange(apellidosState),
                                        modifier = Modifier.fillMaxWidth(),
                                        textStyle = MaterialTheme.typography.bodyLarge,
                                        label = { Text("Apellidos") },
                                        leadingIcon = {},
                                        shape = RoundedCornerShape(12.dp),
                                        singleLine = true)
                                    // The view model's registrarError wins over the form's own
                                    // error when both exist.
                                    val errorMsg = state.value.registrarError ?: formErr
                                    // Matching ignores case, so any error mentioning "teléfono" or
                                    // "obligatorio" in any casing marks the phone field, and only
                                    // while the form section is shown.
                                    val telefonoTieneError = mostrarSeccionFormulario && errorMsg != null &&
                                        (errorMsg.contains("Teléfono", ignoreCase = true)
                                        || errorMsg.contains("obligatorio", ignoreCase = true ))


                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // The "Teléfono obligatorio" helper text appears only when
                                        // telefonoTieneError is true; the error outline also
                                        // checks for a blank phone alongside a message naming the
                                        // phone.
                                        OutlinedTextField(
                                            value = telefono,
                                            onValueChange = TelefonoChange(telefonoState),
                                            modifier = Modifier.weight(1f),
                                            textStyle = MaterialTheme.typography.bodyLarge,
                                            label = { Text("Teléfono") },
                                            leadingIcon = {},
                                            supportingText = if (telefonoTieneError) {
                                                { Text("Teléfono obligatorio") }
                                            } else null,
                                            shape = RoundedCornerShape(12.dp),
                                            singleLine = true,
                                            isError = telefonoTieneError || (mostrarSeccionFormulario && telefono.isBlank() && errorMsg?.contains("Teléfono", ignoreCase = true) == true)
                                        )
                                        OutlinedTextField(
                                            value = whatsapp,
                                            onValueChange = WhatsappChange(whatsappState),
                                            modifier = Modifier.weight(1f),
                                            textStyle = MaterialTheme.typography.bodyLarge,
                                            label = { Text("WhatsApp") },
                                            leadingIcon = {},
                                            shape = RoundedCornerShape(12.dp),
                                            singleLine = true)
                                    }

                                    OutlinedTextField(
                                        value = correo,
                                        onValueChange = CorreoChange(correoState),
                                        modifier = Modifier.fillMaxWidth(),
                                        textStyle = MaterialTheme.typography.bodyLarge,
                                        label = { Text("Correo") },
                                        leadingIcon = {},
                                        shape = RoundedCornerShape(12.dp),
                                        singleLine = true)

                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // Province menu open flag, remembered for as long as the
                                        // form section is composed.
                                        var provExp by remember { mutableStateOf(false) }
                                        ExposedDropdownMenuBox(expanded = provExp, onExpandedChange = { provExp = it }, modifier = Modifier.weight(1f)) {
                                            OutlinedTextField(
                                                value = provincia,
                                                onValueChange = NoOpStringChange,
                                                readOnly = true,
                                                label = { Text("Provincia") },
                                                shape = RoundedCornerShape(12.dp),
                                                modifier = Modifier.menuAnchor().fillMaxWidth()
                                            )
                                            // Offered provinces are the keys of
                                            // DISTRITOS_POR_PROVINCIA in the map's iteration
                                            // order; a province that is not a key can't be picked
                                            // here.
                                            ExposedDropdownMenu(expanded = provExp, onDismissRequest = { provExp = false }) {
                                                // Choosing a province clears distrito, which must
                                                // then be picked from the new province's list.
                                                Constants.DISTRITOS_POR_PROVINCIA.keys.forEach { p ->
                                                    DropdownMenuItem(
                                                        text = { Text(p) },
                                                        onClick = {
                                                            provincia = p
                                                            distrito = ""
                                                            provExp = false
                                                        }
                                                    )
                                                }
                                            }

                                        }
                                        // Recomputed on every recomposition from the current
                                        // province, so a new pick at once changes the district
                                        // list. A province seeded from ONPE or the centre that is
                                        // not a map key gives an empty list and an empty menu.
                                        val distritos = Constants.DISTRITOS_POR_PROVINCIA[provincia] ?: emptyList()
                                        var distExp by remember { mutableStateOf(false) }

                                        // The district dropdown sits in the same row with equal
                                        // weight; its menu lists only `distritos` for the current
                                        // province.
                                        ExposedDropdownMenuBox(expanded = distExp, onExpandedChange = { distExp = it }, modifier = Modifier.weight(1f)) {
                                            OutlinedTextField(
                                                value = distrito,
                                                onValueChange = NoOpStringChange,
                                                readOnly = true,
                                                label = { Text("Distrito") },
                                                shape = RoundedCornerShape(12.dp),
                                                modifier = Modifier.menuAnchor().fillMaxWidth()
                                            )
                                            ExposedDropdownMenu(expanded = distExp, onDismissRequest = { distExp = false }) {
                                                // Picking a district stores it and closes the menu;
                                                // the province is left unchanged.
                                                distritos.forEach { d ->
                                                    DropdownMenuItem(
                                                        text = { Text(d) },
                                                        onClick = {
                                                            distrito = d
                                                            distExp = false
                                                        }
                                                    )
                                                }
                                            }

                                        }
                                    }

                                    // Dirección: se precarga desde ONPE y es editable
                                    OutlinedTextField(
                                        value = direccion,
                                        onValueChange = DireccionValueChange(direccionState),
                                        modifier = Modifier.fillMaxWidth(),
                                        textStyle = MaterialTheme.typography.bodyLarge,
                                        label = { Text("Dirección") },
                                        leadingIcon = {},
                                        shape = RoundedCornerShape(12.dp),
                                        singleLine = true
                                    )
                                    // Error
                                    val error = state.value.registrarError ?: formErr
                                    // Shown for any error, including the phone-related ones that
                                    // also mark the phone field.
                                    if (error != null) {
                                        Text(error, color = errorCleanBlue, style = MaterialTheme.typography.bodyMedium)
                                    }
                                    // The mesa-match warning is drawn only when set, below the
                                    // error and in a fixed colour.
                                    warningMesaCoincidencia?.let { warning ->
                                        Spacer(Modifier.height(2.dp))
                                        Text(warning, color = Color(0xFFFFC107), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                                    }
                                    Spacer(Modifier.height(4.dp))
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // Volver runs the callback built by
                                        // OcultarFormularioFabAction; when the form leaves
                                        // composition, all of its remembered field values are
                                        // dropped and reseeded on return.
                                        OutlinedButton(
                                            onClick = OcultarFormularioFabAction(vm),
                                            modifier = Modifier.weight(1f).height(54.dp),
                                            shape = RoundedCornerShape(14.dp)) { Text("Volver") }
                                        // This scope belongs to the form section's composition, so
                                        // any work launched from the register button is cancelled
                                        // if the section leaves composition.
                                        val btnScope = rememberCoroutineScope()
                                        // The register callback receives every field holder, both
                                        // message holders, `state`, `vm` and the chosen centre and
                                        // mesa. Disabling the button while isRegistrandoYAsignando
                                        // is true blocks a second submit during a running one.
                                        Button(
                                            onClick = RegistrarClickAction(mesaDef, btnScope, dniState, nombresState, apellidosState, formErrState, state, warningState, vm, centroDef, telefonoState, whatsappState, correoState, provinciaState, distritoState, direccionState),
                                            modifier = Modifier.weight(1f).height(54.dp),
                                            enabled =  !state.value.isRegistrandoYAsignando,
                                            shape = RoundedCornerShape(14.dp),
                                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7B1FA2))
                                        ) {
                                            // While registration runs, a white spinner replaces
                                            // the label inside the same button, so the button
                                            // keeps its size.
                                            if (state.value.isRegistrandoYAsignando) {
                                                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = Color.White)
                                            } else {
                                                Text("Registrar y Asignar", fontWeight = FontWeight.Bold)
                                            }
                                        }
                                    }
                                }
                            }
        }
    }

}
