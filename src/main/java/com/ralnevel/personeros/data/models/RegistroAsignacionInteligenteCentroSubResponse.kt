/*
 * Holds one centro entry that Gson reads from the JSON keys named in each SerializedName.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON leave id_centro at 0, code and name
 * empty, and address and location null.
 */
data class RegistroAsignacionInteligenteCentroSubResponse(
    @SerializedName("id_centro")
    val id_centro: Int = 0,

    @SerializedName("codigo_local")
    val codigo_local: String = "",

    @SerializedName("nombre_local")
    val nombre_local: String = "",

    @SerializedName("direccion_local")
    val direccion_local: String? = null,

    @SerializedName("provincia")
    val provincia: String? = null,

    @SerializedName("distrito")
    val distrito: String? = null

)
