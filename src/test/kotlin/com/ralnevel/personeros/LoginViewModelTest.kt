/*
 * Saves a session holding a hand-built token whose only claims are a role and an expiry, creates
 * LoginViewModel, lets its start-up coroutines finish, and reads uiState to see whether the
 * session was restored. No backend is involved, and only the exp claim differs between the two
 * cases.
 */
package com.ralnevel.personeros

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.ralnevel.personeros.data.models.TokenData
import com.ralnevel.personeros.data.models.TokenDataStore
import com.ralnevel.personeros.data.repository.AuthRepository
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel
import java.util.Base64
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The saved session at start: restored only while its token has not expired (JWTUtils). */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Clears the saved session so later test classes do not start signed in.
     */
    @After fun clearSession() = runBlocking { AuthRepository(app).clearAllData() }

    private fun startWithSavedToken(exp: Long): LoginViewModel {
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"rol":"PERSONERO_MESA","exp":$exp}""".toByteArray())
        runBlocking {
            AuthRepository(app).clearAllData()
            TokenDataStore(app).saveTokenData(TokenData(accessToken = "e30.$payload.firma", rol = "PERSONERO_MESA", isLoggedIn = true))
        }
        val vm = LoginViewModel(app)
        val deadline = System.currentTimeMillis() + 10_000
        // Loops until the ViewModel's scope has no child jobs or 10 s pass. Idling the main looper
        // runs the work posted to it, and the short sleep gives work on other threads time to
        // finish.
        while (vm.viewModelScope.coroutineContext.job.children.any() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return vm
    }

    @Test fun expiredTokenIsNotRestoredAndALiveOneIs() {
        // exp = 1000 is 1000 seconds after the epoch, long past, so the session must not be
        // restored. The second token expires 3600 s, one hour, from now.
        assertFalse(startWithSavedToken(exp = 1_000).uiState.value.loginSuccess)

        val restored = startWithSavedToken(exp = System.currentTimeMillis() / 1000 + 3600).uiState.value
        assertTrue(restored.loginSuccess)
        assertEquals("PERSONERO_MESA", restored.tokenData?.rol)
    }
}
