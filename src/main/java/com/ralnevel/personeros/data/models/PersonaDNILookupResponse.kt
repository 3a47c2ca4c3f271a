package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Respuesta del lookup de DNI.
 */
data class PersonaDNILookupResponse(
    @SerializedName("encontrado") val encontrado: Boolean = false,
    @SerializedName("persona") val persona: Persona? = null,
    @SerializedName("id_solicitud_activa") val id_solicitud_activa: Int? = null,
    @SerializedName("id_solicitud_tipo") val id_solicitud_tipo: String? = null,
    @SerializedName("sugerencias") val sugerencias: List<Persona>? = null,
    @SerializedName("tiene_usuario") val tiene_usuario: Boolean = false,
    @SerializedName("id_usuario") val id_usuario: Int? = null,
    @SerializedName("usuario_rol") val usuario_rol: String? = null,
    @SerializedName("usuario_estado") val usuario_estado: Boolean? = null,

    /* ── Campos de mesa ── */
    @SerializedName("tiene_mesa_asignada") val tiene_mesa_asignada: Boolean = false,
    @SerializedName("id_mesa_asignada") val id_mesa_asignada: Int? = null,
    @SerializedName("num_mesa_asignada") val num_mesa_asignada: String? = null,
    @SerializedName("id_centro_asignado") val id_centro_asignado: Int? = null,
    @SerializedName("nombre_centro_asignado") val nombre_centro_asignado: String? = null,
    @SerializedName("codigo_local_centro") val codigo_local_centro: String? = null,
    @SerializedName("distrito_mesa_asignada") val distrito_mesa_asignada: String? = null,
    @SerializedName("provincia_mesa_asignada") val provincia_mesa_asignada: String? = null
)
