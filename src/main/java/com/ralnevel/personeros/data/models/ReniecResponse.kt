/*
 * Carries the result of a lookup for one DNI: a success flag and error text, personal and family
 * details, birth and address ubigeo codes, an untyped raw map, and polling-place and table-member
 * fields.
 */
package com.ralnevel.personeros.data.models

/**
 * Every property has a default, so an instance can be built from any subset of values; anything
 * left out reads as null, and ok reads as false.
 */
data class ReniecResponse(
    val ok: Boolean = false,
    val dni: String? = null,
    // Nombres separados
    val first_name: String? = null,
    val paternal_last_name: String? = null,
    val maternal_last_name: String? = null,
    val nombre: String? = null,
    val apellidos: String? = null,
    val birth_date: String? = null,
    val edad: String? = null,
    val sexo: String? = null,
    val direccion: String? = null,
    val est_civil: String? = null,
    val madre: String? = null,
    val padre: String? = null,
    val ubigeo_nac: String? = null,
    val ubigeo_dir: String? = null,
    val error: String? = null,
    val raw: Map<String, Any>? = null,
    val num_mesa: String? = null,
    val nombre_local: String? = null,
    val cod_local: String? = null,
    val departamento: String? = null,
    val provincia: String? = null,
    val distrito: String? = null,
    val cargo_en_mesa: String? = null,
    val orden_miembro: String? = null,
    val tipo_voto: String? = null,
    val direccion_local: String? = null,
    val referencia_local: String? = null
)
