/*
 * Carries the reply to an acta deletion; only ok is required, so any field the reply leaves out
 * stays null.
 */
package com.ralnevel.personeros.data.models

data class EliminarActaResponse(
    val ok: Boolean,
    val id_eliminada: Long? = null,
    val metodo: String? = null,
    val deleted_at: String? = null,
    val already_deleted: Boolean? = null,
    val detail: String? = null
)
