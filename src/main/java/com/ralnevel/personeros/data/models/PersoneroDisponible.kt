package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only the user-id key present in the JSON gets a value; the other two stay null.
 */
data class PersoneroDisponible(
    @SerializedName("nombre") val nombre: String = "",
    @SerializedName("apellidos") val apellidos: String = "",
    @SerializedName("dni") val dni: String = "",
    @SerializedName("telefono1") val telefono1: String = "",
    @SerializedName("id_solicitud") val id_solicitud: Int = 0,
    @SerializedName("idusuario") val idusuario: Int? = null,
    @SerializedName("id_usuario") val id_usuario: Int? = null,
    @SerializedName("idUsuario") val idUsuario: Int? = null,
    @SerializedName("id_persona") val id_persona: Int? = null,
    @SerializedName("tipo_personero") val tipo_personero: String? = null
) {
    // Nombre para mostrar
    fun getNombreCompleto(): String = "$nombre $apellidos"

    // El DNI hace de nombre de usuario
    val username: String get() = dni
    
    // Id de solicitud si es positivo; si no, el primer id de usuario disponible
    fun getId(): Int? {
        // Zero is the default when the key is absent, so it counts as missing; e.g. id_solicitud 0
        // with id_usuario 7 returns 7.
        val idPrincipal = if (id_solicitud > 0) id_solicitud else null
        return idPrincipal ?: idusuario ?: id_usuario ?: idUsuario
    }

    // Primer id de usuario disponible
    val idUsuarioSeguro: Int? get() = idusuario ?: id_usuario ?: idUsuario

    // Teléfono, o null si está vacío
    val telefono: String? get() = if (telefono1.isNullOrBlank()) null else telefono1
    /**
     * Same value as getTelefono, since there is no separate WhatsApp field.
     */
    fun getWhatsapp(): String? = if (telefono1.isNullOrBlank()) null else telefono1

    // Campos que este modelo no trae
    val provinciaAsignada: String? get() = null
    val distritoAsignado: String? get() = null
    /**
     * Never returns null. The email is left empty because this model does not carry
     * it.
     */
    val persona: Persona? get() {
        return Persona(
            dni = dni, 
            nombre = nombre, 
            apellidos = apellidos, 
            telefono1 = telefono1, 
            correo_real = ""
        )
    }
}
