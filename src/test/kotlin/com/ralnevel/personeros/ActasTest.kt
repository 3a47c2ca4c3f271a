/*
 * Drives MainActivity under Robolectric against backend.db for the acta flows: the centro's list
 * and bandeja, uploads through WorkManager, photographing a mesa's actas, scanning a QR code, and
 * the administrador's jurisdiction list. setUp installs a test WorkManager with a synchronous
 * executor, sets Wi-Fi-only back to true and clears FileProvider's cached roots. Camera results
 * are faked by writing a JPEG into the URI the app put in EXTRA_OUTPUT and delivering RESULT_OK.
 * Queued uploads run only when subirCola marks their constraints met, so each test controls when a
 * worker runs.
 */
package com.ralnevel.personeros

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ralnevel.personeros.AppTestSupport.backend
import com.ralnevel.personeros.AppTestSupport.login
import com.ralnevel.personeros.AppTestSupport.typeInto
import com.ralnevel.personeros.AppTestSupport.waitForText
import com.ralnevel.personeros.data.repository.ActaEscrutinioRepository
import com.ralnevel.personeros.data.room.TipoActa
import com.ralnevel.personeros.stubs.MesaRow
import com.ralnevel.personeros.stubs.ahora
import com.ralnevel.personeros.utils.ActaSettings
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Actas: the centro's list, the bandeja and the upload worker, a mesa's photos, the QR scanner. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ActasTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * As the outer rule, Reset wraps the activity rule, so state is reset before MainActivity
     * launches.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(AppTestSupport.Reset()).around(rule)
    private val ctx get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Each access builds a new repository on the application context; they all read the same
     * database.
     */
    private val repo get() = ActaEscrutinioRepository(ctx)

    @Before fun setUp() {
        // SynchronousExecutor runs the worker on the thread that triggers it, so a run completes
        // within subirCola's waits.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // The setting outlives a test (one DataStore per process): each test starts from the default.
        runBlocking { ActaSettings.setWifiOnly(ctx, true) }
        // FileProvider keeps its roots per process, where each test has its own data directory.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Logs in as the centro user and opens its list; every caller starts once mesa 900101 is
     * shown.
     */
    private fun abrirActasDelCentro() {
        rule.login("pc.iquitos", "Centro123!", "Actas del centro")
        rule.onNodeWithText("Actas del centro").performClick()
        rule.waitForText("Mesa N° 900101")
    }

    /** Runs the queued upload work of that name once, as WorkManager would with its constraints met. */
    private fun subirCola(nombre: String) {
        val wm = WorkManager.getInstance(ctx)
        // Skips a request that already ran and was put back for retry, so a second call waits for
        // the newly enqueued run.
        fun pendiente() = wm.getWorkInfosForUniqueWork(nombre).get().firstOrNull { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 0 }
        rule.waitUntil(10_000) { rule.waitForIdle(); pendiente() != null }
        val id = pendiente()!!.id
        // Lifts the WorkManager constraints, such as unmetered network, so the worker runs as if
        // they were satisfied.
        WorkManagerTestInitHelper.getTestDriver(ctx)!!.setAllConstraintsMet(id)
        // A run that ends in retry has runAttemptCount above zero, which also ends the wait.
        rule.waitUntil(15_000) { rule.waitForIdle(); wm.getWorkInfoById(id).get()!!.let { it.state.isFinished || it.runAttemptCount > 0 } }
    }

    /** Answers the system camera's TakePicture with this JPEG, written into the file the app shared. */
    private fun responderCamara(jpeg: ByteArray) {
        val shadow = shadowOf(rule.activity)
        // Waits until the app has launched the capture intent.
        rule.waitUntil(10_000) { rule.waitForIdle(); shadow.peekNextStartedActivityForResult() != null }
        val pedido = shadow.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.action)
        @Suppress("DEPRECATION") val uri = pedido.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The bytes go through the content resolver into the file the app shared, which the app
        // reads back after the result.
        rule.activity.contentResolver.openOutputStream(uri)!!.use { it.write(jpeg) }
        // The result is delivered on the UI thread, where the launcher's callback expects it.
        rule.runOnUiThread { shadow.receiveResult(pedido.intent, Activity.RESULT_OK, Intent()) }
    }

    private fun waitForToast(text: String) =
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast()?.contains(text) == true }

    @Test fun centroListShowsTheBackendsActasAndTheLocalQueue() {
        // The seed's backend holds the REGIONAL acta of mesa 900101.
        runBlocking { repo.guardarImagenEnLocal(TestJpegs.acta(), 1, "900102", TipoActa.REGIONAL) }
        abrirActasDelCentro()
        rule.waitForText("1/2")
        rule.onNodeWithText("Mesa N° 900102").assertExists()
        rule.onNodeWithText("Pendientes").assertExists()
        // Total, Pendientes and the bandeja's badge count the one local acta.
        rule.waitUntil { rule.onAllNodesWithText("1").fetchSemanticsNodes().size == 3 }
    }

    @Test fun wifiOnlyWithoutWifiKeepsThemPending() {
        runBlocking { repo.guardarImagenEnLocal(TestJpegs.acta(), 1, "900102", TipoActa.REGIONAL) }
        abrirActasDelCentro()
        rule.onNodeWithContentDescription("Bandeja").performClick()
        rule.waitForText("Pendiente ·", substring = true)
        rule.onNodeWithText("Sincronizar ahora").performClick()
        // The constraints are met and the worker runs, yet the acta stays pending and the backend
        // gets nothing, so the Wi-Fi-only setting holds inside the app as well.
        subirCola("ActaUploadWorker_single_force")
        rule.onNodeWithText("Pendiente ·", substring = true).assertExists()
        assertTrue(backend.db.actas.none { it.mesa_numero == "900102" })
    }

    @Test fun syncNowUploadsTheQueueAndAFailedOneIsRetried() {
        // Keeps the seeded row so it can be soft-deleted later to let the duplicate through.
        val yaSubida = backend.db.actas.single { it.mesa_numero == "900101" }
        runBlocking {
            // The 900101 copy duplicates the backend's acta and is expected to come back with a
            // 409; 900102 is new.
            repo.guardarImagenEnLocal(TestJpegs.acta(), 1, "900101", TipoActa.REGIONAL)
            repo.guardarImagenEnLocal(TestJpegs.acta(), 1, "900102", TipoActa.REGIONAL)
        }
        abrirActasDelCentro()
        rule.onNodeWithContentDescription("Bandeja").performClick()
        rule.waitForText("Subir solo con Wi-Fi")
        // The first toggleable node is the Wi-Fi-only switch; turning it off lets this run upload.
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        // The switch turns off once the setting it saves has been read back.
        rule.waitUntil { rule.onAllNodes(isToggleable() and isOff()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Sincronizar ahora").performClick()
        subirCola("ActaUploadWorker_single_force")
        rule.waitForText("Enviado ·", substring = true)
        rule.waitForText("409", substring = true)
        // Only 900102 was added; the duplicate 900101 was not stored a second time.
        assertEquals(listOf("900101", "900102"), backend.db.actas.map { it.mesa_numero })

        // Once the seeded row is marked deleted, the retried 900101 upload is accepted, giving two
        // Enviado rows and two live backend actas.
        yaSubida.deleted_at = ahora()
        rule.onNodeWithText("Reintentar").performClick()
        subirCola("ActaUploadWorker_single_force")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Enviado ·", substring = true).fetchSemanticsNodes().size == 2 }
        assertEquals(2, backend.db.actas.count { it.deleted_at == null })
    }

    @Test fun aSharpPhotoIsSavedAndUploadedWithItsChecksum() {
        // Set before the photo so the worker enqueued after it can upload without Wi-Fi.
        runBlocking { ActaSettings.setWifiOnly(ctx, false) }
        abrirActasDelCentro()
        rule.onNodeWithText("Mesa N° 900103").performClick()
        rule.waitForText("Acta Regional")
        // The first Fotografiar button is the regional acta's, as the REGIONAL tipo asserted below
        // confirms.
        rule.onAllNodesWithText("Fotografiar").onFirst().performClick()
        responderCamara(TestJpegs.acta())
        rule.waitForText("Pendiente de envío", substring = true)
        subirCola("ActaUploadWorker_single")
        rule.waitForText("Enviada", substring = true)
        val local = runBlocking { repo.observeTodas().first() }.single()
        val remota = backend.db.actas.last()
        assertEquals(listOf("900103", "REGIONAL"), listOf(remota.mesa_numero, remota.tipo_acta))
        // The checksum and the remote id tie the local row to the backend row it produced.
        assertEquals(local.checksum_sha256, remota.sha256)
        assertEquals(remota.id, local.id_acta_remoto)
    }

    @Test fun aFailedCheckIsRetakenThenSavedAnywayWithTheWarning() {
        abrirActasDelCentro()
        rule.onNodeWithText("Mesa N° 900103").performClick()
        rule.waitForText("Acta Regional")
        rule.onAllNodesWithText("Fotografiar").onFirst().performClick()
        // A dark photo fails with a retake offer, a small one fails for low resolution, and saving
        // anyway shows the warning and keeps it pending.
        responderCamara(TestJpegs.dark())
        rule.waitForText("Imagen muy oscura")
        rule.onNodeWithText("Repetir foto").performClick()
        responderCamara(TestJpegs.small())
        rule.waitForText("Resolución muy baja")
        rule.onNodeWithText("Guardar de todos modos").performClick()
        rule.waitForText("Guardado con aviso: Resolución muy baja")
        rule.onNodeWithText("Pendiente de envío", substring = true).assertExists()
    }

    @Test fun aCaptureTheBackendAlreadyHoldsIsBlocked() {
        abrirActasDelCentro()
        rule.onNodeWithText("Mesa N° 900101").performClick()
        rule.waitForText("Acta Regional")
        rule.onAllNodesWithText("Fotografiar").onFirst().performClick()
        // The backend already holds 900101's regional acta, so the tap gives a toast and the
        // camera is never started.
        waitForToast("YA FUE SUBIDA")
        assertEquals(null, shadowOf(rule.activity).peekNextStartedActivityForResult())
    }

    @Test fun scanningAQrCodeOpensItsMesaAndAPhotoWithoutOneSaysSo() {
        abrirActasDelCentro()
        rule.onNodeWithText("Escanear").performClick()
        rule.onNodeWithText("Tomar foto del código").performClick()
        // A photo without a QR code shows the not-found message; a generated code for 900103 then
        // opens that mesa.
        responderCamara(TestJpegs.acta())
        rule.waitForText("No se encontró un código", substring = true)
        rule.onNodeWithText("Tomar foto del código").performClick()
        responderCamara(qr("900103"))
        rule.waitForText("Mesa N° 900103")
        rule.waitForText("Acta Regional")
    }

    private fun abrirActasDeLaJurisdiccion() {
        rule.login("admin.maynas", "Admin123!", "Cobertura general")
        rule.onNodeWithText("Actas").performClick()
        rule.waitForText("Mesa N° 900101")
    }

    @Test fun adminSeesItsDistrictsMesasSearchesOneAndLoadsTheNextPage() {
        // Its districts (centros 1 to 3) hold 9 mesas; 50 more in Belén make a second page.
        repeat(50) { backend.db.mesas += MesaRow(100 + it, "95%04d".format(it), 2) }
        abrirActasDeLaJurisdiccion()
        // 59 is the 9 seeded mesas plus the 50 added.
        rule.waitForText("Mesas por Jurisdicción · 59 mesas")
        val lista = rule.onNode(hasScrollToIndexAction())
        // Scrolling near the end of the first page should trigger the next one; scrollToNode is
        // retried until the target row exists.
        lista.performScrollToIndex(49)
        rule.waitUntil(15_000) { runCatching { lista.performScrollToNode(hasText("Mesa N° 900302")) }.isSuccess }

        // A mesa number narrows the list to that one mesa.
        rule.typeInto("Buscar recinto, N° mesa...", "900201")
        rule.waitForText("Mesas por Jurisdicción · 1 mesas")
        rule.onNodeWithText("Mesa N° 900201").assertExists()
    }

    @Test fun adminDeletesAnUploadedActaAfterConfirming() {
        val remota = backend.db.actas.single()
        runBlocking {
            val (local, _) = repo.guardarImagenEnLocal(TestJpegs.acta(), 1, "900101", TipoActa.REGIONAL)
            // Marking the local copy as sent with the backend id gives the mesa an uploaded acta
            // that can be deleted.
            repo.marcarEnviado(local.id_local, remota.id)
        }
        abrirActasDeLaJurisdiccion()
        rule.onNodeWithText("Mesa N° 900101").performClick()
        rule.waitForText("Eliminar")
        rule.onNodeWithText("Eliminar").performClick()
        rule.waitForText("Eliminar acta")
        assertEquals(null, remota.deleted_at)
        // The first Eliminar is the card's button and the last is the dialog's confirm button.
        rule.onAllNodesWithText("Eliminar").onLast().performClick()
        waitForToast("Acta eliminada")
        // The backend row stays in place; deleted_at marks it as removed.
        assertNotNull(remota.deleted_at)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Sin foto").fetchSemanticsNodes().size == 2 }
    }

    private fun qr(texto: String): ByteArray {
        // QRCodeWriter returns a 600 by 600 BitMatrix, copied pixel by pixel to black or white.
        val m = QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 600, 600)
        val bm = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)
        for (x in 0 until 600) for (y in 0 until 600) bm.setPixel(x, y, if (m[x, y]) Color.BLACK else Color.WHITE)
        // Encoded as a JPEG at quality 95, like a camera photo the scanner would receive.
        return ByteArrayOutputStream().also { bm.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }
}
