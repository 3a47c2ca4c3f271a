/*
 * Gson-mapped model of one personero application: the person, requested type, assigned centro and
 * mesa, and link status. Every constructor parameter has a default, so Kotlin also generates a
 * no-argument constructor.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

data class SolicitudPersonero(
    @SerializedName("id_solicitud")           val id_solicitud: Int = 0,
    @SerializedName("id_persona")             val id_persona: Int = 0,
    @SerializedName("tipo_personero_solicitado") val tipo_personero_solicitado: String = "MESA",
    @SerializedName("id_centro_asignado")     val id_centro_asignado: Int?= null,
    @SerializedName("id_mesa_asignada")       val id_mesa_asignada: Int? = null,
    @SerializedName("estado_vinculacion")     val estado_vinculacion: String = "SOLICITADO",
    @SerializedName("fecha_registro")         val fecha_registro: String = "",
    @SerializedName("persona")                val persona: Persona? = null,
    // As in Persona's correo_real, the _real names leave getExperiencia and getDisponibilidad free.
    @SerializedName("experiencia")            val experiencia_real: String? = null,
    @SerializedName("disponibilidad")         val disponibilidad_real: String? = null
) {
    // Accesores alternativos sobre los campos de la solicitud y de la persona
    fun getId(): Int? = id_solicitud
    /**
     * estado and getEstadoEnum both hand back the raw estado_vinculacion string; nothing here
     * converts it to an enum.
     */
    val estado: String get() = estado_vinculacion
    /**
     * Province and district are read from the nested persona, so both return null whenever persona
     * is null.
     */
    fun getProvinciaPreferida(): String? = persona?.provincia
    fun getDistritoPreferido(): String? = persona?.distrito
    fun getExperiencia(): String? = experiencia_real
    fun getDisponibilidad(): String? = disponibilidad_real
    fun getEstadoEnum(): String = estado_vinculacion
}
