/*
 * Summary of districts per department, with counts of districts, voting centres and tables, all
 * defaulting to zero.
 */
package com.ralnevel.personeros.data.models

data class JurisdiccionDistritosResponse(
    val departamentos: List<DistritoDepartamentoJurisdiccional> = emptyList(),
    val total_distritos: Int = 0,
    val total_centros: Int = 0,
    val total_mesas: Int = 0,
    val mensaje: String? = null
)
