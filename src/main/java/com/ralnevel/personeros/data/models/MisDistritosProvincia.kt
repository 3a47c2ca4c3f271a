/*
 * Counts for one provincia within a departamento; all three counts default to zero when omitted.
 */
package com.ralnevel.personeros.data.models

data class MisDistritosProvincia(
    val departamento: String,
    val provincia: String,
    val num_distritos: Int = 0,
    val num_centros: Int = 0,
    val num_mesas: Int = 0
)
