package com.ralnevel.personeros.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.ralnevel.personeros.data.room.TipoActa
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlin.math.max

/**
 * Utilidades para comprimir/guardar imágenes JPEG en disco.
 */
object ImageProcessor {

    /** Lado mayor máximo tras decodificar (antes de calidad de compresión). Ajustar si hay OOM. */
    private const val MAX_LADO = 4500

    /** Calidad JPEG al guardar (0–100). Menor = menos espacio. */
    private const val JPEG_QUALITY = 90

    /**
     * Lee los bytes de una imagen desde un Uri de la galería y los convierte a JPEG estándar.
     * Decodifica a Bitmap, aplica la orientación EXIF y vuelve a codificar como JPEG.
     * Devuelve null si no se puede leer o decodificar la imagen.
     */
    fun uriToJpegBytes(ctx: Context, uri: android.net.Uri): ByteArray? = runCatching {
        val cr = ctx.contentResolver
        val mime = runCatching { cr.getType(uri) }.getOrNull().orEmpty()
        val ins = cr.openInputStream(uri) ?: return@runCatching null
        val rawBytes = ins.use { it.readBytes() }
        // Orientación EXIF: usar un stream nuevo abierto después de leer todo para no consumir el actual
        val orientation = runCatching {
            // The first stream is already consumed by readBytes, so the orientation is read from a
            // second stream. If that fails, NORMAL is used and the image is kept unrotated.
            cr.openInputStream(uri)?.use { ins2 ->
                val tmpExif = File.createTempFile("gallery_exif_", ".tmp")
                // This covers the case where an exception skips the explicit delete below.
                tmpExif.deleteOnExit()
                FileOutputStream(tmpExif).use { out -> ins2.copyTo(out) }
                ExifInterface(tmpExif.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    .also { tmpExif.delete() }
            }
        }.getOrNull() ?: ExifInterface.ORIENTATION_NORMAL
        // The decoded bitmap keeps the pixels as stored, so the EXIF orientation read above has to
        // be applied to the pixels here. Otherwise the re-encoded JPEG would show the photo
        // turned.
        val bmRaw = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size) ?: return@runCatching null
        val bm = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bmRaw, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bmRaw, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bmRaw, 270f)
            else -> bmRaw
        }
        ByteArrayOutputStream().use { baos ->
            bm.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, baos)
            // After compress neither bitmap is needed. bm differs from bmRaw only when a rotation
            // produced a new bitmap.
            if (bm != bmRaw) bm.recycle()
            bmRaw.recycle()
            baos.toByteArray()
        }
    }.getOrNull()

    /**
     * Decodifica JPEG bytes, aplica orientación EXIF, reescala si hace falta y guarda
     * en filesDir/actas_escrutinio/{centroId}/{mesa}/{tipo}_{ts}_{rand}.jpg.
     * Devuelve la ruta, tamaño final y un hash SHA-256 de los bytes escritos.
     */
    fun saveJpegFromBytes(
        ctx: Context,
        jpegBytes: ByteArray,
        centroId: Int,
        mesaNumero: String,
        tipo: TipoActa
    ): SaveResult {
        // Unlike uriToJpegBytes, an undecodable input throws here instead of returning null.
        var bm = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size)
            ?: throw IllegalArgumentException("No se pudo decodificar JPEG bytes")

        // Aplicar orientación EXIF
        bm = aplicarOrientacionDesdeBytes(bm, jpegBytes)

        // Reescalar si es necesario
        bm = reescalarLadoMaximo(bm, MAX_LADO)

        // mesaNumero is sanitized so it stays a single path segment. centroId is an Int and needs
        // no sanitizing.
        val baseDir = File(ctx.filesDir, "actas_escrutinio${File.separator}$centroId${File.separator}${sanitize(mesaNumero)}")
        if (!baseDir.exists()) baseDir.mkdirs()
        val ts = System.currentTimeMillis()
        // The random suffix keeps names distinct when two saves of the same tipo fall in the same
        // millisecond.
        val fname = "${tipo.name}_${ts}_${randomHex4()}.jpg"
        val outFile = File(baseDir, fname)
        FileOutputStream(outFile).use { fos ->
            bm.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos)
        }
        // Size and hash describe the file as written, not the input bytes.
        val size = outFile.length()
        val sha = sha256Hex(outFile)
        bm.recycle()

        return SaveResult(outFile.absolutePath, size, sha)
    }
    
    private fun reescalarLadoMaximo(bm: Bitmap, ladoMax: Int): Bitmap {
        val w = bm.width
        val h = bm.height
        val maxLado = max(w, h)
        if (maxLado <= ladoMax) return bm
        // For example, 6000x4000 gives a scale of 0.75 and a result of 4500x3000. toInt truncates,
        // so a side can come out one pixel short.
        val scale = ladoMax.toDouble() / maxLado
        val nw = (w * scale).toInt()
        val nh = (h * scale).toInt()
        val scaled = Bitmap.createScaledBitmap(bm, nw, nh, true)
        // createScaledBitmap can return the same instance when the size is unchanged, and that
        // instance must not be recycled.
        if (scaled != bm) bm.recycle()
        return scaled
    }

    private fun aplicarOrientacionDesdeBytes(bm: Bitmap, bytes: ByteArray): Bitmap {
        // Any failure while writing or reading the temp file returns the bitmap unrotated.
        return runCatching {
            val tmp = File.createTempFile("exif_", ".jpg")
            FileOutputStream(tmp).use { it.write(bytes) }
            val exif = ExifInterface(tmp.absolutePath)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            tmp.delete()
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bm, 90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bm, 180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bm, 270f)
                else -> bm
            }
        }.getOrDefault(bm)
    }

    private fun rotateBitmap(bm: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees) }
        val rotated = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
        if (rotated != bm) bm.recycle()
        return rotated
    }

    data class SaveResult(val path: String, val sizeBytes: Long, val sha256: String)

    /** Lee un Bitmap desde una ruta de archivo con el inSampleSize dado. */
    fun readBitmap(filePath: String, sampleSize: Int = 1): Bitmap? {
        val opts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return BitmapFactory.decodeFile(filePath, opts)
    }

    /** Lee desde bytes JPEG con el inSampleSize dado. */
    fun readBitmapFromBytes(bytes: ByteArray, sampleSize: Int = 1): Bitmap? {
        val opts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
    }

    /** Comprime a JPEG en memoria. */
    fun toByteArray(bm: Bitmap, quality: Int = JPEG_QUALITY): ByteArray {
        ByteArrayOutputStream().use { baos ->
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            return baos.toByteArray()
        }
    }

    // Helpers
    private fun sanitize(s: String): String {
        // For example, "12/A" becomes "12_A".
        return s.replace("[^A-Za-z0-9_-]".toRegex(), "_")
    }

    // Toma 4 caracteres de cuatro copias barajadas de los dígitos hexadecimales
    private fun randomHex4(): String {
        // Four copies let a character repeat, so a result like "a3a0" is possible.
        return List(4) { ('0'..'9') + ('a'..'f') }.flatten().shuffled().take(4).joinToString("")
    }

    private fun sha256Hex(f: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        f.inputStream().use { fis ->
            val buf = ByteArray(8 * 1024)
            while (true) {
                val n = fis.read(buf)
                if (n <= 0) break
                md.update(buf, 0, n)
            }
        }
        // Each byte becomes two lowercase hex digits, which gives 64 characters.
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}
