/*
 * Bottom level of the tree: one distrito with its num_centros and num_mesas, both defaulting to
 * zero.
 */
package com.ralnevel.personeros.data.models

data class DistritoDetalleJurisdiccional(
    val distrito: String,
    val num_centros: Int = 0,
    val num_mesas: Int = 0
)
