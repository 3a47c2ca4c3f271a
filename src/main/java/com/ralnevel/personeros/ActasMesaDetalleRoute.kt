package com.ralnevel.personeros

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralnevel.personeros.data.repository.ActaEscrutinioRepository
import com.ralnevel.personeros.ui.screens.ActasMesaDetalleScreen

/**
 * Shows the detail of the mesa cached for the `idMesa` route argument,
 * or a fallback screen when no usable data is cached.
 */
@Composable

fun AnimatedContentScope.ActasMesaDetalleRoute(
    entry: NavBackStackEntry,
    currentRol: String?,
    navController: NavHostController,
) {
    // A missing or non-numeric idMesa gives null, so no cache lookup is made and the fallback
    // screen is shown.
    val idMesaRaw = entry.arguments?.getString("idMesa")?.toIntOrNull()
    val args = idMesaRaw?.let { ActaEscrutinioRepository.getUltimoDetalleMesa(it) }
    val centroId = args?.centroId ?: 0
    val mesaNumero = args?.mesaNumero.orEmpty()
    val mesaNombre = args?.mesaNombre
    val centroNombre = args?.centroNombre
    // A cached entry whose mesaNumero is blank counts as no data.
    if (args == null || mesaNumero.isBlank()) {
        FallbackMesaDetalleNoData(
            onVolver = mesaDetalleFallbackBack(navController),
        )
    } else {
        // Trimming and uppercasing lets " administrador " also enable confirming values.
        val role = currentRol?.trim()?.uppercase()
        ActasMesaDetalleScreen(
            centroId = centroId,
            mesaNumero = mesaNumero,
            mesaNombre = mesaNombre,
            centroNombre = centroNombre,
            onBack = mesaDetalleBack(navController),
            onSelection = mesaDetalleSelection(
                navController,
                this@ActasMesaDetalleRoute,
            ),
            permitirConfirmarValores = role == "ADMINISTRADOR",
        )
    }
}

/** Back from the mesa detail pops it off the back stack. */
private fun mesaDetalleBack(navController: NavHostController): () -> Unit = { navController.popBackStack() }

/** Back from the fallback screen pops it off the back stack too. */
private fun mesaDetalleFallbackBack(navController: NavHostController): () -> Unit = mesaDetalleBack(navController)

/** The detail hands on no selection: nothing is opened from it. */
private fun mesaDetalleSelection(navController: NavHostController, scope: AnimatedContentScope): () -> Unit = {}
