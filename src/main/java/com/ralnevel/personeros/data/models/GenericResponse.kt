/*
 * Server reply carrying a required message and an optional map of extra values.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

data class GenericResponse(
    @SerializedName("mensaje")
    val mensaje: String,
    @SerializedName("extra")
    val extra: Map<String, Any>? = null

)
