package com.ralnevel.personeros

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.ralnevel.personeros.data.repository.AuthRepository
import com.ralnevel.personeros.stubs.StubBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * One stand-in backend for the whole test run (RetrofitInstance reads its URL once), with the app's
 * state reset before each test: seed data, no saved session, an empty acta queue.
 */
object AppTestSupport {
    val backend: StubBackend by lazy {
        StubBackend(File("stubs/seed.json")).also {
            it.start()
            System.setProperty("personeros.baseUrl", it.baseUrl)
        }
    }

    /** Put it outside the activity's rule: RuleChain.outerRule(AppTestSupport.Reset()).around(rule). */
    class Reset : ExternalResource() {
        override fun before() {
            backend.reset()
            runBlocking { AuthRepository(ApplicationProvider.getApplicationContext()).clearAllData() }
            TestSupport.resetDatabase()
        }
    }

    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
        waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
    }

    fun ComposeTestRule.typeInto(label: String, text: String) {
        onNode(hasText(label).and(hasSetTextAction())).performTextInput(text)
    }

    /** Signs in through the login screen and waits for the given text of the role's home. */
    fun ComposeTestRule.login(usuario: String, clave: String, homeText: String) {
        waitForText("Ingresar")
        typeInto("Usuario", usuario)
        typeInto("Contraseña", clave)
        onNodeWithText("Ingresar").performClick()
        waitForText(homeText)
    }
}
