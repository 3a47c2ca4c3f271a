/*
 * Lets the user photograph a mesa's QR code with the system camera and turns it into a mesa
 * number. The photo is saved to the uri from uriFotoCamara, decoded off the main thread by
 * leerCodigoQr, and the result either goes to onCodigoEscaneado or, when nothing is found, becomes
 * the error text kept in mensaje. The camera is only started from the button, which first clears
 * any old message.
 */
package com.ralnevel.personeros.ui.screens

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads a mesa's QR code from a photo taken with the system camera and hands on the mesa number
 * (the last run of digits in the code, or the whole text when it has none) and the raw text.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EscanearCodigoScreen(
    onCodigoEscaneado: (mesaNum: String, raw: String) -> Unit,
    onBack: () -> Unit
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null means no error is shown; it is set only when a photo yields no code and is cleared on
    // the next attempt.
    var mensaje by remember { mutableStateOf<String?>(null) }
    // Remembered so the launcher and its result callback use the same uri; the camera writes there
    // and leerCodigoQr reads it back.
    val fotoUri = remember { uriFotoCamara(ctx, "codigo.jpg") }
    // The photo is read off the main thread; what follows (navigation, toasts) runs on it.
    val camara = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok) {
            // Runs only when the camera reports a saved photo; a cancelled capture leaves the
            // screen and any message unchanged. The scope belongs to the composition, so leaving
            // the screen cancels a decode in progress.
            scope.launch(Dispatchers.Main) {
                val raw = withContext(Dispatchers.IO) { leerCodigoQr(ctx, fotoUri) }
                // Null covers every failure of leerCodigoQr: no code found, a stream that cannot
                // be opened, or any exception it caught.
                if (raw.isNullOrBlank()) {
                    mensaje = "No se encontró un código en la foto. Intente de nuevo."
                } else {
                    // For raw "LOCAL 12 MESA 004512" the digit runs are "12" and "004512", so the
                    // mesa number is "004512", with its leading zeros kept. Text with no digits,
                    // such as " ABC ", falls back to the trimmed "ABC".
                    val mesaNum = Regex("\\d+").findAll(raw).lastOrNull()?.value ?: raw.trim()
                    onCodigoEscaneado(mesaNum, raw)
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Escanear código de mesa") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
            )
        }
    ) { pad ->
        Column(
            modifier = Modifier.padding(pad).padding(24.dp).fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Default.QrCodeScanner, contentDescription = null, modifier = Modifier.size(96.dp))
            Text("Fotografíe el código QR de la mesa")
            // Clearing mensaje first keeps an old error from showing while a new photo is taken.
            Button(onClick = {
                mensaje = null
                camara.launch(fotoUri)
            }) { Text("Tomar foto del código") }
            mensaje?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** The text of the first QR code ZXing finds in the photo, or null when there is none. */
private fun leerCodigoQr(ctx: Context, uri: Uri): String? = runCatching {
    // A photo is decoded at no more than about 2000 px a side, which a QR code survives.
    val lados = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // This pass reads only outWidth and outHeight and builds no bitmap; it uses up the stream, so
    // the pixels are read through a second one.
    ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, lados) }
    // A 4000x3000 photo gives 4000/2000 = 2 and decodes at about 2000x1500; a 3999 px side gives 1
    // and stays full size. If the bounds pass failed, outWidth and outHeight are -1, so the size
    // is clamped to 1.
    val opts = BitmapFactory.Options().apply { inSampleSize = maxOf(1, maxOf(lados.outWidth, lados.outHeight) / 2000) }
    // A null stream or a failed decode ends the function with null rather than an exception.
    val bm = ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        ?: return@runCatching null
    // One ARGB int per pixel, row after row, as RGBLuminanceSource expects; a 2000x1500 bitmap
    // needs 3,000,000 ints.
    val px = IntArray(bm.width * bm.height)
    bm.getPixels(px, 0, bm.width, 0, 0, bm.width, bm.height)
    val fuente = RGBLuminanceSource(bm.width, bm.height, px)
    // When no QR code is found decode throws, and runCatching turns that into null. TRY_HARDER
    // makes the reader spend more time searching the image.
    QRCodeReader().decode(BinaryBitmap(HybridBinarizer(fuente)), mapOf(DecodeHintType.TRY_HARDER to true)).text
}.getOrNull()
