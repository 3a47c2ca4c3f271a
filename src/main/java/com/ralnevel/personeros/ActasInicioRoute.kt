/*
 * Shows the acts start screen only to allowed roles and turns its callbacks into navigation.
 * Content reads the centroId argument from the back stack entry and checks the current role. Any
 * role other than PERSONERO_CENTRO, ADMINISTRADOR or SUPER_ADMIN gets only an access-denied
 * message. Otherwise it shows ActasInicioScreen. When a table is opened, its arguments are stored
 * in ActaEscrutinioRepository under idMesa before navigating, and any failure is logged and shown
 * as a toast.
 */
package com.ralnevel.personeros

import android.util.Log
import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralnevel.personeros.data.repository.ActaEscrutinioRepository
import com.ralnevel.personeros.data.repository.MesaDetalleArgs
import com.ralnevel.personeros.ui.screens.ActasInicioScreen
import java.util.Locale

internal class ActasInicioRoute(
    private val currentRol: String?,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing or non-numeric centroId becomes 0, for example "12a" gives 0, and that 0 is
        // also passed to the scan route.
        val centroId = entry.arguments?.getString("centroId")?.toIntOrNull() ?: 0
        // Locale.ROOT makes the check case-insensitive on every device locale, so "administrador"
        // is let in; a null role fails every comparison and is denied.
        val rol = currentRol?.uppercase(Locale.ROOT)
        if (rol != "PERSONERO_CENTRO" && rol != "ADMINISTRADOR" && rol != "SUPER_ADMIN") {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Acceso no permitido")
            }
            return
        }
        // The context is read here, during composition, because the callbacks below run later,
        // outside composition.
        val context = LocalContext.current
        ActasInicioScreen(
            centroAsignadoId = centroId,
            esJurisdiccional = false,
            onNavigateToMesaDetalle = { idMesa, cId, mesaNum, mesaNombre, centroNombre ->
                try {
                    // The entry is stored before navigate, so if navigate throws, the stored entry
                    // stays in place.
                    ActaEscrutinioRepository.putUltimoDetalleMesa(
                        idMesa,
                        MesaDetalleArgs(cId, mesaNum, mesaNombre, centroNombre),
                    )
                    navController.navigate(Screen.ActasMesaDetalle.routeFor(idMesa))
                } catch (t: Throwable) {
                    Log.e("MainAct", "navigate detalle centro falló idMesa=$idMesa", t)
                    Toast.makeText(
                        context,
                        "No se pudo abrir la mesa N° $mesaNum",
                        Toast.LENGTH_LONG,
                    ).show()
                }
            },
            onNavigateToBandeja = {
                navController.navigate(Screen.ActasBandeja.route)
            },
            onNavigateToEscanearCodigo = {
                navController.navigate(Screen.ActasEscanearCodigo.routeFor(centroId))
            },
            onVolver = { navController.popBackStack() },
        )
    }
}
