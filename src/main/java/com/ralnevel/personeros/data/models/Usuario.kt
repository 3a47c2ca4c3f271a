/*
 * Holds a user record as Gson reads it through the serialized names, with personal data either
 * flat on the user or nested in persona. The computed properties pick between the flat fields, the
 * local transient values and persona, ending in a non-null default in most cases.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Modelo principal para datos de usuario
 */
data class Usuario(
    // Campos principales de la API
    @SerializedName("idusuario") val idusuario: Int = 0,
    @SerializedName("usuario") val usuario: String = "",
    @SerializedName("clave") val clave: String? = null,
    @SerializedName("rol") val rol: String = "",
    @SerializedName("fecha_creado") val fecha_creado: String = "",
    @SerializedName("estado") val estado: Boolean = true,
    @SerializedName("idpersona") val idpersona: Int = 0,
    @SerializedName("id_centro_asignado") val id_centro_asignado: Int? = null,
    @SerializedName("id_mesa_asignada") val id_mesa_asignada: Int? = null,
    @SerializedName("nombre_centro_asignado") val nombre_centro_asignado: String? = null,
    @SerializedName("persona") val persona: Persona? = null,

    // Datos personales enviados directamente en el usuario
    @SerializedName("dni") val dni: String = "",
    @SerializedName("nombre") val nombre: String = "",
    @SerializedName("apellidos") val apellidos: String = "",
    @SerializedName("telefono1") val telefono1: String? = null,
    @SerializedName("telefono2") val telefono2: String? = null,
    @SerializedName("direccion") val direccion: String? = null,
    @SerializedName("provincia") val provincia: String? = null,
    @SerializedName("distrito") val distrito: String? = null,
    @SerializedName("correo") val correo: String? = null,
    @SerializedName("distritos_asignados") val distritos_asignados: List<DistritoAsignadoItem>? = null,

    // Campos transitorios (no se serializan)
    @Transient val password: String? = null,
    @Transient val provinciaAsignada: String? = null,
    @Transient val distritoAsignado: String? = null
) {
    // Properties computadas para acceso fácil con fallbacks

    val nombreCompleto: String
        get() = if (nombre.isBlank() && apellidos.isBlank()) {
            // This branch runs only when nombre and apellidos are both blank. It falls back to
            // persona's full name, then to the login name usuario.
            persona?.nombreCompleto ?: usuario
        } else {
            // Blank parts are dropped so no stray space remains, e.g. nombre "Ana" and apellidos
            // "" gives "Ana".
            listOf(nombre, apellidos).filter { it.isNotBlank() }.joinToString(" ")
        }

    // Only null falls through here, so an empty telefono1 string is returned as is.
    val telefonoDisplay: String
        get() = telefono1 ?: persona?.telefono1 ?: ""

    // dni defaults to "" rather than null, so blankness decides the fallback to persona.
    val dniDisplay: String
        get() = if (dni.isBlank()) persona?.dni ?: "" else dni

    val direccionDisplay: String
        get() = direccion ?: persona?.direccion ?: ""

    // A locally set provinciaAsignada wins over the API's provincia, then persona's value, then
    // "".
    val provinciaDisplay: String
        get() = provinciaAsignada ?: provincia ?: persona?.provincia ?: ""

    val distritoDisplay: String
        get() = distritoAsignado ?: distrito ?: persona?.distrito ?: ""

    // Can return null when neither source has an email.
    val correoDisplay: String?
        get() = correo ?: persona?.correo

    // A null list from the API yields an empty list.
    val distritosAsignadosDisplay: List<String>
        get() = distritos_asignados?.map { it.distrito } ?: emptyList()

    // Alias de los campos principales
    val id: Int?
        get() = idusuario

    val username: String
        get() = usuario

    val activo: Boolean
        get() = estado
}
