/*
 * Mesa coverage: total, assigned and free counts plus covered percentage, all nullable.
 */
package com.ralnevel.personeros.data.models

data class StatsMesas(
    val total       : Int?    = 0,
    val asignadas   : Int?    = 0,
    val libres      : Int?    = 0,
    val pct_cubierto: Double? = 0.0
)
