/*
 * Drives the super admin's home in MainActivity: the summary figures, and the Usuarios tab with
 * its search, role filter, create, edit and delete. Helpers sign in and open the tab, click
 * controls by label after scrolling them into view, and fill and save the user form. Results are
 * checked on screen and in backend.db, where usuario looks up the row for a username. Values are
 * replaced by finding a field through the text it currently holds.
 */
package com.ralnevel.personeros

import androidx.compose.ui.test.hasClickAction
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
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The super admin's home through MainActivity against the stand-in: figures and users. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp") // tall enough to lay out every list row
class SuperAdminTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Reset sits outside the compose rule so seed data and a cleared session are in place before
     * MainActivity starts.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(AppTestSupport.Reset()).around(rule)

    private fun abrirUsuarios() {
        rule.login("superadmin", "Super123!", "Resumen general")
        // Requiring a click action restricts the match to a clickable node with that text. The
        // pm.iquitos row then marks the user list as loaded.
        rule.onNode(hasText("Usuarios").and(hasClickAction())).performClick()
        rule.waitForText("@pm.iquitos · PERSONERO_MESA")
    }

    private fun click(text: String) {
        rule.waitForText(text)
        // Unlike clickText in AsignacionesTest, the scroll is not guarded, so the node must sit in
        // a scrollable container.
        rule.onNode(hasText(text).and(hasClickAction())).performScrollTo().performClick()
    }

    private fun guardar(usuario: String, clave: String) {
        // Scrolls the username field into view first, because typeInto does not scroll.
        rule.onNode(hasText("Nombre de Usuario").and(hasSetTextAction())).performScrollTo()
        rule.typeInto("Nombre de Usuario", usuario)
        rule.typeInto("Contraseña", clave)
        click("Guardar")
    }

    /**
     * Returns null when no user has that username, which deletesAUser asserts after the deletion.
     */
    private fun usuario(nombre: String) = backend.db.usuarios.firstOrNull { it.usuario == nombre }

    @Test fun showsTheFiguresOfTheBackend() {
        rule.login("superadmin", "Super123!", "Resumen general")
        // Seed: 5 centros (1 with personero), 14 mesas (2 assigned), 4 users, 3 pending requests.
        rule.waitForText("Con personero: 1 · 20.0%")
        // 1 of 5 centros gives 20.0%, and 2 of 14 mesas gives 2/14 ≈ 0.143, shown with one decimal
        // as 14.3%.
        rule.waitForText("Asignadas: 2 · 14.3%")
        // The total is read from backend.db, so it follows the seed.
        rule.onNodeWithText("${backend.db.usuarios.size}").assertExists()
    }

    @Test fun findsUsersBySearchAndByRole() {
        abrirUsuarios()
        // Searching by a DNI must narrow the list to the user tied to it, here pc.iquitos.
        rule.typeInto("Buscar usuario", "41250003")
        rule.waitForText("@pc.iquitos · PERSONERO_CENTRO")
        assertEquals(0, rule.onAllNodes(hasText("@pm.iquitos · PERSONERO_MESA")).fetchSemanticsNodes().size)
        // The search field now shows 41250003, so it is found by that text and emptied before
        // filtering by role.
        rule.onNode(hasText("41250003").and(hasSetTextAction())).performTextReplacement("")
        rule.onNodeWithContentDescription("Filtrar por rol").performClick()
        rule.onNodeWithText("Ambos personeros").performClick()
        // The label shows the filter's value FILTRO_AMBOS_PERSONEROS. Both personero roles must
        // stay listed, and SUPER_ADMIN must drop out.
        rule.waitForText("Rol: FILTRO_AMBOS_PERSONEROS")
        rule.onNodeWithText("@pm.iquitos · PERSONERO_MESA").assertExists()
        rule.onNodeWithText("@pc.iquitos · PERSONERO_CENTRO").assertExists()
        assertEquals(0, rule.onAllNodes(hasText("@superadmin · SUPER_ADMIN")).fetchSemanticsNodes().size)
    }

    @Test fun createsAPersoneroDeCentroWithReniecAndACentroFoundBySearch() {
        abrirUsuarios()
        rule.onNodeWithContentDescription("Nuevo usuario").performClick()
        rule.typeInto("DNI", "41250010")
        click("🔍 Consultar RENIEC")
        rule.waitForText("Datos RENIEC cargados", substring = true)
        // The RENIEC data must fill a text field with the name Ricardo.
        rule.onNode(hasText("Ricardo").and(hasSetTextAction())).assertExists()
        click("Rol")
        rule.onNodeWithText("PERSONERO_CENTRO").performClick()
        click("Buscar o cambiar")
        rule.typeInto("Nombre o código del centro", "Belén")
        rule.onNodeWithText("Buscar").performClick()
        rule.waitForText("IE 60050 Belén (Belén)")
        rule.onNodeWithText("IE 60050 Belén (Belén)").performClick()
        // The chosen centro's name must show in the form before saving.
        rule.waitForText("IE 60050 Belén")
        guardar("rmanuyama", "Clave123!")
        rule.waitForText("@rmanuyama · PERSONERO_CENTRO")
        val u = usuario("rmanuyama")!!
        assertEquals("Ricardo", backend.db.persona(u.idpersona)!!.nombre)
        // Saving must also link the new user's persona as personero of centro 2, the one picked as
        // IE 60050 Belén.
        assertEquals(u.idpersona, backend.db.centros.first { it.id_centro == 2 }.personero_idpersona)
    }

    @Test fun createsAnAdministradorWithDistrictsFromTheTree() {
        abrirUsuarios()
        rule.onNodeWithContentDescription("Nuevo usuario").performClick()
        rule.typeInto("DNI", "41250013")
        click("🔍 Consultar RENIEC")
        rule.waitForText("Datos RENIEC cargados", substring = true)
        // Clicking Alto Amazonas and then Nauta must give three districts in the jurisdiction
        // counter.
        click("Alto Amazonas")
        click("Nauta")
        rule.waitForText("📍 Jurisdicción Asignada (3) *")
        guardar("admin.norte", "Clave123!")
        rule.waitForText("@admin.norte · ADMINISTRADOR")
        // The stored list must hold Yurimaguas, Lagunas and Nauta, in that order.
        assertEquals(listOf("Yurimaguas", "Lagunas", "Nauta"), usuario("admin.norte")!!.distritos_asignados.map { it.distrito })
    }

    @Test fun refusesADuplicateDniOrUsernameAndAMissingField() {
        abrirUsuarios()
        val antes = backend.db.usuarios.size
        rule.onNodeWithContentDescription("Nuevo usuario").performClick()
        // Saving the empty form must be refused first for the missing username.
        click("Guardar")
        rule.waitForText("El nombre de usuario es requerido")
        rule.typeInto("DNI", "41250002")
        click("Nauta")
        guardar("nuevo", "Clave123!")
        // With a district chosen and the DNI 41250002 already taken, the save must be refused on
        // the duplicate DNI.
        rule.waitForText("Ya existe un usuario registrado con el DNI '41250002'", substring = true)
        // Fields are found by their current values and replaced: a fresh DNI, then the taken
        // username superadmin, so that the username check is reached next.
        rule.onNode(hasText("41250002").and(hasSetTextAction())).performScrollTo().performTextReplacement("41250013")
        rule.onNode(hasText("nuevo").and(hasSetTextAction())).performScrollTo().performTextReplacement("superadmin")
        click("Guardar")
        rule.waitForText("El nombre de usuario 'superadmin' ya está en uso", substring = true)
        // None of the three refused saves may add a row.
        assertEquals(antes, backend.db.usuarios.size)
    }

    @Test fun editsAUser() {
        abrirUsuarios()
        rule.onNodeWithContentDescription("Editar pm.iquitos").performClick()
        rule.waitForText("Editar Usuario")
        // The phone field is found by its current value 965100004 and replaced; the stored
        // telefono1 must then read 999888777.
        rule.onNode(hasText("965100004").and(hasSetTextAction())).performScrollTo().performTextReplacement("999888777")
        click("Guardar")
        rule.waitForText("Usuario guardado")
        assertEquals("999888777", backend.db.persona(usuario("pm.iquitos")!!.idpersona)!!.telefono1)
    }

    @Test fun deletesAUser() {
        abrirUsuarios()
        rule.onNodeWithContentDescription("Eliminar pm.iquitos").performClick()
        // The row must leave the list, and the user must be gone from backend.db.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("@pm.iquitos · PERSONERO_MESA")).fetchSemanticsNodes().isEmpty() }
        assertNull(usuario("pm.iquitos"))
    }
}
