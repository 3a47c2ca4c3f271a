/*
 * Models the JSON reply to an assignment registration: a message, user and role data, the nested
 * person, and optional center and table assignments, each given as an id plus a nested object.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep the defaults, so a missing idusuario or idpersona reads as 0 and a missing
 * estado reads as true.
 */
data class RegistroAsignacionInteligenteResponse(
    @SerializedName("mensaje") val mensaje: String = "",
    @SerializedName("idusuario") val idusuario: Int = 0,
    @SerializedName("usuario") val usuario: String = "",
    @SerializedName("rol") val rol: String = "",
    @SerializedName("estado") val estado: Boolean = true,
    @SerializedName("idpersona") val idpersona: Int = 0,
    @SerializedName("persona") val persona: RegistroAsignacionInteligentePersonaSubResponse? = null,
    @SerializedName("id_centro_asignado") val id_centro_asignado: Int? = null,
    @SerializedName("centro_asignado") val centro_asignado: RegistroAsignacionInteligenteCentroSubResponse? = null,
    @SerializedName("id_mesa_asignada") val id_mesa_asignada: Int? = null,
    @SerializedName("mesa_asignada") val mesa_asignada: RegistroAsignacionInteligenteMesaSubResponse? = null,
    @SerializedName("asignacion_tipo") val asignacion_tipo: String? = null,
    @SerializedName("observaciones") val observaciones: String? = null
)
