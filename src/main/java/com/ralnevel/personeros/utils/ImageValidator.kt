/*
 * Checks whether a photographed bitmap is good enough to use and returns a ValidacionResult that
 * is either ok or carries the first failing reason and a suggestion. The checks run in a fixed
 * order: the long-side resolution first, then a grayscale luminance array is built once and shared
 * by the mean/stddev and Laplacian helpers. After that come sharpness, darkness, overexposure and
 * contrast. The first failure returns at once, so a resolution failure leaves every measured
 * metric at its zero default.
 */
package com.ralnevel.personeros.utils

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.sqrt

object ImageValidator {
    private const val MIN_LADO_LARGO_PX = 2048
    private const val MIN_VAR_LAPLACE = 80.0
    private const val MIN_BRILLO = 50.0
    private const val MAX_BRILLO = 220.0
    private const val MIN_CONTRASTE_STD = 25.0

    fun validate(bitmap: Bitmap): ValidacionResult {
        // Resolución
        val ladoLargo = maxOf(bitmap.width, bitmap.height)
        // Checked before any pixel work so undersized images skip the large allocations; e.g.
        // 1920x1080 gives 1920 < 2048 and is rejected.
        if (ladoLargo < MIN_LADO_LARGO_PX) {
            return ValidacionResult(
                ok = false,
                motivo = "Resolución muy baja",
                sugerencia = "Acerque más la cámara. El lado más largo del acta debe verse bien (≥2048px).",
                ladoLargoPx = ladoLargo
            )
        }

        val (gris, w, h) = bitmapToGrayscaleFloat(bitmap)

        // Brillo + contraste (std)
        val (brillo, contrasteStd) = meanAndStddev(gris)

        // Nitidez: varianza Laplaciana
        val nitidez = varianceLaplacian(gris, w, h)
        // Sharpness is tested before lighting, so a blurry and dark photo is reported as blurry.
        if (nitidez < MIN_VAR_LAPLACE) {
            return ValidacionResult(
                ok = false,
                motivo = "Imagen borrosa",
                sugerencia = "Estacione el móvil sobre el acta, enfoque bien y pulse el botón sin moverlo.",
                ladoLargoPx = ladoLargo,
                brilloPromedio = brillo,
                contrasteStd = contrasteStd,
                nitidezVarLaplace = nitidez
            )
        }

        // Iluminación
        if (brillo < MIN_BRILLO) {
            return ValidacionResult(
                ok = false,
                motivo = "Imagen muy oscura",
                sugerencia = "Active el flash o acérquese a una zona con mejor iluminación.",
                ladoLargoPx = ladoLargo, brilloPromedio = brillo, contrasteStd = contrasteStd, nitidezVarLaplace = nitidez
            )
        }
        if (brillo > MAX_BRILLO) {
            return ValidacionResult(
                ok = false,
                motivo = "Imagen muy clara / quemada",
                sugerencia = "Apague el flash directo sobre el papel o aleje un poco la luz.",
                ladoLargoPx = ladoLargo, brilloPromedio = brillo, contrasteStd = contrasteStd, nitidezVarLaplace = nitidez
            )
        }
        // The contrast value is the population standard deviation of luminance over every pixel,
        // not a text-versus-paper measure.
        if (contrasteStd < MIN_CONTRASTE_STD) {
            return ValidacionResult(
                ok = false,
                motivo = "Poco contraste entre texto y papel",
                sugerencia = "Evite luz muy uniforme difusa. Busque luz lateral para resaltar las letras.",
                ladoLargoPx = ladoLargo, brilloPromedio = brillo, contrasteStd = contrasteStd, nitidezVarLaplace = nitidez
            )
        }

        // On success every measured metric is filled in, and motivo and sugerencia stay empty.
        return ValidacionResult(
            ok = true,
            ladoLargoPx = ladoLargo, brilloPromedio = brillo, contrasteStd = contrasteStd, nitidezVarLaplace = nitidez
        )
    }

    // --- Helpers (sin dependencia de OpenCV) ---
    private fun bitmapToGrayscaleFloat(bm: Bitmap): Triple<FloatArray, Int, Int> {
        val w = bm.width
        val h = bm.height
        val arr = IntArray(w * h)
        // Row-major ARGB with stride w, so pixel (x, y) sits at y*w + x, the layout
        // varianceLaplacian indexes. Two w*h arrays are held at once, e.g. 4032x3024 needs about
        // 48 MB each.
        bm.getPixels(arr, 0, w, 0, 0, w, h)
        val out = FloatArray(w * h)
        var i = 0
        while (i < arr.size) {
            val c = arr[i]
            // Alpha is ignored; the weights sum to 1, so output stays in 0..255, e.g. white
            // (255,255,255) gives 255.
            val r = Color.red(c)
            val g = Color.green(c)
            val b = Color.blue(c)
            // luminancia estándar
            out[i] = 0.299f * r + 0.587f * g + 0.114f * b
            i++
        }
        return Triple(out, w, h)
    }

    private fun meanAndStddev(g: FloatArray): Pair<Double, Double> {
        var sum = 0.0
        for (v in g) sum += v
        // Two passes (mean, then squared deviations) with division by n, giving the population
        // variance.
        val mean = sum / g.size
        var sumsq = 0.0
        for (v in g) {
            val d = v - mean
            sumsq += d * d
        }
        val std = sqrt(sumsq / g.size)
        return mean to std
    }

    // 3x3 Laplacian kernel: [-1 -1 -1; -1 8 -1; -1 -1 -1]
    private fun varianceLaplacian(g: FloatArray, w: Int, h: Int): Double {
        // 150 is above MIN_VAR_LAPLACE (80), so images thinner than 3 pixels pass the sharpness
        // check.
        if (w < 3 || h < 3) return 150.0 // no validar demasiado pequeño
        // Border pixels lack a full 3x3 neighbourhood and are skipped, giving (w-2)*(h-2)
        // responses.
        val out = DoubleArray((w - 2) * (h - 2))
        var idx = 0
        var sum = 0.0
        var y = 1
        while (y < h - 1) {
            val off = y * w
            var x = 1
            while (x < w - 1) {
                val up = off - w
                val mid = off
                val dn = off + w
                // The kernel sums to zero, so flat areas give 0; a lone 255 pixel on black gives
                // 8*255 = 2040. More edges mean higher variance, so a higher value reads as
                // sharper.
                val lap =
                    -1.0 * g[up + x - 1] + -1.0 * g[up + x] + -1.0 * g[up + x + 1] +
                            -1.0 * g[mid + x - 1] + 8.0 * g[mid + x] + -1.0 * g[mid + x + 1] +
                            -1.0 * g[dn + x - 1] + -1.0 * g[dn + x] + -1.0 * g[dn + x + 1]
                out[idx++] = lap
                sum += lap
                x++
            }
            y++
        }
        val mean = sum / out.size
        var sumsq = 0.0
        for (v in out) sumsq += (v - mean) * (v - mean)
        return sumsq / out.size // varianza
    }
}
