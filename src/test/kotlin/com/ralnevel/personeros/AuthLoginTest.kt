/*
 * Calls AuthRepository.login against StubBackend, once with the right password and once with a
 * wrong one. It checks the claims decoded from the token, the role kept in tokenData, and the text
 * of the error.
 */
package com.ralnevel.personeros

import androidx.test.core.app.ApplicationProvider
import com.ralnevel.personeros.data.repository.AuthRepository
import com.ralnevel.personeros.utils.JWTUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in through the app's AuthRepository against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AuthLoginTest {
    @Test fun goodPasswordGivesATokenAndWrongOneFails() = runBlocking {
        // The first use of AppTestSupport.backend starts the server and sets its URL before the
        // repository sends a request. reset restores the seed users, since this class has no Reset
        // rule.
        AppTestSupport.backend.reset()
        val repo = AuthRepository(ApplicationProvider.getApplicationContext())

        val token = repo.login("pc.iquitos", "Centro123!").getOrThrow().access_token!!
        assertEquals(3, JWTUtils.getUserId(token))
        assertEquals("PERSONERO_CENTRO", JWTUtils.getRole(token))
        assertTrue(JWTUtils.isValid(token))
        assertEquals("PERSONERO_CENTRO", repo.tokenData.first().rol)

        val wrong = repo.login("pc.iquitos", "otra")
        assertTrue(wrong.exceptionOrNull()!!.message!!.contains("incorrectos"))
    }
}
