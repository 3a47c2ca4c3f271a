/*
 * Holds one mesa entry that Gson reads by each SerializedName key, with its local given as
 * nullable cod_local, nombre_local and direccion_local.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON leave id_mesa at 0 and num_mesa empty.
 */
data class RegistroAsignacionInteligenteMesaSubResponse(
    @SerializedName("id_mesa")
    val id_mesa: Int = 0,

    @SerializedName("num_mesa")
    val num_mesa: String = "",

    @SerializedName("cod_local")
    val cod_local: String? = null,

    @SerializedName("nombre_local")
    val nombre_local: String? = null,

    @SerializedName("direccion_local")
    val direccion_local: String? = null,

    @SerializedName("provincia")
    val provincia: String? = null,

    @SerializedName("distrito")
    val distrito: String? = null
)
