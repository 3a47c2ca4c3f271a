package com.ralnevel.personeros.data.models

/** Centro de votación */
data class ActaCentroInfo(
    val id_centro: Int,
    val nombre_local: String? = null,
    val codigo_local: String? = null,
    val distrito: String? = null,
    val provincia: String? = null
)
