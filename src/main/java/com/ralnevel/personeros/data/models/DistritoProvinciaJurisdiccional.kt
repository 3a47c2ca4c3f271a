/*
 * Sits between departamento and distrito: a provincia's distritos plus its counts, defaulting to
 * an empty list and zero.
 */
package com.ralnevel.personeros.data.models

data class DistritoProvinciaJurisdiccional(
    val provincia: String,
    val distritos: List<DistritoDetalleJurisdiccional> = emptyList(),
    val num_distritos: Int = 0,
    val num_centros: Int = 0,
    val num_mesas: Int = 0
)
