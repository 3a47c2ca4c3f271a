package com.ralnevel.personeros.data.models

import com.ralnevel.personeros.data.room.TipoActa

// --- Utilidad: Conversor de strings del servidor a TipoActa ---

fun String.toTipoActaLocal(): TipoActa = when (this.trim().uppercase()) {
    "PROVINCIAL"            -> TipoActa.PROVINCIAL_DISTRITAL
    "DISTRITAL"             -> TipoActa.PROVINCIAL_DISTRITAL
    "PROVINCIAL_DISTRITAL"  -> TipoActa.PROVINCIAL_DISTRITAL
    "REGIONAL"              -> TipoActa.REGIONAL
    else                    -> runCatching { TipoActa.valueOf(this) }.getOrDefault(TipoActa.PROVINCIAL_DISTRITAL)
}
