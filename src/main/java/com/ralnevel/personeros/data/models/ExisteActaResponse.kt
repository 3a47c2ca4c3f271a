package com.ralnevel.personeros.data.models

/**
 * Every field has a default, so a reply that omits a flag reads as not existing, not blocked and
 * upload allowed.
 */
data class ExisteActaResponse(
    val ok: Boolean? = null,
    val existe: Boolean = false,

    // Campos opcionales
    val existe_soft_eliminada: Boolean = false,
    val bloqueada: Boolean = false,
    val permite_subida: Boolean = true,

    // Información útil para el cliente
    val centro_votacion_id: Int? = null,
    val mesa_numero: String? = null,
    val tipo_acta: String? = null,

    // Objeto opcional con datos adicionales
    val info: Map<String, Any>? = null
)
