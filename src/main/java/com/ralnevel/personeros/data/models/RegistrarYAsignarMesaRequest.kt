/*
 * Holds one request body whose properties Gson writes under the JSON keys set in each
 * SerializedName, pairing a person's details with an id_mesa and an optional id_centro.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * With every parameter defaulted, id_mesa is 0 and dni, nombre and apellidos are empty unless the
 * caller sets them.
 */
data class RegistrarYAsignarMesaRequest(
    @SerializedName("dni")
    val dni: String = "",

    @SerializedName("nombre")
    val nombre: String = "",

    @SerializedName("apellidos")
    val apellidos: String = "",

    @SerializedName("telefono1")
    val telefono1: String? = null,

    @SerializedName("telefono2")
    val telefono2: String? = null,

    @SerializedName("correo")
    val correo: String? = null,

    @SerializedName("provincia")
    val provincia: String? = null,

    @SerializedName("distrito")
    val distrito: String? = null,

    @SerializedName("direccion")
    val direccion: String? = null,

    @SerializedName("id_centro")
    val id_centro: Int? = null,

    @SerializedName("id_mesa")
    val id_mesa: Int = 0,

    @SerializedName("observaciones")
    val observaciones: String? = null
)
