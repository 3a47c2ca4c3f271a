/*
 * Drives the asignaciones screens of MainActivity through Compose test nodes and checks each
 * result on screen and in backend.db, the in-memory data of StubBackend. Each test signs in
 * through abrir, then reaches controls by their visible labels: clickText and escribir wait for a
 * label before acting, buscarDni clears a DNI field before typing into it, and elegir opens a
 * dropdown and picks an option. Anything the backend stores is awaited with esperarHasta polling
 * backend.db, because the app's requests finish after the click returns. The tall screen qualifier
 * gives long lists room to compose more of their rows.
 */
package com.ralnevel.personeros

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.ralnevel.personeros.AppTestSupport.backend
import com.ralnevel.personeros.AppTestSupport.login
import com.ralnevel.personeros.AppTestSupport.typeInto
import com.ralnevel.personeros.AppTestSupport.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Asignaciones (PersoneroCentroScreen and its modals) from MainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class AsignacionesTest {
    /**
     * The compose rule launches MainActivity in its own setup, so it sits inside the chain and
     * AppTestSupport.Reset runs first: the activity starts on seed data with no saved session.
     */
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(AppTestSupport.Reset()).around(rule)

    /**
     * Signs in, waits for the home to show the Asignaciones entry, opens it, and waits for the
     * given centro's name, which shows that the list has loaded.
     */
    private fun abrir(usuario: String, clave: String, centro: String) {
        rule.login(usuario, clave, "Asignaciones")
        rule.onNodeWithText("Asignaciones").performClick()
        rule.waitForText(centro)
    }

    /**
     * The admin's list is expected to include IE 601 Simón Bolívar, so its appearance marks the
     * list as loaded.
     */
    private fun abrirAdmin() = abrir("admin.maynas", "Admin123!", "IE 601 Simón Bolívar")

    /** The card's expand button: the one control beside the centro's name that has no text. */
    private fun expandir(centro: String, primeraMesa: String) {
        // Matches nodes whose semantics carry no Text property at all. Below it is combined with a
        // click action and a sibling bearing the centro's name to single out one node, and onNode
        // fails if two such controls sit beside the name.
        val sinTexto = SemanticsMatcher("sin texto") { SemanticsProperties.Text !in it.config }
        rule.onNode(hasClickAction() and sinTexto and hasAnySibling(hasText(centro))).performClick()
        // Expansion is confirmed by the first mesa's row, for example Mesa 900201 for IE 60050
        // Belén.
        rule.waitForText("Mesa $primeraMesa")
    }

    /**
     * Polls a condition on backend.db for up to 15 s, the same limit as the default of
     * waitForText, since a stored change appears only after the app's request completes.
     */
    private fun esperarHasta(condicion: () -> Boolean) = rule.waitUntil(15_000) { condicion() }

    /**
     * first throws NoSuchElementException when no mesa has that number.
     */
    private fun mesa(num: String) = backend.db.mesas.first { it.num_mesa == num }
    /**
     * Gives the DNI of the persona whose id the mesa holds, or null when backend.db.persona finds
     * no row; the tests assert null to show that nothing was assigned.
     */
    private fun dniEnMesa(num: String) = backend.db.persona(mesa(num).personero_idpersona)?.dni
    /**
     * The !! makes a missing centro id throw inside the poll instead of yielding null.
     */
    private fun dniEnCentro(id: Int) = backend.db.persona(backend.db.centro(id)!!.personero_idpersona)?.dni

    private fun clickText(text: String) {
        rule.waitForText(text)
        // performScrollTo throws when the node has no scrollable ancestor, so that attempt is
        // wrapped in runCatching and the click still happens. With several matches, the first in
        // tree order is clicked.
        rule.onAllNodesWithText(text).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    }

    private fun escribir(label: String, text: String) {
        rule.waitForText(label)
        // Unlike clickText, the scroll here is not guarded: a field outside a scrollable container
        // makes this call fail.
        rule.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextInput(text)
    }

    private fun buscarDni(dni: String, campo: String = "DNI (8 dígitos)") {
        // performTextInput inserts rather than replaces. Clearing first keeps a second search from
        // appending to the first: 41250004 followed by 41250005 would otherwise read
        // 4125000441250005.
        rule.onNode(hasText(campo) and hasSetTextAction()).performTextClearance()
        rule.typeInto(campo, dni)
        clickText("Buscar")
    }

    /** Picks an option through the menu of the dropdown field with that label. */
    private fun elegir(campo: String, opcion: String) {
        // The last node carrying the label is clicked, so when the text occurs more than once, the
        // one latest in tree order opens the menu.
        rule.onAllNodes(hasText(campo)).onLast().performScrollTo().performClick()
        clickText(opcion)
    }

    /** A new provincia clears the distrito chosen for the old one. */
    private fun cambiarProvinciaBorraElDistrito() {
        elegir("Provincia", "Loreto")
        elegir("Distrito", "Nauta")
        elegir("Provincia", "Alto Amazonas")
        // Zero nodes with Nauta means the distrito field lost its value together with the old
        // provincia.
        assertEquals(0, rule.onAllNodesWithText("Nauta").fetchSemanticsNodes().size)
    }

    /** The FAB's label sits under cleared semantics: it is found in the unmerged tree. */
    private fun abrirFab() = rule.onNodeWithText("Registro rápido por DNI", useUnmergedTree = true).performClick()

    @Test fun adminSeesItsCentrosAndSearchesOne() {
        abrirAdmin()
        rule.waitForText("Colegio Nacional de Punchana")
        // IE Santa María must not be listed for this admin. Searching for Belén must then drop
        // Colegio Nacional de Punchana while keeping IE 60050 Belén.
        assertEquals(0, rule.onAllNodesWithText("IE Santa María").fetchSemanticsNodes().size)
        rule.typeInto("Buscar centro", "Belén")
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Colegio Nacional de Punchana").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("IE 60050 Belén").assertExists()
    }

    @Test fun assignsAnAvailablePersoneroToAFreeMesaAndRemovesItWithAMotive() {
        abrirAdmin()
        expandir("IE 60050 Belén", "900201")
        clickText("Asignar personero")
        clickText("María Shapiama Tuesta")
        clickText("Confirmar Asignación")
        // The assignment is awaited in backend.db: mesa 900201 must end up holding the persona
        // with DNI 41250005, the one picked by name.
        esperarHasta { dniEnMesa("900201") == "41250005" }
        rule.waitForText("María Shapiama Tuesta (P)")

        clickText("Estado Modificado")
        clickText("Quitar mesa")
        // typeInto appends. So ab, with 2 characters, shows the minimum-length error and disables
        // Desasignar, and adding c makes abc, the 3 characters the rule needs.
        rule.typeInto("Motivo de desasignación *", "ab")
        rule.waitForText("El motivo debe tener al menos 3 caracteres")
        rule.onNodeWithText("Desasignar").assertIsNotEnabled()
        rule.typeInto("Motivo de desasignación *", "c")
        rule.onNodeWithText("Desasignar").performClick()
        // The removal shows as the mesa's personero_idpersona going back to null.
        esperarHasta { mesa("900201").personero_idpersona == null }
    }

    @Test fun removesTheCentrosPersonero() {
        abrirAdmin()
        clickText("Juana Pinedo Saavedra")
        clickText("Quitar personero de centro")
        rule.waitForText("Desasignar Personero de Centro")
        rule.typeInto("Motivo de desasignación *", "Cambio de personero")
        rule.onNodeWithText("Desasignar").performClick()
        // Centro 1 is the one whose personero is removed, so its personero_idpersona must become
        // null.
        esperarHasta { backend.db.centro(1)!!.personero_idpersona == null }
    }

    @Test fun personeroCentroSeesOnlyItsCentroAndDialsTheMesasPersonero() {
        // Signs in as a personero de centro, whose list is marked as loaded by the centro code
        // line rather than by a name.
        abrir("pc.iquitos", "Centro123!", "Código: 0101")
        rule.waitForText("Gestión de su Centro")
        // IE 60050 Belén belongs to another user's scope and must not appear in this view.
        assertEquals(0, rule.onAllNodesWithText("IE 60050 Belén").fetchSemanticsNodes().size)
        expandir("IE 601 Simón Bolívar", "900101")
        rule.onAllNodesWithContentDescription("Llamar").onFirst().performClick()
        // Robolectric records started activities instead of running them. nextStartedActivity
        // hands back the Intent fired by the first Llamar button, which must be a dial intent
        // carrying the mesa personero's number.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:965100004", intent.data.toString())
    }

    @Test fun mesaModalLooksUpADniInEachCase() {
        abrirAdmin()
        expandir("IE 60050 Belén", "900201")
        clickText("Asignar personero")
        // Four DNIs walk through the look-up outcomes: one already on mesa 900101 and so not
        // available, one available, one with data prefilled from RENIEC, and 41259999, which must
        // leave neither the RENIEC banner nor a found person on screen.
        buscarDni("41250004")
        rule.waitForText("NO DISPONIBLE")
        rule.waitForText("Mesa N° 900101", substring = true)
        buscarDni("41250005")
        rule.waitForText("DISPONIBLE PARA ASIGNAR")
        buscarDni("41250013")
        rule.waitForText("Datos precargados con RENIEC")
        buscarDni("41259999")
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Datos precargados con RENIEC").fetchSemanticsNodes().isEmpty() }
        assertEquals(0, rule.onAllNodesWithText("Persona Encontrada").fetchSemanticsNodes().size)
    }

    @Test fun registersAPersonFromReniecAndAssignsItToTheMesa() {
        abrirAdmin()
        expandir("IE 60050 Belén", "900201")
        clickText("Asignar personero")
        buscarDni("41250013")
        clickText("Registrar con datos RENIEC")
        rule.waitForText("Registrar Personero")
        // Short DNI, then no phone: both refused, nothing stored.
        rule.onNode(hasText("DNI") and hasSetTextAction()).performTextClearance()
        // 4125 has 4 digits and is refused. The next typeInto appends 0013, giving the 8-digit
        // 41250013.
        rule.typeInto("DNI", "4125")
        clickText("Registrar y Asignar")
        rule.waitForText("El DNI debe tener exactamente 8 dígitos numéricos")
        rule.typeInto("DNI", "0013")
        clickText("Registrar y Asignar")
        rule.waitForText("El campo Teléfono es obligatorio", substring = true)
        // Neither refused submit may reach the backend, so the mesa must still be free.
        assertNull(dniEnMesa("900201"))
        cambiarProvinciaBorraElDistrito()
        escribir("Teléfono", "987654321")
        clickText("Registrar y Asignar")
        esperarHasta { dniEnMesa("900201") == "41250013" }
        rule.waitForText("Personero registrado y asignado con éxito", substring = true)
    }

    @Test fun assignsAPersoneroDeCentroByDni() {
        abrirAdmin()
        clickText("Asignar personero de centro")
        rule.waitForText("Asignar Personero de Centro")
        // The centro modal's field is labelled DNI, not DNI (8 dígitos) as in the mesa modal.
        buscarDni("41250009", campo = "DNI")
        clickText("Asignar al centro")
        // Centro 2 must end up with the persona of DNI 41250009 as its personero.
        esperarHasta { dniEnCentro(2) == "41250009" }
    }

    @Test fun aPersoneroChosenInTheCentroModalIsNotAssignedToTheLastMesa() {
        abrirAdmin()
        expandir("IE 60050 Belén", "900201")
        clickText("Asignar personero")
        rule.waitForText("María Shapiama Tuesta")
        // Opening and cancelling the mesa modal first leaves a last-used mesa behind, which the
        // centro modal must not act on.
        clickText("Cancelar")
        // The second node with this text is the one used, scrolled into view before the click.
        rule.onAllNodesWithText("Asignar personero de centro")[1].performScrollTo().performClick()
        clickText("María Shapiama Tuesta")
        clickText("Confirmar Asignación")
        // The centro branch: this personero has no user yet, so the centro refuses it.
        rule.waitForText("no tiene ID de usuario", substring = true)
        // The refusal must leave mesa 900201 untouched.
        assertNull(dniEnMesa("900201"))
    }

    @Test fun registersANewPersoneroDeCentro() {
        abrirAdmin()
        rule.onAllNodesWithText("Asignar personero de centro")[1].performScrollTo().performClick()
        buscarDni("41250012", campo = "DNI")
        clickText("Registrar con datos RENIEC")
        rule.waitForText("Registro directo en el centro")
        escribir("Teléfono", "987000111")
        escribir("Referencia de dirección", "Av. Participación 233")
        cambiarProvinciaBorraElDistrito()
        clickText("Registrar y Asignar")
        // cambiarProvinciaBorraElDistrito left the distrito empty, so the first submit is refused
        // with this message until Lagunas is chosen.
        rule.waitForText("Seleccione un distrito.")
        elegir("Distrito", "Lagunas")
        clickText("Registrar y Asignar")
        // Success is read from centro 3, which must then hold the persona with DNI 41250012.
        esperarHasta { dniEnCentro(3) == "41250012" }
    }

    @Test fun fabRegistersADniKnownToOnpeInItsPreselectedMesa() {
        abrirAdmin()
        abrirFab()
        buscarDni("41250012")
        // The DNI look-up alone must preselect mesa 900302 and show its local before the form
        // opens.
        rule.waitForText("Mesa N° 900302 · 900302")
        rule.onNodeWithText("📍 Local: Colegio Nacional de Punchana").assertExists()
        clickText("Continuar")
        rule.waitForText("Datos del personero")
        escribir("Teléfono", "987000222")
        cambiarProvinciaBorraElDistrito()
        elegir("Distrito", "Lagunas")
        clickText("Registrar y Asignar")
        esperarHasta { dniEnMesa("900302") == "41250012" }
        // The stored persona must carry the provincia and distrito picked last, Alto Amazonas and
        // Lagunas, not the cleared Loreto and Nauta.
        assertEquals(listOf("Alto Amazonas", "Lagunas"), backend.db.personaPorDni("41250012")!!.let { listOf(it.provincia, it.distrito) })
        rule.waitForText("Personero registrado y asignado con éxito", substring = true)
        rule.waitForText("Mesa N°: 900302", substring = true)
    }

    @Test fun fabRaisesTheAlertWhenTheOnpeCargoDiffers() {
        abrirAdmin()
        abrirFab()
        buscarDni("41250010")
        // DNI 41250010 must raise the warning and show its ONPE cargo, PRESIDENTE.
        rule.waitForText("⚠ Cargo distinto a personero")
        rule.waitForText("PRESIDENTE", substring = true)
    }
}
