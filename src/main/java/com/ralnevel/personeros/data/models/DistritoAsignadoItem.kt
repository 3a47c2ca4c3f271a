/*
 * Carries one assigned district with optional department and province, decoded by Gson; distrito
 * defaults to an empty string.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

data class DistritoAsignadoItem(
    @SerializedName("departamento") val departamento: String? = null,
    @SerializedName("distrito") val distrito: String = "",
    @SerializedName("provincia") val provincia: String? = null
)
