/*
 * Gson maps the distritos list to the JSON key distritos.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

data class AdminDistritosUpdateRequest(
    @SerializedName("distritos") val distritos: List<String> = emptyList()
)
