/*
 * Room DAO for the actas_escrutinio table: it inserts and updates records, exposes Flows that emit
 * again whenever the table changes, and runs queries keyed on upload_state that track each acta's
 * upload. Pending and failed rows are fetched oldest first. updateEstado and marcarEnviado change
 * a single row by id_local. resetearFallidos acts on all failed rows at once, and
 * limpiarAntiguosEnviados on all sent rows older than a cutoff. Enum parameters and columns pass
 * through Converters, so SQL literals such as 'ENVIADO' must match the constant names exactly.
 */
package com.ralnevel.personeros.data.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ActaDao {

    /**
     * With REPLACE, inserting an entity whose id_local already exists deletes that row and writes
     * the new one. An id_local of 0 makes Room generate a key, and the returned Long is that new
     * id_local.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(acta: ActaEscrutinioEntity): Long

    /**
     * Matches rows by id_local and overwrites every column. An entity with no matching row changes
     * nothing and is not inserted.
     */
    @Update
    suspend fun update(acta: ActaEscrutinioEntity)

    // ── Queries ──────────────────────────────────────────────────

    /** Observable global — ordenado por fecha descendente */
    @Query("SELECT * FROM actas_escrutinio ORDER BY created_at DESC")
    fun observeTodas(): Flow<List<ActaEscrutinioEntity>>

    /** Observable por mesa */
    @Query("SELECT * FROM actas_escrutinio WHERE centro_votacion_id = :centroId AND mesa_numero = :mesaNumero ORDER BY created_at DESC")
    fun observePorMesa(centroId: Int, mesaNumero: String): Flow<List<ActaEscrutinioEntity>>

    /** Pendientes y fallidos elegibles para subir */
    @Query("SELECT * FROM actas_escrutinio WHERE upload_state IN ('PENDIENTE','FALLO') ORDER BY created_at ASC")
    suspend fun getPendientesDeSubida(): List<ActaEscrutinioEntity>

    /** Por id_local */
    @Query("SELECT * FROM actas_escrutinio WHERE id_local = :id LIMIT 1")
    suspend fun getById(id: Long): ActaEscrutinioEntity?

    /** Última acta enviada para mesa+tipo */
    @Query("""
        SELECT * FROM actas_escrutinio
        WHERE centro_votacion_id = :centroId
          AND mesa_numero = :mesaNumero
          AND tipo_acta = :tipo
          AND upload_state = 'ENVIADO'
        ORDER BY uploaded_at DESC
        LIMIT 1
    """)
    /**
     * Returns the sent acta with the latest uploaded_at for that centre, mesa and type, or null if
     * none has been sent.
     */
    suspend fun getUltimaPorTipoMesa(centroId: Int, mesaNumero: String, tipo: TipoActa): ActaEscrutinioEntity?

    // ── State updates ─────────────────────────────────────────────

    @Query("UPDATE actas_escrutinio SET upload_state = :estado, upload_progress = :progress, last_error = :error WHERE id_local = :id")
    suspend fun updateEstado(id: Long, estado: UploadState, progress: Int = 0, error: String? = null)

    /**
     * The default timestamp is taken at call time. It becomes the uploaded_at that
     * getUltimaPorTipoMesa sorts by and limpiarAntiguosEnviados compares against. retry_count and
     * last_error are left as they were.
     */
    @Query("UPDATE actas_escrutinio SET upload_state = 'ENVIADO', id_acta_remoto = :idRemoto, uploaded_at = :timestamp, upload_progress = 100 WHERE id_local = :id")
    suspend fun marcarEnviado(id: Long, idRemoto: Long?, timestamp: Long = System.currentTimeMillis())

    /**
     * Removes at most one row, because id_local is the primary key. An unknown id does nothing.
     */
    @Query("DELETE FROM actas_escrutinio WHERE id_local = :idLocal")
    suspend fun eliminarPorIdLocal(idLocal: Long)

    /** Reset fallidos para reintentar */
    @Query("UPDATE actas_escrutinio SET upload_state = 'PENDIENTE', retry_count = 0, last_error = NULL WHERE upload_state = 'FALLO'")
    suspend fun resetearFallidos()

    /** Limpieza: elimina actas enviadas más antiguas que :hastaTimestamp (epoch ms) */
    @Query("DELETE FROM actas_escrutinio WHERE upload_state = 'ENVIADO' AND uploaded_at < :hastaTimestamp")
    suspend fun limpiarAntiguosEnviados(hastaTimestamp: Long)
}
