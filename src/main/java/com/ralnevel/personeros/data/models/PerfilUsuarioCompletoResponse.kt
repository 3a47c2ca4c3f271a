/*
 * Holds a user's full profile as Gson reads it from JSON, each key bound to a property by
 * @SerializedName, with Persona, CentroVotacion, Mesa and DistritoAsignadoItem nested as their own
 * models.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and keys missing from
 * the JSON keep these values: estado stays true, distritos_asignados stays empty and the nullable
 * fields stay null.
 */
data class PerfilUsuarioCompletoResponse(
    @SerializedName("idusuario") val idusuario: Int = 0,
    @SerializedName("usuario") val usuario: String = "",
    @SerializedName("rol") val rol: String = "",
    @SerializedName("estado") val estado: Boolean = true,
    @SerializedName("idpersona") val idpersona: Int = 0,
    @SerializedName("persona") val persona: Persona? = null,
    @SerializedName("id_centro_asignado") val id_centro_asignado: Int? = null,
    @SerializedName("centro_asignado") val centro_asignado: CentroVotacion? = null,
    @SerializedName("id_mesa_asignada") val id_mesa_asignada: Int? = null,
    @SerializedName("mesa_asignada") val mesa_asignada: Mesa? = null,
    @SerializedName("distritos_asignados") val distritos_asignados: List<DistritoAsignadoItem> = emptyList()
)
