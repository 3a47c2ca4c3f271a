/*
 * Runs MainActivity for the administrador and superadmin flows against backend.db. One test drills
 * the coverage dashboard from the general view into a provincia and a distrito, then returns with
 * Volver. Another sends a public request from the login screen, then searches, filters, approves
 * and rejects requests. Each test starts from AppTestSupport.Reset, and the tall screen composes
 * every list row so nodes are found without scrolling.
 */
package com.ralnevel.personeros

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.ralnevel.personeros.AppTestSupport.backend
import com.ralnevel.personeros.AppTestSupport.login
import com.ralnevel.personeros.AppTestSupport.typeInto
import com.ralnevel.personeros.AppTestSupport.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The administrador's coverage dashboard and the personero requests, through MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp") // tall enough to lay out every list row
class AdminTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(AppTestSupport.Reset()).around(rule)

    @Test fun dashboardDrillsDownToAProvinciaAndADistritoAndBack() {
        // admin.maynas holds Iquitos (centro 1: personero, 4 mesas, 2 assigned), Belén (3 mesas) and Punchana (2).
        rule.login("admin.maynas", "Admin123!", "Cobertura general")
        // 2 / 9 totals the three districts: 4 + 3 + 2 mesas, of which 2 are assigned.
        rule.waitForText("2 / 9")
        rule.waitForText("Maynas")
        rule.onNodeWithText("Maynas").performClick()
        rule.waitForText("Provincia: Maynas")
        rule.waitForText("Belén")
        rule.onNodeWithText("Iquitos").performClick()
        rule.waitForText("Distrito: Iquitos")
        rule.waitForText("2 / 4")
        rule.onNodeWithText("1 / 1").assertExists()
        rule.onNodeWithContentDescription("Volver").performClick()
        rule.waitForText("Provincia: Maynas")
        rule.onNodeWithContentDescription("Volver").performClick()
        rule.waitForText("Cobertura general")
    }

    @Test fun solicitudesAreFoundFilteredApprovedAndRejected() {
        // A public request sent from the login screen joins the seeded pending ones.
        rule.waitForText("Quiero ser personero")
        rule.onNodeWithText("Quiero ser personero").performClick()
        rule.typeInto("DNI *", "41250012")
        // The lookup fills in the name from the DNI; the test waits for it before sending.
        rule.onNodeWithText("🔍 Consultar RENIEC").performClick()
        rule.waitForText("Víctor")
        rule.onNodeWithText("Enviar Solicitud").performScrollTo().performClick()
        // Waits until backend.db holds the persona and an active request, so the administrador's
        // list includes it.
        rule.waitUntil(15_000) { backend.db.personaPorDni("41250012")?.let { backend.db.solicitudActiva(it.id_persona) } != null }
        rule.login("admin.maynas", "Admin123!", "Cobertura general")
        rule.onNodeWithContentDescription("Solicitudes").performClick()
        rule.waitForText("Víctor Inuma Tapullima")
        rule.onNodeWithText("María Shapiama Tuesta").assertExists()
        rule.typeInto("Buscar por nombre o DNI", "41250006")
        // The DNI search drops María's card and keeps Pedro's.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("María Shapiama Tuesta")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Pedro Ahuanari Curitima").assertExists()
        // Emptying the search field brings back the full list before the estado filters are tried.
        rule.onNode(hasText("41250006").and(hasSetTextAction())).performTextReplacement("")
        // No request is RECHAZADO yet, so the filter shows the empty message.
        rule.onNodeWithText("RECHAZADO").performClick()
        rule.waitForText("No hay solicitudes")
        rule.onNodeWithText("SOLICITADO").performClick()
        rule.waitForText("María Shapiama Tuesta")

        decidir("María Shapiama Tuesta", "Aprobar", "Conforme")
        decidir("Pedro Ahuanari Curitima", "Rechazar", "")
        // The destructuring relies on the list order: id 2 is María and id 3 is Pedro.
        val (maria, pedro) = backend.db.solicitudes.filter { it.id_solicitud in 2..3 }
        assertEquals("ASIGNADO" to "Conforme", maria.estado_vinculacion to maria.comentarios)
        assertEquals("RECHAZADO", pedro.estado_vinculacion)
    }

    private fun decidir(nombre: String, accion: String, comentario: String) {
        // The requests are listed by id, so the first pending card's button is the one of nombre.
        rule.waitForText(nombre)
        // The first matching button belongs to the first pending card.
        rule.onAllNodes(hasText(accion))[0].performClick()
        if (comentario.isNotEmpty()) rule.typeInto("Comentario (opcional)", comentario)
        rule.onNodeWithText("Confirmar").performClick()
        // A decided request leaves the SOLICITADO list, so its card disappearing marks the
        // decision as saved.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(nombre)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun theSuperAdminsSolicitudesTabOpensTheSameScreen() {
        // The superadmin reaches the same screen from its own Solicitudes tab.
        rule.login("superadmin", "Super123!", "Resumen general")
        rule.onNodeWithText("Solicitudes").performClick()
        rule.waitForText("Solicitudes de Personeros")
        rule.waitForText("Elena Ríos Ushiñahua")
    }
}
