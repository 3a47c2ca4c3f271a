package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Sends the centre id under both snake_case and camelCase keys, equal by default.
 */
data class DesasignarCentroRequest(
    @SerializedName("id_centro") val id_centro: Int,
    @SerializedName("motivo") val motivo: String,
    // Alias en camelCase; por defecto igual a id_centro.
    @SerializedName("idCentro") val idCentro: Int = id_centro
)
