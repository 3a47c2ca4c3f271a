/*
 * Holds counts and percentages of mesas and centros covered by personeros; every field is nullable
 * but defaults to zero when omitted at construction.
 */
package com.ralnevel.personeros.data.models

data class CubrimientoStats(
    val mesas_total: Int? = 0,
    val mesas_asignadas: Int? = 0,
    val mesas_libres: Int? = 0,
    val pct_mesas_cubiertas: Double? = 0.0,
    val pct_mesas_faltantes: Double? = 0.0,
    val centros_total: Int? = 0,
    val centros_con_personero: Int? = 0,
    val centros_sin_personero: Int? = 0,
    val pct_centros_cubiertas: Double? = 0.0,
    val pct_mesas_cubiertos: Double? = 0.0,
    val pct_centros_cubiertos: Double? = 0.0
)
