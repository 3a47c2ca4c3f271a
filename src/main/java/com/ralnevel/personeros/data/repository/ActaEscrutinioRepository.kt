/*
 * Keeps election tally sheet photos ("actas") in a local Room table and sends them to a remote API
 * through Retrofit, while exposing a Wi-Fi-only preference and a small in-memory cache of table
 * ("mesa") details. The usual path starts with guardarImagenEnLocal, which decodes and validates
 * the JPEG, writes it to disk and inserts a PENDIENTE row. Later uploadActaRemota sends that file
 * as a multipart request, and the caller records the outcome through marcarEnviado or
 * updateEstado. The wrapped network calls run on Dispatchers.IO and return HTTP errors and caught
 * exceptions as Result or Error values, while the raw status calls return Retrofit Responses. The
 * companion cache is shared by the whole process and is guarded by a single lock.
 */
package com.ralnevel.personeros.data.repository

import android.content.Context

import com.ralnevel.personeros.data.api.ApiService
import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.ActaEstadoResponse
import com.ralnevel.personeros.data.models.ActaMesaResponse
import com.ralnevel.personeros.data.models.EliminarActaResult
import com.ralnevel.personeros.data.models.ExisteActaResponse
import com.ralnevel.personeros.data.models.SubirActaResponse
import com.ralnevel.personeros.data.room.ActaEscrutinioEntity
import com.ralnevel.personeros.data.room.ActaRoomDatabase
import com.ralnevel.personeros.data.room.TipoActa
import com.ralnevel.personeros.data.room.UploadState
import com.ralnevel.personeros.utils.ActaSettings
import com.ralnevel.personeros.utils.ImageProcessor
import com.ralnevel.personeros.utils.ImageValidator
import com.ralnevel.personeros.utils.ValidacionResult
import com.google.gson.Gson

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response

/**
 * ctx is used for the database singleton, the settings store and the image file location, so every
 * repository instance shares the same DAO and cache.
 */
class ActaEscrutinioRepository(private val ctx: Context) {

    private val actaDao = ActaRoomDatabase.getInstance(ctx).actaDao()
    private val api: ApiService = RetrofitInstance.api
    private val gson = Gson()

    /* ---------------------------
       Inserción persistente en Room
     --------------------------- */
    suspend fun insertLocal(acta: ActaEscrutinioEntity): Long = actaDao.insert(acta)

    /* ---------------------------
       QUERIES Room
     --------------------------- */
    fun observeTodas(): Flow<List<ActaEscrutinioEntity>> = actaDao.observeTodas()
    fun observePorMesa(centroId: Int, mesaNumero: String): Flow<List<ActaEscrutinioEntity>> =
        actaDao.observePorMesa(centroId, mesaNumero)
    suspend fun getUltimaLocalPorTipo(centroId: Int, mesaNumero: String, tipo: TipoActa) =
        actaDao.getUltimaPorTipoMesa(centroId, mesaNumero, tipo)

    suspend fun getPendientesUpload() = actaDao.getPendientesDeSubida()

    /**
     * When progress and error are left out, they are sent to the DAO as 0 and null.
     */
    suspend fun updateEstado(idLocal: Long, estado: UploadState, progress: Int = 0, error: String? = null) {
        actaDao.updateEstado(idLocal, estado, progress, error)
    }

    suspend fun marcarEnviado(idLocal: Long, idRemoto: Long?) {
        actaDao.marcarEnviado(idLocal, idRemoto)
    }

    suspend fun resetearFallidos() {
        actaDao.resetearFallidos()
    }

    suspend fun getById(idLocal: Long): ActaEscrutinioEntity? = actaDao.getById(idLocal)

    suspend fun eliminarPorIdLocal(idLocal: Long) {
        actaDao.eliminarPorIdLocal(idLocal)
    }

    suspend fun eliminarActaRemota(
        idRemoto: Long,
        hard: Boolean = false,
    ): EliminarActaResult {
        // Every outcome comes back as an EliminarActaResult. The caller must check the subtype
        // because nothing is thrown.
        return withContext(Dispatchers.IO) {
            try {
                val resp = api.eliminarActa(id = idRemoto, hard = hard)
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // A 2xx response counts as success only if ok is true and id_eliminada is
                    // present. A missing metodo is reported as "SOFT", and a null already_deleted
                    // counts as false.
                    if (body?.ok == true && body.id_eliminada != null) {
                        EliminarActaResult.Success(
                            idEliminada = body.id_eliminada,
                            metodo = body.metodo ?: "SOFT",
                            alreadyDeleted = body.already_deleted == true,
                            deletedAt = body.deleted_at,
                        )
                    } else {
                        // A 2xx response whose body is missing, has ok false, or has no id still
                        // becomes an Error that carries the HTTP code.
                        EliminarActaResult.Error(
                            message = body?.detail ?: "Respuesta OK=false",
                            codigoHttp = resp.code(),
                        )
                    }
                } else {
                    // At most 300 characters of the error body are read. If reading it fails, the
                    // result is null and the message falls back to resp.message().
                    val detail = runCatching { resp.errorBody()?.string()?.take(300) }.getOrNull()
                    // Only 403, 404 and 400 get fixed messages. Any other code includes the body
                    // detail, so a 500 with body "boom" yields "HTTP 500: boom".
                    val msg = when (resp.code()) {
                        403 -> "No tiene permisos para eliminar esta acta"
                        404 -> "Acta no encontrada o ya eliminada"
                        400 -> "Falta confirmación de eliminación"
                        else -> "HTTP ${resp.code()}: ${detail ?: resp.message()}"
                    }
                    EliminarActaResult.Error(
                        message = msg,
                        codigoHttp = resp.code(),
                    )
                }
            } catch (e: Exception) {
                // Network or parsing failures carry no HTTP code, and the exception text is cut to
                // 200 characters.
                EliminarActaResult.Error(
                    message = "${e.javaClass.simpleName}: ${e.message?.take(200).orEmpty()}",
                )
            }
        }
    }

    /* ---------------------------
       Preferencia WiFi-only
     --------------------------- */
    suspend fun setWifiOnly(enabled: Boolean) {
        ActaSettings.setWifiOnly(ctx, enabled)
    }
    fun observeWifiOnly(): Flow<Boolean> = ActaSettings.observeWifiOnly(ctx)

    /* ---------------------------
       LLAMADAS A LA API (estado de actas)
     --------------------------- */

    suspend fun getMesasCentroConEstadoActas(centroId: Int): Response<ActaMesaResponse> =
        api.getMesasCentroConEstadoActas(centroId)

    /**
     * All filters pass straight to the API. Paging starts at page 0 with 50 rows unless the caller
     * overrides it.
     */
    suspend fun getMesasJurisdiccionConEstadoActas(
        provincia: String? = null,
        distrito: String? = null,
        distritos: List<String>? = null,
        search: String? = null,
        page: Int = 0,
        size: Int = 50
    ): Response<ActaMesaResponse> =
        api.getMesasJurisdiccionConEstadoActas(provincia, distrito, distritos, search, page, size)

    suspend fun getActasEstadoRemoto(centroId: Int, mesaNumero: String? = null): Response<ActaEstadoResponse> =
        api.getActasEstado(centroId, mesaNumero)

    /* ---------------------------
       Detección previa: existeActa
     --------------------------- */
    suspend fun existeActaRemoto(centroId: Int, mesaNumero: String, tipo: TipoActa): Result<ExisteActaResponse> {
        return withContext(Dispatchers.IO) {
            try {
                // The acta type travels as the enum constant name.
                val resp = api.existeActa(centroId, mesaNumero, tipo.name)
                if (resp.isSuccessful) {
                    // A 2xx response with no body is reported as a failure instead of returning a
                    // null success.
                    val body = resp.body() ?: return@withContext Result.failure(Exception("Respuesta vacía del servidor"))
                    Result.success(body)
                } else {
                    val detail = runCatching { resp.errorBody()?.string()?.take(300) }.getOrNull()
                    Result.failure(Exception("HTTP ${resp.code()}: ${detail ?: resp.message()}"))
                }
            } catch (e: Throwable) {
                // This catches Throwable, not just Exception, so errors also come back as
                // Result.failure.
                Result.failure(e)
            }
        }
    }

    /* ---------------------------
       UPLOAD físico del acta
     --------------------------- */
    suspend fun uploadActaRemota(
        acta: ActaEscrutinioEntity,
        onProgress: ((Int) -> Unit)? = null
    ): SubirActaResult {
        return withContext(Dispatchers.IO) {
            try {
                // A missing or zero-length file returns an Error before any request is built. The
                // finally block still reports 100.
                val file = File(acta.image_local_path)
                if (!file.exists() || file.length() == 0L) {
                    return@withContext SubirActaResult.Error(
                        "Archivo local no existe o está vacío"
                    )
                }

                // Each scalar field becomes its own text/plain multipart part, matching the named
                // parameters of subirActa.
                val centroRb = acta.centro_votacion_id.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val mesaRb = acta.mesa_numero.toRequestBody("text/plain".toMediaTypeOrNull())
                val tipoRb = acta.tipo_acta.name.toRequestBody("text/plain".toMediaTypeOrNull())
                // The checksum and metadata stay null when the entity has none, so those parts are
                // passed as null.
                val hashRb = acta.checksum_sha256?.toRequestBody("text/plain".toMediaTypeOrNull())
                val metaRb = acta.metadata_json?.toRequestBody("application/json".toMediaTypeOrNull())

                // The image part is always declared as JPEG, whatever the file holds.
                val mimeType = "image/jpeg"

                // Progress uses fixed milestones (15, 35, 95, then 100 in finally), not byte
                // counts. The long gap between 35 and 95 covers the whole transfer.
                onProgress?.invoke(15)
                val requestFile = file.asRequestBody(mimeType.toMediaTypeOrNull())
                // The server receives the image under the form field "imagen", using the local
                // file name.
                val filePart = MultipartBody.Part.createFormData("imagen", file.name, requestFile)

                onProgress?.invoke(35)
                val resp: Response<SubirActaResponse> = api.subirActa(
                    centroVotacionId = centroRb,
                    mesaNumero = mesaRb,
                    tipoActa = tipoRb,
                    checksumSha256 = hashRb,
                    metadata = metaRb,
                    imagen = filePart
                )
                onProgress?.invoke(95)

                if (resp.isSuccessful) {
                    val body = resp.body()
                    // Success requires ok to be true. The remote id, hash and size are copied as
                    // returned so the caller can pass actaIdRemoto to marcarEnviado.
                    if (body?.ok == true) {
                        SubirActaResult.Success(
                            actaIdRemoto = body.acta_id,
                            sha256 = body.sha256,
                            sizeBytes = body.size_bytes,
                            httpCode = resp.code(),
                        )
                    } else {
                        // The message prefers the server detail, then status, then "sin detalle".
                        SubirActaResult.Error(
                            message = "Respuesta OK=false: ${body?.detail ?: body?.status ?: "sin detalle"}",
                            httpCode = resp.code(),
                        )
                    }
                } else {
                    val detail = runCatching { resp.errorBody()?.string()?.take(300) }.getOrNull()
                    SubirActaResult.Error(
                        message = "HTTP ${resp.code()}: ${detail ?: resp.message()}",
                        httpCode = resp.code(),
                    )
                }
            } catch (e: Exception) {
                SubirActaResult.Error(
                    message = "${e.javaClass.simpleName}: ${e.message?.take(300).orEmpty()}",
                )
            } finally {
                // This runs on success, error, early return and exception alike, so a progress UI
                // always reaches 100.
                onProgress?.invoke(100)
            }
        }
    }

    /* ---------------------------
       Guardado de imagen local + metadatos
     --------------------------- */
    suspend fun guardarImagenEnLocal(
        jpegBytes: ByteArray,
        centroId: Int,
        mesaNumero: String,
        tipo: TipoActa,
        metadata: Map<String, Any?>? = null,
        guardarAunqueValidacionFalle: Boolean = false
    ): Pair<ActaEscrutinioEntity, ValidacionResult> {
        return withContext(Dispatchers.IO) {
            // If decoding fails, a FALLO entity is returned but never inserted, so no row or file
            // exists for it and id_local keeps its default.
            val bitmap = ImageProcessor.readBitmapFromBytes(jpegBytes)
                ?: return@withContext Pair(
                    ActaEscrutinioEntity(
                        centro_votacion_id = centroId,
                        mesa_numero = mesaNumero,
                        tipo_acta = tipo,
                        image_local_path = "",
                        upload_state = UploadState.FALLO,
                        last_error = "No se pudo decodificar JPEG"
                    ),
                    ValidacionResult(false, "JPEG inválido")
                )

            val validation = ImageValidator.validate(bitmap)
            // A failed validation also returns an uninserted FALLO entity, unless the caller
            // forces the save. Nothing is written to disk in that case.
            if (!validation.ok && !guardarAunqueValidacionFalle) {
                return@withContext Pair(
                    ActaEscrutinioEntity(
                        centro_votacion_id = centroId,
                        mesa_numero = mesaNumero,
                        tipo_acta = tipo,
                        image_local_path = "",
                        upload_state = UploadState.FALLO,
                        last_error = validation.motivo
                    ),
                    validation
                )
            }

            // The original bytes are stored unchanged. The decoded bitmap is used only for
            // validation.
            val saved = ImageProcessor.saveJpegFromBytes(
                ctx = ctx,
                jpegBytes = jpegBytes,
                centroId = centroId,
                mesaNumero = mesaNumero,
                tipo = tipo
            )

            // Caller metadata is merged with the validation metrics. On a key clash the validation
            // values win, because the right-hand map overrides in Map plus.
            val metadataExtra = (metadata ?: mapOf<String, Any?>()) + mapOf(
                "validacion_ok" to validation.ok,
                "validacion_motivo" to validation.motivo,
                "brillo_promedio" to validation.brilloPromedio,
                "contraste_std" to validation.contrasteStd,
                "nitidez_laplace" to validation.nitidezVarLaplace,
                "guardado_con_aviso" to (!validation.ok && guardarAunqueValidacionFalle)
            )
            val ahora = System.currentTimeMillis()
            // degradado is true only when validation failed and the save was forced. The row then
            // stays PENDIENTE so it is still uploaded, but last_error keeps up to 120 characters
            // of the reason as a warning.
            val degradado = !validation.ok && guardarAunqueValidacionFalle

            // The path, size and SHA-256 come from the saved file, and uploadActaRemota later
            // sends them.
            val entidad = ActaEscrutinioEntity(
                centro_votacion_id = centroId,
                mesa_numero = mesaNumero,
                tipo_acta = tipo,
                image_local_path = saved.path,
                image_size_bytes = saved.sizeBytes,
                checksum_sha256 = saved.sha256,
                created_at = ahora,
                upload_state = UploadState.PENDIENTE,
                last_error = if (degradado)
                    "Guardado con aviso: ${validation.motivo.take(120)}"
                else null,
                metadata_json = runCatching { gson.toJson(metadataExtra) }.getOrNull()
            )

            // The returned entity is a copy carrying the row id that Room generated, because the
            // inserted instance still has the default id.
            val id = insertLocal(entidad)
            Pair(entidad.copy(id_local = id), validation)
        }
    }

    companion object {
        // Caché en memoria (orden de acceso) de los últimos detalles de mesa vistos por id;
        // las filas escaneadas usan ids negativos sintéticos.
        private const val MAX_DETALLES_CACHE = 800
        /**
         * Synthetic ids count down from here, so they cannot collide with positive real table ids.
         */
        private var syntheticScanSeed: Int = -1_000_000

        /**
         * With access order set to true, both reads and writes move an entry to the end of the
         * map. That makes the first entry the least recently used one.
         */
        private val ultimasMesasClickeadas: MutableMap<Int, MesaDetalleArgs> =
            LinkedHashMap(400, 0.75f, true)
        private val lock = Any()

        // Descarta las entradas menos usadas mientras se supere la capacidad.
        private fun evictIfNeeded() {
            // Entries are removed from the front, which holds the least recently accessed ones.
            while (ultimasMesasClickeadas.size > MAX_DETALLES_CACHE) {
                val it = ultimasMesasClickeadas.entries.iterator()
                if (!it.hasNext()) break
                it.next()
                it.remove()
            }
        }

        fun putUltimoDetalleMesa(idMesa: Int, args: MesaDetalleArgs) {
            synchronized(lock) {
                // Eviction runs before the insert, so the map can briefly hold 801 entries. At 800
                // nothing is evicted, the put makes 801, and the next put trims back to 800 before
                // adding.
                evictIfNeeded()
                ultimasMesasClickeadas[idMesa] = args
            }
        }

        fun putUltimoDetalleMesaFromScan(
            centroId: Int,
            mesaNumero: String,
            mesaNombre: String?,
            centroNombre: String?,
        ): Int = synchronized(lock) {
            evictIfNeeded()
            // The post-decrement returns the current seed, so the first scan gets -1,000,000 and
            // the next gets -1,000,001.
            val syntheticId = syntheticScanSeed--
            // Si el contador se desborda, vuelve al valor inicial.
            if (syntheticScanSeed > -1_000_000) {
                syntheticScanSeed = -1_000_000
            }
            ultimasMesasClickeadas[syntheticId] = MesaDetalleArgs(
                centroId = centroId,
                mesaNumero = mesaNumero,
                mesaNombre = mesaNombre,
                centroNombre = centroNombre
            )
            syntheticId
        }

        /**
         * Even a read must hold the lock, because access order makes get reorder the map.
         */
        fun getUltimoDetalleMesa(idMesa: Int): MesaDetalleArgs? = synchronized(lock) {
            ultimasMesasClickeadas[idMesa]
        }
    }
}
