package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Sends the mesa id under both snake_case and camelCase keys, equal by default.
 */
data class DesasignarMesaRequest(
    @SerializedName("id_mesa") val id_mesa: Int,
    @SerializedName("motivo") val motivo: String,
    // Alias en camelCase; por defecto igual a id_mesa.
    @SerializedName("idMesa") val idMesa: Int = id_mesa
)
