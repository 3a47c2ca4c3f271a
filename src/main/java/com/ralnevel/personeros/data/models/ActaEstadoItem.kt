package com.ralnevel.personeros.data.models

/** Fila de estado de actas */
data class ActaEstadoItem(
    val id: Long,
    val centro_votacion_id: Int,
    val mesa_numero: String,
    val tipo_acta: String,
    val size_bytes: Long,
    val sha256: String? = null,
    val created_at: String? = null,
    val uploaded_by: Int? = null
)
