/*
 * Server reply to an acta upload; only ok is required, and every other field defaults to null.
 */
package com.ralnevel.personeros.data.models

data class SubirActaResponse(
    val ok: Boolean,
    val acta_id: Long? = null,
    val status: String? = null,
    val sha256: String? = null,
    val size_bytes: Long? = null,
    val tipo: String? = null,
    val centro_votacion_id: Int? = null,
    val mesa_numero: String? = null,
    val detail: String? = null
)
