/*
 * Describes one mesa: its centro and local location fields, and how far its acta submissions have
 * progressed.
 */
package com.ralnevel.personeros.data.models

/**
 * Only id_mesa and num_mesa have no default, so a missing count means three actas expected, none
 * sent and zero percent.
 */
data class ActaMesaItem(
    val id_centro: Int = 0,          // id numérico del centro
    val id_mesa: Int,
    val num_mesa: String,
    val cod_local: String? = null,
    val nombre_local: String? = null,
    val direccion_local: String? = null,
    val departamento: String? = null,
    val provincia: String? = null,
    val distrito: String? = null,
    val cant_actas_totales: Int = 3,
    val cant_actas_enviadas: Int = 0,
    val porcentaje: Int = 0,
    val actas_enviadas: Map<String, ActaEnvResumen> = emptyMap(),
    val tipos_faltantes: List<String> = emptyList()
)
