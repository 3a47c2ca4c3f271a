/*
 * Holds a departamento's provincias and its num_distritos, num_centros and num_mesas counts, each
 * defaulting to zero.
 */
package com.ralnevel.personeros.data.models

data class DistritoDepartamentoJurisdiccional(
    val departamento: String,
    val provincias: List<DistritoProvinciaJurisdiccional> = emptyList(),
    val num_distritos: Int = 0,
    val num_centros: Int = 0,
    val num_mesas: Int = 0
)
