/*
 * Describes a user account joined with its person record, read from JSON whose keys are bound to
 * properties through Gson's @SerializedName annotations.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * The first seven fields have no defaults. Contact details, the assigned centre and table ids, the
 * centre name and the district list default to null when omitted.
 */
data class UserResponseData(
    @SerializedName("idusuario") val idusuario: Int,
    @SerializedName("usuario") val usuario: String,
    @SerializedName("rol") val rol: String,
    @SerializedName("idpersona") val idpersona: Int,
    @SerializedName("nombre") val nombre: String,
    @SerializedName("apellidos") val apellidos: String,
    @SerializedName("dni") val dni: String,
    @SerializedName("telefono1") val telefono1: String? = null,
    @SerializedName("provincia") val provincia: String? = null,
    @SerializedName("distrito") val distrito: String? = null,
    @SerializedName("correo") val correo: String? = null,
    @SerializedName("id_centro_asignado") val id_centro_asignado: Int? = null,
    @SerializedName("id_mesa_asignada") val id_mesa_asignada: Int? = null,
    @SerializedName("nombre_centro_asignado") val nombre_centro_asignado: String? = null,
    @SerializedName("distritos_asignados") val distritos_asignados: List<DistritoAsignadoItem>? = null
)
