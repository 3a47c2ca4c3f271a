/*
 * Scanner route that turns a scanned mesa code into cached detail arguments, then opens the mesa
 * detail route with the id they were cached under. The centroId route argument picks the path.
 * With 0, the code is matched against the mesa list of the ActasInicioJurisdiccional view model.
 * With any other value, the scanned number is stored within that centro. On both paths, any
 * failure while caching or navigating is logged, shown in a toast, and ends by popping the
 * scanner.
 */
package com.ralnevel.personeros

import android.util.Log
import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralnevel.personeros.data.repository.ActaEscrutinioRepository
import com.ralnevel.personeros.data.repository.MesaDetalleArgs
import com.ralnevel.personeros.ui.screens.EscanearCodigoScreen
import com.ralnevel.personeros.ui.viewmodels.ActasInicioVM

/**
 * Scanner route. With `centroId` 0 the scanned mesa is looked up in the list held by
 * the ActasInicioJurisdiccional view model; otherwise it is opened within that centro.
 */
@Composable

fun AnimatedContentScope.EscanearCodigoRoute(
    entry: NavBackStackEntry,
    navController: NavHostController,
) {
    // A missing or non-numeric argument becomes 0, so "abc" gives the jurisdiction path and "12"
    // gives centro 12.
    val centroId = entry.arguments?.getString("centroId")?.toIntOrNull() ?: 0
    if (centroId == 0) {
        // getBackStackEntry throws when that destination is not on the back stack; the resulting
        // null leaves actasVm null, so every scan takes the no-match path.
        val actasJurisEntry = try {
            navController.getBackStackEntry(Screen.ActasInicioJurisdiccional.route)
        } catch (_: Exception) {
            null
        }
        // Scoping to that entry returns the view model instance the list screen already holds, so
        // the mesas it has loaded are visible here.
        val actasVm = actasJurisEntry?.let { viewModel<ActasInicioVM>(viewModelStoreOwner = it) }
        val ctx = LocalContext.current
        EscanearCodigoScreen(
            onCodigoEscaneado = { mesaNum, raw ->
                val mesas = actasVm?.ui?.value?.mesas
                // Coincidencia del texto del QR con el campo num_mesa del listado.
                val mesa = mesas?.firstOrNull {
                    it.num_mesa.trim().equals(mesaNum.trim(), ignoreCase = true) ||
                        it.num_mesa.trim().equals(raw.trim(), ignoreCase = true)
                }
                try {
                    if (mesa != null) {
                        // Cached under id_mesa because ActasMesaDetalleRoute reads its arguments
                        // back by the idMesa route argument; without this entry it shows its
                        // no-data fallback.
                        ActaEscrutinioRepository.putUltimoDetalleMesa(
                            mesa.id_mesa,
                            MesaDetalleArgs(
                                centroId = mesa.id_centro,
                                mesaNumero = mesa.num_mesa,
                                mesaNombre = mesa.nombre_local,
                                centroNombre = mesa.nombre_local,
                            ),
                        )
                        navController.navigate(Screen.ActasMesaDetalle.routeFor(mesa.id_mesa))
                    } else {
                        // When no listed mesa matched, the trimmed scanned number is stored with
                        // centro 0 and the returned id becomes the route argument.
                        val synId = ActaEscrutinioRepository.putUltimoDetalleMesaFromScan(
                            0,
                            mesaNum.trim(),
                            null,
                            null,
                        )
                        navController.navigate(Screen.ActasMesaDetalle.routeFor(synId))
                    }
                } catch (t: Throwable) {
                    Log.e("MainAct", "escaner jurisdicción falló mesa=$mesaNum", t)
                    // A failing toast is ignored so the pop below still runs.
                    try {
                        Toast.makeText(
                            ctx,
                            "No se pudo abrir la mesa escaneada N° $mesaNum",
                            Toast.LENGTH_LONG,
                        ).show()
                    } catch (_: Exception) {
                    }
                    navController.popBackStack()
                }
            },
            onBack = { navController.popBackStack() },
        )
    } else {
        val ctx = LocalContext.current
        EscanearCodigoScreen(
            onCodigoEscaneado = { mesaNum, _ ->
                try {
                    // The raw text is ignored here; only the trimmed number is stored, under this
                    // route's centroId.
                    val synId = ActaEscrutinioRepository.putUltimoDetalleMesaFromScan(
                        centroId,
                        mesaNum.trim(),
                        null,
                        null,
                    )
                    navController.navigate(Screen.ActasMesaDetalle.routeFor(synId))
                } catch (t: Throwable) {
                    Log.e("MainAct", "escaner centro falló mesa=$mesaNum", t)
                    try {
                        Toast.makeText(
                            ctx,
                            "No se pudo abrir la mesa escaneada N° $mesaNum",
                            Toast.LENGTH_LONG,
                        ).show()
                    } catch (_: Exception) {
                    }
                    navController.popBackStack()
                }
            },
            onBack = { navController.popBackStack() },
        )
    }
}
