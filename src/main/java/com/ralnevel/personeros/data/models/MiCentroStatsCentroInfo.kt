package com.ralnevel.personeros.data.models

/**
 * Información del centro asignado.
 */
data class MiCentroStatsCentroInfo(
    val id_centro: Int? = null,
    val codigo_local: String? = null,
    val nombre_local: String? = null,
    val direccion_local: String? = null,
    val departamento: String? = null,
    val provincia: String? = null,
    val distrito: String? = null
)
