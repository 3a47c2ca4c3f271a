package com.ralnevel.personeros.workers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.ralnevel.personeros.data.repository.ActaEscrutinioRepository
import com.ralnevel.personeros.data.repository.SubirActaResult
import com.ralnevel.personeros.data.room.UploadState
import com.ralnevel.personeros.utils.ActaSettings
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Worker WorkManager para subir las actas pendientes de envío.
 *
 * Recorre la cola de pendientes, marca cada acta como SUBIENDO con progreso,
 * la sube y registra el resultado (ENVIADO o FALLO con el motivo). Al terminar
 * la cola marca la hora de sincronización en [ActaSettings].
 */
class ActaUploadWorker(
    ctx: Context,
    params: WorkerParameters
) : CoroutineWorker(ctx, params) {

    private val repo = ActaEscrutinioRepository(ctx)

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val ctx = applicationContext

        // Preferencia WiFi-only; si no se puede leer se asume true.
        val wifiOnly = try { repo.observeWifiOnly().first() } catch (e: Exception) { true }
        // The CONNECTED constraint does not ensure WiFi, so this retries under the 30 s
        // exponential backoff set at enqueue.
        if (wifiOnly && !isOnWiFi(ctx)) {
            return@withContext Result.retry()
        }

        // A read error is treated like an empty queue, so the run succeeds and marks the sync as
        // done.
        val pendientes = try { repo.getPendientesUpload() } catch (e: Exception) { emptyList() }
        if (pendientes.isEmpty()) {
            try { ActaSettings.marcarSyncHecha(ctx) } catch (_: Exception) {}
            return@withContext Result.success()
        }

        var todoOk = true // false si alguna acta falló de forma permanente y agotó reintentos
        var hayReintentos = false

        for (acta in pendientes) {
            try {
                // Progress starts at 10, and callback values below 10 are raised to 10.
                repo.updateEstado(acta.id_local, UploadState.SUBIENDO, progress = 10)

                val res = repo.uploadActaRemota(acta) { progreso ->
                    try {
                        // The progress callback is not a suspend function, so runBlocking writes
                        // each progress update before the upload continues. Errors here are
                        // swallowed so that a failed progress write never aborts the upload.
                        runBlocking(Dispatchers.IO) {
                            repo.updateEstado(acta.id_local, UploadState.SUBIENDO,
                                progress = progreso.coerceAtLeast(10))
                        }
                    } catch (_: Exception) {}
                }

                when (res) {
                    is SubirActaResult.Success -> {
                        repo.marcarEnviado(acta.id_local, res.actaIdRemoto)
                    }
                    is SubirActaResult.Error -> {
                        // Errores HTTP 4xx (excepto 408 request timeout y 429
                        // rate limit) se consideran permanentes.
                        val esPermanente = res.httpCode != null &&
                            res.httpCode in 400..499 &&
                            res.httpCode != 408 && res.httpCode != 429
                        // The count is capped, so with a retry_count of 9 or more the message
                        // reads "(10/10)".
                        val nuevoRetryN = (acta.retry_count + 1).coerceAtMost(MAX_RETRIES)
                        val razonCorta = res.message.take(180)
                        repo.updateEstado(acta.id_local, UploadState.FALLO, progress = 0,
                            error = "($nuevoRetryN/$MAX_RETRIES) $razonCorta")
                        // Only a permanent 4xx that has reached the retry cap counts as final. Any
                        // other error (5xx, 408, 429 or no HTTP code) leaves the work retryable.
                        if (esPermanente && nuevoRetryN >= MAX_RETRIES) {
                            todoOk = false
                        } else {
                            hayReintentos = true
                        }
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                // Any exception from the upload or the state writes is treated as transient. The
                // FALLO write survives a cancelled work, which then stops instead of going on.
                hayReintentos = true
                val msg = "${e::class.java.simpleName}: ${e.message?.take(150).orEmpty()}"
                try { withContext(NonCancellable) { repo.updateEstado(acta.id_local, UploadState.FALLO, error = msg) } } catch (_: Exception) {}
                if (e is CancellationException) throw e
            }
        }

        // The sync time is marked even when some uploads failed.
        try { ActaSettings.marcarSyncHecha(ctx) } catch (_: Exception) {}

        // Con reintentos pendientes se reintenta; si no, éxito salvo que haya
        // fallos permanentes.
        when {
            // A single retryable acta makes the whole run retry, even when others failed for good.
            // Failure is returned only when nothing is retryable.
            hayReintentos && !todoOk -> Result.retry()
            hayReintentos -> Result.retry()
            todoOk -> Result.success()
            else -> Result.failure()
        }
    }

    private fun isOnWiFi(ctx: Context): Boolean {
        return try {
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val net = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(net) ?: return false
            // Ethernet is accepted as WiFi for the WiFi-only preference.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } catch (_: Exception) { false }
    }

    companion object {
        private const val TAG = "ActaUploadWorker"
        private const val MAX_RETRIES = 10

        const val WORK_NOMBRE = "ActaUploadWorker_single"

        fun enqueue(ctx: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)   // pero rechazar storage lleno
                .setRequiresStorageNotLow(true)
                .build()
            val request = OneTimeWorkRequestBuilder<ActaUploadWorker>()
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .addTag("ActaUploadWorker")
                .build()
            // REPLACE cancels any queued or running work of the same name before enqueuing this
            // one.
            WorkManager.getInstance(ctx)
                .enqueueUniqueWork(WORK_NOMBRE, ExistingWorkPolicy.REPLACE, listOf(request))
        }

        /**
         * Variante de [enqueue] con nombre de trabajo único y tag propios
         * (`ActaUploadWorker_single_force`), para no interferir con el trabajo
         * encolado normalmente. Política REPLACE.
         */
        fun enqueueForzarRed(ctx: Context) {
            val constraints = Constraints.Builder()
                // Solo exige conexión.
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresStorageNotLow(true)
                .build()
            // A separate unique name means this work and the one from enqueue never replace each
            // other, so both can be active at once.
            val workName = "${WORK_NOMBRE}_force"
            val request = OneTimeWorkRequestBuilder<ActaUploadWorker>()
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .addTag("ActaUploadWorker_force")
                .build()
            WorkManager.getInstance(ctx)
                .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, listOf(request))
        }
    }
}
