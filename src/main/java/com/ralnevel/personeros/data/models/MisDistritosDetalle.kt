/*
 * One distrito row under its departamento and provincia; num_centros and num_mesas default to
 * zero.
 */
package com.ralnevel.personeros.data.models

data class MisDistritosDetalle(
    val departamento: String,
    val provincia: String,
    val distrito: String,
    val num_centros: Int = 0,
    val num_mesas: Int = 0
)
