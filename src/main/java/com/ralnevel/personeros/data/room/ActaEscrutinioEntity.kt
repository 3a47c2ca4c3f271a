/*
 * Defines one row per captured acta image: the voting centre, mesa and acta type, the path to the
 * image on the device, and the upload bookkeeping that ActaDao reads and rewrites.
 */
package com.ralnevel.personeros.data.room

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each index covers a column that the DAO queries filter or sort on.
 */
@Entity(
    tableName = "actas_escrutinio",
    indices = [
        Index("centro_votacion_id"),
        Index("mesa_numero"),
        Index("tipo_acta"),
        Index("upload_state"),
        Index("created_at"),
    ]
)
/**
 * Property names are snake_case, so they double as the column names used in the DAO's raw SQL.
 * created_at defaults to the construction time.
 */
data class ActaEscrutinioEntity(
    @PrimaryKey(autoGenerate = true)
    val id_local: Long = 0L,

    val centro_votacion_id: Int,
    val mesa_numero: String,
    val tipo_acta: TipoActa,

    val image_local_path: String,
    val image_size_bytes: Long = 0L,
    val checksum_sha256: String? = null,

    val created_at: Long = System.currentTimeMillis(),
    val uploaded_at: Long? = null,

    val upload_state: UploadState = UploadState.PENDIENTE,
    val upload_progress: Int = 0,      // 0–100
    val retry_count: Int = 0,
    val last_error: String? = null,

    /** ID backend devuelto tras envío exitoso */
    val id_acta_remoto: Long? = null,

    val metadata_json: String? = null,
)
