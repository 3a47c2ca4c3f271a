package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Grid3x3
import androidx.compose.material.icons.filled.HowToVote
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.ui.theme.errorCleanBlue
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.theme.successCleanBlue

/**
 * This card shows one voting centre with its centre-level personero, its table coverage and, when
 * expanded, its tables. A null mesas means the tables have not been loaded. isDesasignando and
 * isDesasignandoCentro hold the id currently being removed, or null when nothing is being removed.
 */
@Composable
private fun CentroCard(
    centro: CentroVotacion,
    mesas: List<Mesa>?,
    cargandoMesas: Boolean = false,
    errorMesas: String? = null,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onAsignarMesa: (Mesa) -> Unit,
    onAsignarCentro: () -> Unit,
    onDesasignarMesa: (Int) -> Unit,
    onDesasignarCentro: () -> Unit,
    onReemplazarCentro: () -> Unit,
    isDesasignando: Int?,
    isDesasignandoCentro: Int?,
    esPersoneroCentro: Boolean = false,
    onCall: (String) -> Unit,
    onWhatsApp: (String) -> Unit
) {
    // Share of the centre's tables that already have a personero, in percent
    val pct = if (centro.totalMesas > 0) {
        // The percentage counts personerosAsignados, not the mesasAsignadas figure printed beside
        // it, so the two numbers can differ. For example, 3 personeros over 12 tables gives 3 / 12
        // * 100 = 25.0. It can pass 100 when personerosAsignados exceeds totalMesas.
        centro.personerosAsignados.toFloat() / centro.totalMesas * 100f
    } else {
        // A centre reporting zero tables shows 0% instead of dividing by zero. In Float, 0 / 0
        // would give NaN and a positive count over 0 would give Infinity.
        0f
    }
    val tienePersoneroCentro = centro.tienePersonero
    // Each card keeps its own dropdown flag across recompositions. The flag resets when the card
    // leaves composition.
    var showCentroDropdown by remember { mutableStateOf(false) }
    // This is true only for the card whose id_centro matches the id being unassigned. A null
    // isDesasignandoCentro never matches, so no card shows the spinner.
    val centroEstaDesasignando = isDesasignandoCentro == centro.id_centro

    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon tile turns green once the centre has a personero, and uses the primary
                // colour otherwise.
                Surface(
                    modifier = Modifier.size(54.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = if (tienePersoneroCentro) Color(0xFF2E7D32).copy(alpha = 0.15f)
                    else primaryCleanBlue.copy(alpha = 0.15f)
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector = Icons.Default.HowToVote,
                            contentDescription = null,
                            tint = if (tienePersoneroCentro) Color(0xFF2E7D32) else primaryCleanBlue
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = centro.nombre_local,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = "C\u00f3digo: ${centro.codigo_local}",
                        color = Color(0xFF546E7A),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        text = "${centro.provincia} \u00b7 ${centro.distrito}",
                        style = MaterialTheme.typography.bodySmall
                    )
                    if (tienePersoneroCentro) {
                        Spacer(Modifier.height(6.dp))
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // When esPersoneroCentro is true, the chip is read-only: its onClick
                            // does nothing and no replace or remove menu is offered.
                            if (esPersoneroCentro) {
                                AssistChip(
                                    onClick = {},
                                    label = {
                                        Text(
                                            text = centro.nombrePersoneroCentro ?: "Personero de centro",
                                            style = MaterialTheme.typography.labelMedium
                                        )
                                    },
                                    leadingIcon = {
                                        Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp))
                                    },
                                    colors = AssistChipDefaults.assistChipColors(
                                        containerColor = Color(0xFFC8E6C9),
                                        labelColor = Color(0xFF1B5E20),
                                        leadingIconContentColor = Color(0xFF2E7D32)
                                    ),
                                    border = AssistChipDefaults.assistChipBorder(borderColor = Color(0xFF81C784))
                                )
                            } else {
                                // The Box lets the DropdownMenu anchor to the chip. weight(1f)
                                // leaves room in the row for the removal spinner beside it.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .wrapContentSize(Alignment.TopStart)
                                ) {
                                    AssistChip(
                                        onClick = { showCentroDropdown = true },
                                        label = {
                                            Text(
                                                text = centro.nombrePersoneroCentro ?: "Personero de centro",
                                                style = MaterialTheme.typography.labelMedium
                                            )
                                        },
                                        leadingIcon = {
                                            Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp))
                                        },
                                        trailingIcon = {
                                            Icon(Icons.Default.ArrowDropDown, contentDescription = null, modifier = Modifier.size(16.dp))
                                        },
                                        colors = AssistChipDefaults.assistChipColors(
                                            containerColor = Color(0xFFC8E6C9),
                                            labelColor = Color(0xFF1B5E20),
                                            leadingIconContentColor = Color(0xFF2E7D32),
                                            trailingIconContentColor = Color(0xFF2E7D32)
                                        ),
                                        border = AssistChipDefaults.assistChipBorder(borderColor = Color(0xFF81C784))
                                    )
                                    DropdownMenu(
                                        expanded = showCentroDropdown,
                                        onDismissRequest = { showCentroDropdown = false }
                                    ) {
                                        DropdownMenuItem(
                                            text = { Text("Reemplazar personero de centro") },
                                            onClick = {
                                                showCentroDropdown = false
                                                onReemplazarCentro()
                                            },
                                            leadingIcon = { Icon(Icons.Default.SwapHoriz, contentDescription = null, tint = primaryCleanBlue) }
                                        )
                                        DropdownMenuItem(
                                            text = { Text(if (centroEstaDesasignando) "Desasignando..." else "Quitar personero de centro") },
                                            onClick = {
                                                if (!centroEstaDesasignando) {
                                                    // The menu closes before the callback runs, so it
                                                    // does not stay open over whatever
                                                    // onDesasignarCentro triggers.
                                                    showCentroDropdown = false
                                                    onDesasignarCentro()
                                                }
                                            },
                                            leadingIcon = { Icon(Icons.Default.PersonRemove, contentDescription = null, tint = errorCleanBlue) },
                                            enabled = !centroEstaDesasignando
                                        )
                                    }
                                }
                                if (centroEstaDesasignando) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(18.dp),
                                        color = errorCleanBlue,
                                        strokeWidth = 2.dp
                                    )
                                }
                            }
                        }
                    }
                }
                // The card does not store its expansion. It only reports the tap, and isExpanded
                // comes back from the caller.
                IconButton(onClick = onToggleExpand) {
                    Icon(
                        imageVector = if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                        contentDescription = null
                    )
                }
            }

            // Assigning is offered only when the centre has no personero and esPersoneroCentro is
            // false. In any other case, this button is absent.
            if (!tienePersoneroCentro && !esPersoneroCentro) {
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = onAsignarCentro,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE65100)),
                    contentPadding = PaddingValues(vertical = 10.dp)
                ) {
                    Icon(Icons.Default.PersonAdd, contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text("Asignar personero de centro", fontWeight = FontWeight.SemiBold)
                }
            }

            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "${centro.mesasAsignadas}/${centro.totalMesas} mesas (Libres: ${centro.mesasLibres})",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(Modifier.width(8.dp))
                // String.format uses the device's default locale, so the decimal separator follows
                // it. For example, 25.0 may print as "25,0". From 80% upward, both this label and
                // the bar switch to the success colour.
                Text(
                    text = String.format("%.1f", pct) + "%",
                    color = if (pct >= 80f) successCleanBlue else primaryCleanBlue,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge
                )
            }
            Spacer(Modifier.height(6.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .background(primaryCleanBlue.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(minOf(pct / 100f, 1f))
                        .height(8.dp)
                        .background(if (pct >= 80f) successCleanBlue else primaryCleanBlue, RoundedCornerShape(4.dp))
                )
            }

            if (isExpanded) {
                Spacer(Modifier.height(14.dp))
                Divider()
                Spacer(Modifier.height(10.dp))
                Text(
                    text = "Mesas del Centro",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(Modifier.height(8.dp))

                // The order of these branches matters. A load in progress is checked before the
                // error, so an errorMesas value stays hidden while a reload runs. A list that is
                // already loaded stays visible during the refresh, and only a null list shows the
                // bare spinner.
                if (cargandoMesas && mesas == null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = primaryCleanBlue,
                            strokeWidth = 2.dp
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Cargando mesas...", style = MaterialTheme.typography.bodyMedium)
                    }
                } else if (cargandoMesas && mesas != null) {
                    // Keep showing the current tables while they are being refreshed
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // MesaRow takes its arguments by position in this order: asignar,
                        // desasignar, removing flag, call, WhatsApp. Reordering the parameters
                        // would silently swap the callbacks.
                        mesas.forEach { mesa ->
                            MesaRow(
                                mesa,
                                { onAsignarMesa(mesa) },
                                { onDesasignarMesa(mesa.id_mesa) },
                                isDesasignando == mesa.id_mesa,
                                onCall,
                                onWhatsApp
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                color = primaryCleanBlue,
                                strokeWidth = 2.dp
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                text = "Actualizando...",
                                color = Color(0xFF546E7A),
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                } else if (errorMesas != null) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFFFEBEE)
                    ) {
                        Text(
                            text = errorMesas,
                            color = errorCleanBlue,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(12.dp)
                        )
                    }
                } else if (mesas == null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = primaryCleanBlue,
                            strokeWidth = 2.dp
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Cargando mesas...", style = MaterialTheme.typography.bodyMedium)
                    }
                } else if (mesas.isEmpty()) {
                    // takeIf turns a zero or negative totalMesas into null, which selects the
                    // generic message. A positive count with an empty list means the centre
                    // reports tables that did not arrive.
                    val totalMesas = centro.totalMesas.takeIf { it > 0 }
                    val subMsg = when {
                        totalMesas != null && cargandoMesas -> "Actualizando datos..."
                        totalMesas != null && totalMesas > 0 -> "El centro reporta $totalMesas mesas pero no se han cargado."
                        else -> "Este centro de votaci\u00f3n no tiene mesas de votaci\u00f3n cargadas."
                    }
                    Text(
                        text = "Sin mesas registradas",
                        color = Color(0xFF78909C),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(3.dp))
                    Text(
                        text = subMsg,
                        color = Color(0xFF90A4AE),
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // This list matches the refreshing branch above but has no
                        // "Actualizando..." footer.
                        mesas.forEach { mesa ->
                            MesaRow(
                                mesa,
                                { onAsignarMesa(mesa) },
                                { onDesasignarMesa(mesa.id_mesa) },
                                isDesasignando == mesa.id_mesa,
                                onCall,
                                onWhatsApp
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MesaRow(
    mesa: Mesa,
    onAsignar: () -> Unit,
    onDesasignar: () -> Unit,
    isDesasignando: Boolean,
    onCall: (String) -> Unit,
    onWhatsApp: (String) -> Unit
) {
    // Each row keeps its own menu state, so opening one table's menu never opens another's.
    val expanded = remember { mutableStateOf(false) }
    
    // The free check comes first, so an unassigned table is always yellow whatever its estado
    // says.
    val mesaColor = when {
        !mesa.isAsignada -> Color(0xFFFFF3CD) // Amarillo claro (Libre)
        mesa.estado == "COMPLETADO" -> Color.White // Blanco (Completado)
        else -> Color(0xFFDCEEFF) // Azul claro (En Proceso)
    }
    
    // An assigned table shows its number alone. A free one is labelled "Libre" with the number in
    // parentheses.
    val mesaTextLabel = if (mesa.isAsignada) "Mesa: ${mesa.numero_mesa}" else "Libre (Mesa ${mesa.numero_mesa})"

    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.elevatedCardColors(containerColor = mesaColor)
    ) {
        Column(modifier = Modifier.padding(13.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Surface(
                    modifier = Modifier.size(38.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = primaryCleanBlue.copy(alpha = 0.14f)
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(imageVector = Icons.Default.Grid3x3, contentDescription = null, tint = primaryCleanBlue)
                    }
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    text = mesaTextLabel,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(Modifier.width(6.dp))
                // Any estado other than COMPLETADO or EN_PROCESO, including unexpected strings,
                // gets the red badge colours.
                val bgColor = when (mesa.estado) {
                    "COMPLETADO" -> Color(0xFFD1E7DD)
                    "EN_PROCESO" -> Color(0xFFD0EEFA)
                    else -> Color(0xFFF8D7DA)
                }
                val textColor = when (mesa.estado) {
                    "COMPLETADO" -> Color(0xFF198754)
                    "EN_PROCESO" -> Color(0xFF0D6EFD)
                    else -> Color(0xFFDC3545)
                }
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = bgColor
                ) {
                    Text(
                        text = mesa.estado,
                        color = textColor,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp)
                    )
                }

                Spacer(Modifier.weight(1f))

                if (mesa.isAsignada) {
                    // Both buttons call the same onAsignar and differ only in their label.
                    // Whatever onAsignar does must handle both assigned and free tables.
                    Button(
                        onClick = onAsignar,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = primaryCleanBlue),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 7.dp)
                    ) { Text("Ver Acta de Escrutinio", fontWeight = FontWeight.SemiBold) }
                } else {
                    Button(
                        onClick = onAsignar,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = primaryCleanBlue),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 7.dp)
                    ) {
                        Icon(Icons.Default.PersonAdd, contentDescription = null)
                        Spacer(Modifier.width(5.dp))
                        Text("Asignar", fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            // Only assigned tables get the personero row and the detail panel. Free tables get the
            // notice in the else branch instead.
            if (mesa.isAsignada) {
                Spacer(Modifier.height(10.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Surface(
                        modifier = Modifier.size(30.dp),
                        shape = RoundedCornerShape(6.dp),
                        color = successCleanBlue.copy(alpha = 0.2f)
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            // The avatar shows the first two letters of nombres in upper case. For
                            // example, "maria" becomes "MA". It falls back to "P" when there is no
                            // personeroInicial or no nombres.
                            Text(
                                text = mesa.personeroInicial?.nombres?.take(2)?.uppercase() ?: "P",
                                color = successCleanBlue,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = "${mesa.personeroInicial?.nombres ?: "Personero"} (P)", fontWeight = FontWeight.SemiBold)
                    }
                    // Call and WhatsApp do nothing when the table has no personeroInicial or that
                    // personero has no movil.
                    IconButton(onClick = { mesa.personeroInicial?.movil?.let(onCall) }) {
                        Icon(Icons.Default.Call, contentDescription = null)
                    }
                    IconButton(onClick = { mesa.personeroInicial?.movil?.let(onWhatsApp) }) {
                        Icon(Icons.Default.Chat, contentDescription = null)
                    }
                    
                    Box(modifier = Modifier.wrapContentSize(Alignment.TopEnd)) {
                        FilledTonalButton(
                            onClick = { expanded.value = !expanded.value },
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.filledTonalButtonColors(containerColor = primaryCleanBlue.copy(alpha = 0.15f), contentColor = primaryCleanBlue),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
                        ) {
                            Text(text = "Estado Modificado", style = MaterialTheme.typography.labelSmall)
                            Spacer(Modifier.width(2.dp))
                            Icon(Icons.Default.ArrowDropDown, contentDescription = null, modifier = Modifier.size(15.dp))
                        }
                        
                        DropdownMenu(
                            expanded = expanded.value,
                            onDismissRequest = { expanded.value = false }
                        ) {
                            // "Ver Acta de Escrutinio" reuses onAsignar, the same callback as the
                            // header button of an assigned table.
                            DropdownMenuItem(
                                text = { Text("Ver Acta de Escrutinio") },
                                onClick = {
                                    expanded.value = false
                                    onAsignar()
                                },
                                leadingIcon = { Icon(Icons.Default.Visibility, contentDescription = null, tint = primaryCleanBlue) }
                            )
                            DropdownMenuItem(
                                text = { Text(if (isDesasignando) "Desasignando..." else "Quitar mesa") },
                                onClick = {
                                    if (!isDesasignando) {
                                        expanded.value = false
                                        onDesasignar()
                                    }
                                },
                                leadingIcon = { Icon(Icons.Default.DeleteOutline, contentDescription = null, tint = errorCleanBlue) },
                                enabled = !isDesasignando
                            )
                        }
                        
                        // The spinner is drawn over the top-right corner of the "Estado
                        // Modificado" button while this table is being unassigned.
                        if (isDesasignando) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(14.dp)
                                    .align(Alignment.TopEnd),
                                color = errorCleanBlue,
                                strokeWidth = 2.dp
                            )
                        }
                    }
                }
                
                Spacer(Modifier.height(10.dp))
                // The Presidente column is filled from personeroInicial, and falls back to "N/A"
                // and "Sin móvil" when a value is missing.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = Color(0xFFEFF8FF)
                ) {
                    Row(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = "Presidente", color = Color(0xFF6C757D), style = MaterialTheme.typography.bodySmall)
                            Text(text = mesa.personeroInicial?.nombres ?: "N/A", fontWeight = FontWeight.Bold)
                            Text(text = mesa.personeroInicial?.movil ?: "Sin móvil", color = Color(0xFF6C757D))
                        }
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = "Secretario", color = Color(0xFF6C757D), style = MaterialTheme.typography.bodySmall)
                            Text(text = "N/A", fontWeight = FontWeight.Bold)
                            Text(text = "Sin móvil", color = Color(0xFF6C757D))
                        }
                    }
                }
            } else {
                Spacer(Modifier.height(8.dp))
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = Color(0xFFFFF3CD)
                ) {
                    Text(
                        text = "No hay personeros asignados a esta mesa todavía.",
                        color = Color(0xFF856404),
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(10.dp)
                    )
                }
            }
        }
    }
}
