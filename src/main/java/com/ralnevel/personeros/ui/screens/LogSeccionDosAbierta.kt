/*
 * Writes a debug log line tagged DBG_DNI_ASIG with the centro and mesa ids when section two opens.
 */
package com.ralnevel.personeros.ui.screens

import android.util.Log

import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa

internal suspend fun logSeccionDosAbierta(centroDef: CentroVotacion, mesaDef: Mesa) {
    Log.d("DBG_DNI_ASIG", "=== [UI FAB] Sección 2 abierta. " +
        "centro=${centroDef.id_centro} mesa=${mesaDef.id_mesa} ===")
}
