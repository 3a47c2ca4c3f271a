/*
 * Totals beside per-provincia and per-distrito lists; lists default to empty and mensaje to null,
 * so no argument is required.
 */
package com.ralnevel.personeros.data.models

data class MisDistritosResponse(
    val total_distritos: Int = 0,
    val total_centros: Int = 0,
    val total_mesas: Int = 0,
    val por_provincia: List<MisDistritosProvincia> = emptyList(),
    val detalle: List<MisDistritosDetalle> = emptyList(),
    val mensaje: String? = null
)
