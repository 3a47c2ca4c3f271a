/*
 * Renders the filtered centro list as one CentroCard per centro, followed by a footer. Each card's
 * mesas, loading flag, error and expansion come from the shared UI state, looked up by id_centro.
 * Card actions go to the view model, while call and WhatsApp actions start Intents from the held
 * Context. Being a Function1 over LazyListScope, an instance can serve directly as a lazy list's
 * content lambda.
 */
package com.ralnevel.personeros.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroUiState
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

class PersoneroCentroScreenLazyContent(
    private val state: State<PersoneroCentroUiState>,
    private val esPersoneroCentro: Boolean,
    private val viewModel: PersoneroCentroVM,
    private val context: Context,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // The list is read once per invocation, so count and keys come from the same snapshot that
        // the items index into.
        val centros = state.value.filteredCentros
        // The key joins id_centro with the item's hashCode, so an entry whose hash changes is
        // treated as a new item.
        lazyColumn.items(
            count = centros.size,
            key = { idx -> "${centros[idx].id_centro}_${centros[idx].hashCode()}" },
            contentType = { null },
        ) { i ->
            val centro = centros[i]
            // mesas is null until the map has an entry for this centro.
            val mesas = state.value.mesasPorCentro[centro.id_centro]
            val cargando = centro.id_centro in state.value.cargandoMesasPorCentro
            val error = state.value.errorMesasPorCentro[centro.id_centro]
            // Only one centro can be expanded, since centroExpandido holds a single id.
            val expandido = state.value.centroExpandido == centro.id_centro
            CentroCard(
                centro = centro,
                mesas = mesas,
                cargandoMesas = cargando,
                errorMesas = error,
                isExpanded = expandido,
                onToggleExpand = { viewModel.toggleCentroExpandido(centro.id_centro) },
                onAsignarMesa = { mesa -> viewModel.openAsignarMesa(mesa, centro) },
                onAsignarCentro = { viewModel.abrirAsignarCentroModal(centro) },
                onDesasignarMesa = { mesaId -> viewModel.abrirDesasignarMesa(mesaId) },
                onDesasignarCentro = { viewModel.abrirDesasignarCentro(centro.id_centro) },
                onReemplazarCentro = { viewModel.abrirAsignarCentroModal(centro) },
                isDesasignando = state.value.isDesasignando,
                isDesasignandoCentro = state.value.isDesasignandoCentro,
                esPersoneroCentro = esPersoneroCentro,
                onCall = { telefono ->
                    val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telefono"))
                    context.startActivity(callIntent)
                },
                onWhatsApp = { numero ->
                    val cleanNumber = numero.replace(Regex("[^0-9]"), "")
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/51$cleanNumber"))
                    context.startActivity(intent)
                },
            )
        }

        // The footer is added even when the filtered list is empty.
        lazyColumn.item {
            PersoneroCentroListFooter()
        }
    }
}
