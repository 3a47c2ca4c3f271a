package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key keeps these values.
 */
data class SolicitudPersonero(
    @SerializedName("id_solicitud")           val id_solicitud: Int = 0,
    @SerializedName("id_persona")             val id_persona: Int = 0,
    @SerializedName("tipo_personero_solicitado") val tipo_personero_solicitado: String = "MESA",
    @SerializedName("id_centro_asignado")     val id_centro_asignado: Int?= null,
    @SerializedName("id_mesa_asignada")       val id_mesa_asignada: Int? = null,
    @SerializedName("estado_vinculacion")     val estado_vinculacion: String = "SOLICITADO",
    @SerializedName("fecha_registro")         val fecha_registro: String = "",
    @SerializedName("persona")                val persona: Persona? = null
) {
    // Accesores alternativos sobre los campos de la solicitud y de la persona
    fun getId(): Int? = id_solicitud
    val estado: String get() = estado_vinculacion
    /**
     * Null whenever the nested persona is absent.
     */
    fun getProvinciaPreferida(): String? = persona?.provincia
    fun getDistritoPreferido(): String? = persona?.distrito
    /**
     * Always null; no field here holds experience or availability.
     */
    fun getExperiencia(): String? = null
    fun getDisponibilidad(): String? = null
    /**
     * Returns the same raw string as getEstado; nothing is converted.
     */
    fun getEstadoEnum(): String = estado_vinculacion
}
