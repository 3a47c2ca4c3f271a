/*
 * Drives MainActivity from the login screen through each role's home, the login errors, the
 * profile and manual tabs, the public request form and logout. A second class relaunches the
 * activity to check that a saved session skips the login. Backend effects are checked in
 * backend.db, and both classes put AppTestSupport.Reset outside their compose rule so each test
 * starts on seed data with no session.
 */
package com.ralnevel.personeros

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.ralnevel.personeros.AppTestSupport.backend
import com.ralnevel.personeros.AppTestSupport.login
import com.ralnevel.personeros.AppTestSupport.typeInto
import com.ralnevel.personeros.AppTestSupport.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: MainActivity against the stand-in backend, login per role, profile, logout, saved session, manual. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(AppTestSupport.Reset()).around(rule)

    @Test fun eachRoleLandsOnItsHomeAndLogsOut() {
        // Each row holds usuario, clave, a text that marks the role's home, and the content
        // description of its logout control, which differs between the admin roles and the
        // personeros. List's component functions destructure these four entries.
        for ((usuario, clave, home, salir) in listOf(
            listOf("superadmin", "Super123!", "Super Administrador", "Cerrar sesión"),
            listOf("admin.maynas", "Admin123!", "ADMINISTRADOR", "Cerrar sesión"),
            listOf("pc.iquitos", "Centro123!", "Actas del centro", "Salir"),
            listOf("pm.iquitos", "Mesa123!", "Mesa: 900101", "Salir"),
        )) {
            rule.login(usuario, clave, home)
            rule.onNodeWithContentDescription(salir).performClick()
            // Waiting for Ingresar again confirms the logout before the next row signs in.
            rule.waitForText("Ingresar")
        }
    }

    @Test fun wrongPasswordAndEmptyFieldsShowTheBackendsError() {
        rule.waitForText("Ingresar")
        // Submitting with both fields empty must show a text containing detail, the key of the
        // backend's error body.
        rule.onNodeWithText("Ingresar").performClick()
        rule.waitForText("detail", substring = true)
        rule.typeInto("Usuario", "pm.iquitos")
        rule.typeInto("Contraseña", "mala")
        rule.onNodeWithText("Ingresar").performClick()
        rule.waitForText("incorrectos", substring = true)
    }

    @Test fun profileAndManualOpenFromTheBottomBar() {
        rule.login("pm.iquitos", "Mesa123!", "Mesa: 900101")
        rule.onNodeWithText("Perfil").performClick()
        rule.waitForText("Mi Perfil")
        rule.waitForText("pm.iquitos", substring = true)
        rule.onNodeWithText("Manual").performClick()
        rule.waitForText("Manual del Personero")
        rule.waitForText("Irregularidades")
    }

    @Test fun publicRequestWithReniecLookUpIsStored() {
        rule.waitForText("Quiero ser personero")
        rule.onNodeWithText("Quiero ser personero").performClick()
        rule.waitForText("Solicitud de Personero")
        rule.typeInto("DNI *", "41250012")
        rule.onNodeWithText("🔍 Consultar RENIEC").performClick()
        // The appearance of Víctor means the RENIEC look-up has filled the form for DNI 41250012.
        rule.waitForText("Víctor")
        rule.onNode(hasText("Experiencia previa (opcional)") and hasSetTextAction()).performScrollTo().performTextInput("Personero en 2022")
        rule.onNodeWithText("COMPLETA").performScrollTo().performClick()
        // COMPLETA is chosen and then PARCIAL, so the stored disponibilidad must be the later
        // choice.
        rule.onNodeWithText("PARCIAL").performClick()
        rule.onNodeWithText("Enviar Solicitud").performScrollTo().performClick()
        // Polls until the persona exists and has an active solicitud. The ?.let keeps the poll at
        // null while personaPorDni finds nothing.
        rule.waitUntil(15_000) { backend.db.personaPorDni("41250012")?.let { backend.db.solicitudActiva(it.id_persona) } != null }
        val persona = backend.db.personaPorDni("41250012")!!
        val ciudadano = backend.db.padron.first { it.dni == "41250012" }
        // The persona's nombre must match the first_name of the padron entry for that DNI.
        assertEquals(ciudadano.first_name, persona.nombre)
        val solicitud = backend.db.solicitudActiva(persona.id_persona)!!
        assertEquals(listOf("SOLICITADO", "Personero en 2022", "PARCIAL"), listOf(solicitud.estado_vinculacion, solicitud.experiencia, solicitud.disponibilidad))
    }

    @Test fun backAfterLogoutLeavesTheApp() {
        rule.login("pc.iquitos", "Centro123!", "Actas del centro")
        rule.onNodeWithContentDescription("Salir").performClick()
        rule.waitForText("Ingresar")
        // Presses back through the activity's dispatcher. With the login screen showing after
        // logout, the activity must then be finishing.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        rule.activityRule.scenario.onActivity { assertTrue(it.isFinishing) }
    }
}

/** A saved session lets the user in when the app is opened again. */
@RunWith(RobolectricTestRunner::class)
class SavedSessionTest {
    /**
     * An empty compose rule launches nothing itself, so the test can open MainActivity twice with
     * ActivityScenario while Reset still runs first.
     */
    private val compose = createEmptyComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(AppTestSupport.Reset()).around(compose)

    @Test fun reopeningWithASavedSessionSkipsTheLogin() {
        // use closes the first scenario after the login; the second launch then relies only on
        // what that session saved.
        ActivityScenario.launch(MainActivity::class.java).use { compose.login("pm.iquitos", "Mesa123!", "Mesa: 900101") }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForText("Mesa: 900101")
            // The second launch must reach the personero de mesa home, be resumed, and show no
            // Ingresar button.
            assertEquals(Lifecycle.State.RESUMED, scenario.state)
            assertEquals(0, compose.onAllNodesWithText("Ingresar").fetchSemanticsNodes().size)
        }
    }
}
