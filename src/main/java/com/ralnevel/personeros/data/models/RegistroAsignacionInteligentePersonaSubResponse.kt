/*
 * Holds the person block nested in an assignment response, filled by Gson from the JSON keys named
 * in each SerializedName annotation.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only dni is non-null, defaulting to an empty string; since every parameter has a default, Gson
 * can use the no-argument constructor, so absent keys stay null.
 */
data class RegistroAsignacionInteligentePersonaSubResponse(
    @SerializedName("dni") val dni: String = "",
    @SerializedName("nombre") val nombre: String? = null,
    @SerializedName("apellidos") val apellidos: String? = null,
    @SerializedName("telefono1") val telefono1: String? = null,
    @SerializedName("telefono2") val telefono2: String? = null,
    @SerializedName("correo") val correo: String? = null,
    @SerializedName("provincia") val provincia: String? = null,
    @SerializedName("distrito") val distrito: String? = null,
    @SerializedName("direccion") val direccion: String? = null
)
