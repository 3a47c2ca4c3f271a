package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

data class Persona(
    @SerializedName("id_persona") val id_persona: Int = 0,
    @SerializedName("dni") val dni: String = "",
    @SerializedName("nombre") val nombre: String = "",
    @SerializedName("apellidos") val apellidos: String = "",
    @SerializedName("telefono1") val telefono1: String = "",
    @SerializedName("telefono2") val telefono2: String? = null,
    @SerializedName("distrito") val distrito: String = "",
    @SerializedName("provincia") val provincia: String = "",
    @SerializedName("direccion") val direccion: String? = null,
    @SerializedName("correo") val correo_real: String? = null
) {

    val nombres: String get() = nombre

    /**
     * Read from the fields on each call, like the getters here: Gson fills the fields after
     * construction.
     */
    val nombreCompleto: String get() = "$nombre $apellidos"

    /**
     * A blank primary number, such as "  ", is reported as null.
     */
    val telefono: String? get() = if (telefono1.isBlank()) null else telefono1

    // Falls back to the primary phone when no second number is set
    val whatsapp: String? get() = telefono2 ?: (if (telefono1.isBlank()) null else telefono1)

    /**
     * The JSON "correo" field is held in correo_real, because this getter uses the name correo.
     */
    val correo: String? get() = correo_real

    val corregimiento: String? get() = null
}
