/*
 * Holds one province or district row of center and table counts decoded by Gson, plus derived
 * display properties. The generic asignadas, total, porcentaje and disponibles accessors read only
 * the table (mesa) counts, while the center counts are only stored.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * DesgloseItem - Item de distribución por provincia o distrito.
 */
data class DesgloseItem(
    @SerializedName("provincia") val provincia: String = "",
    @SerializedName("distrito") val distrito: String = "",
    @SerializedName("total_centros") val total_centros: Int = 0,
    @SerializedName("centros_asignados") val centros_asignados: Int = 0,
    @SerializedName("total_mesas") val total_mesas: Int = 0,
    @SerializedName("mesas_asignadas") val mesas_asignadas: Int = 0
) {
    /** Clave provincia-distrito. */
    val clave: String get() = "$provincia-$distrito"

    /** Nombre a mostrar: distrito si existe, sino provincia. */
    val nombre: String get() = if (distrito.isNotBlank()) distrito else provincia

    val asignadas: Int get() = mesas_asignadas
    val total: Int get() = total_mesas
    /**
     * For example, 3 of 12 tables assigned gives 3 / 12 * 100 = 25f, and a zero total returns 0f
     * instead of dividing.
     */
    val porcentaje: Float get() = if (total_mesas > 0) (mesas_asignadas.toFloat() / total_mesas * 100f)  else 0f
    val disponibles: Int get() = total_mesas - mesas_asignadas
}
