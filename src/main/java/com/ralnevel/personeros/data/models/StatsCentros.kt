/*
 * Coverage counts for voting centres; every field is nullable with a zero default.
 */
package com.ralnevel.personeros.data.models

data class StatsCentros(
    val total       : Int?    = 0,
    val con_personero: Int?  = 0,
    val sin_personero: Int?  = 0,
    val pct_cubierto : Double? = 0.0
)
