/*
 * Stores both enums as their constant names and reads them back leniently, falling back to a
 * default value instead of throwing.
 */
package com.ralnevel.personeros.data.room

import androidx.room.TypeConverter

class Converters {
    @TypeConverter fun fromTipoActa(v: TipoActa): String = v.name
    @TypeConverter
    fun toTipoActa(v: String): TipoActa {
        // Input is trimmed and uppercased first, so " regional " maps to REGIONAL, and "distrital"
        // or "provincial" both map to PROVINCIAL_DISTRITAL. Any other text also reads as
        // PROVINCIAL_DISTRITAL.
        val normalized = v.trim().uppercase()
        return when (normalized) {
            "DISTRITAL" -> TipoActa.PROVINCIAL_DISTRITAL
            "PROVINCIAL" -> TipoActa.PROVINCIAL_DISTRITAL
            "PROVINCIAL_DISTRITAL" -> TipoActa.PROVINCIAL_DISTRITAL
            "REGIONAL" -> TipoActa.REGIONAL
            else -> runCatching { TipoActa.valueOf(v) }.getOrDefault(TipoActa.PROVINCIAL_DISTRITAL)
        }
    }

    @TypeConverter fun fromUploadState(v: UploadState): String = v.name
    /**
     * An unrecognised stored state reads as PENDIENTE, and that row is then returned by
     * getPendientesDeSubida.
     */
    @TypeConverter fun toUploadState(v: String): UploadState = runCatching { UploadState.valueOf(v) }.getOrDefault(UploadState.PENDIENTE)
}
