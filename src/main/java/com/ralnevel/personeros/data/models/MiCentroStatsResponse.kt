/*
 * Holds mesa counts and cobertura_porcentaje for an optional centro; every field has a default,
 * with ok starting true.
 */
package com.ralnevel.personeros.data.models

data class MiCentroStatsResponse(
    val ok: Boolean = true,
    val centro: MiCentroStatsCentroInfo? = null,
    val mesas_totales: Int = 0,
    val mesas_asignadas: Int = 0,
    val mesas_libres: Int = 0,
    val cobertura_porcentaje: Double = 0.0
)
