/*
 * Checks ActaEscrutinioRepository.guardarImagenEnLocal against a freshly reset database. A sharp
 * JPEG is written to a file whose SHA-256 matches the stored checksum and becomes the single
 * pending upload. A failed check returns its reason and leaves nothing queued, unless
 * guardarAunqueValidacionFalle is passed, in which case the row is queued with a warning in
 * last_error.
 */
package com.ralnevel.personeros

import androidx.test.core.app.ApplicationProvider
import com.ralnevel.personeros.data.repository.ActaEscrutinioRepository
import com.ralnevel.personeros.data.room.TipoActa
import com.ralnevel.personeros.data.room.UploadState
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The local acta queue: a captured JPEG is checked, stored and queued for the upload worker. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActaQueueTest {
    private lateinit var repo: ActaEscrutinioRepository

    @Before fun setUp() {
        // The counts asserted below, such as exactly one pending row, hold only because each test
        // starts from an empty database.
        TestSupport.resetDatabase()
        repo = ActaEscrutinioRepository(ApplicationProvider.getApplicationContext())
    }

    @Test fun sharpPhotoIsStoredAndQueued() = runBlocking {
        val (saved, check) = repo.guardarImagenEnLocal(TestJpegs.acta(), 1, "000123", TipoActa.REGIONAL)
        assertTrue(check.ok)
        val file = File(saved.image_local_path)
        // Lower-case hex, two digits per byte, so the stored checksum must use the same format to
        // compare equal.
        val sha = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(sha, saved.checksum_sha256)
        val pending = repo.getPendientesUpload()
        assertEquals(listOf(saved.id_local), pending.map { it.id_local })
        assertEquals(UploadState.PENDIENTE, pending.single().upload_state)
    }

    @Test fun failedCheckIsNotQueuedUnlessSavedAnyway() = runBlocking {
        val (rejected, check) = repo.guardarImagenEnLocal(TestJpegs.small(), 1, "000123", TipoActa.REGIONAL)
        assertFalse(check.ok)
        assertEquals("Resolución muy baja", check.motivo)
        // A rejected image gets no local path and no pending row.
        assertEquals("", rejected.image_local_path)
        assertTrue(repo.getPendientesUpload().isEmpty())

        // The first call queued nothing, so this saved-anyway row is the only pending one and the
        // count is 1.
        val (dark, darkCheck) = repo.guardarImagenEnLocal(TestJpegs.dark(), 1, "000123", TipoActa.PROVINCIAL_DISTRITAL,
            guardarAunqueValidacionFalle = true)
        assertEquals("Imagen muy oscura", darkCheck.motivo)
        assertTrue(dark.last_error!!.startsWith("Guardado con aviso"))
        assertEquals(1, repo.getPendientesUpload().size)
    }
}
