/*
 * Produces JPEG byte arrays from a drawn Bitmap. acta fills a grey page and paints horizontal dark
 * stripes, while dark and small reuse it with a darker page or a smaller size.
 */
package com.ralnevel.personeros

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.io.ByteArrayOutputStream

/** JPEGs like the camera's: sharp black-on-grey rows ("text") of a given size and paper colour. */
object TestJpegs {
    fun acta(width: Int = 2048, height: Int = 1536, paper: Int = 200, ink: Int = 20): ByteArray {
        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        canvas.drawColor(Color.rgb(paper, paper, paper))
        val p = Paint().apply { color = Color.rgb(ink, ink, ink) }
        var y = 0
        // Draws stripes 4 px tall every 12 px: a 1536 px page gets 1536 / 12 = 128 of them, the
        // last starting at y = 1524. The result is encoded at JPEG quality 90.
        while (y < height) { canvas.drawRect(0f, y.toFloat(), width.toFloat(), (y + 4).toFloat(), p); y += 12 }
        return ByteArrayOutputStream().also { bm.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    fun dark(): ByteArray = acta(paper = 30, ink = 0)
    fun small(): ByteArray = acta(width = 800, height = 600)
}
