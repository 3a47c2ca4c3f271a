// Data of the stand-in backend (see StubBackend.kt): the rows read from stubs/seed.json and kept in memory,
// the jurisdiction rules, and the JSON shapes the app's models read (field names as they declare them).
package com.ralnevel.personeros.stubs

import java.time.Instant
import java.time.temporal.ChronoUnit

const val SUPER_ADMIN = "SUPER_ADMIN"
const val ADMINISTRADOR = "ADMINISTRADOR"
const val PERSONERO_CENTRO = "PERSONERO_CENTRO"
const val PERSONERO_MESA = "PERSONERO_MESA"
val TIPOS_ACTA = listOf("REGIONAL", "PROVINCIAL_DISTRITAL")

fun ahora(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

class DistritoRow(var departamento: String = "LORETO", var provincia: String? = null, var distrito: String = "")

/** personero_idpersona: the persona assigned as personero of the centro (or, on MesaRow, of the mesa). */
class CentroRow(
    var id_centro: Int = 0, var codigo_local: String = "", var ubigeo: String = "", var nombre_local: String = "",
    var direccion_local: String = "", var provincia: String = "", var distrito: String = "", var personero_idpersona: Int? = null
)

class MesaRow(var id_mesa: Int = 0, var num_mesa: String = "", var id_centro: Int = 0, var personero_idpersona: Int? = null)

class PersonaRow(
    var id_persona: Int = 0, var dni: String = "", var nombre: String = "", var apellidos: String = "",
    var telefono1: String = "", var telefono2: String? = null, var provincia: String = "", var distrito: String = "",
    var direccion: String? = null, var correo: String? = null
)

class UsuarioRow(
    var idusuario: Int = 0, var usuario: String = "", var clave: String = "", var rol: String = "", var estado: Boolean = true,
    var idpersona: Int = 0, var fecha_creado: String = "", var distritos_asignados: MutableList<DistritoRow> = mutableListOf()
)

class SolicitudRow(
    var id_solicitud: Int = 0, var id_persona: Int = 0, var tipo_personero_solicitado: String = "MESA",
    var estado_vinculacion: String = "SOLICITADO", var fecha_registro: String = "", var comentarios: String? = null,
    var experiencia: String? = null, var disponibilidad: String? = null
)

/** A citizen of the register that the RENIEC and ONPE look-ups answer from. */
class CiudadanoRow(
    var dni: String = "", var first_name: String = "", var paternal_last_name: String = "", var maternal_last_name: String = "",
    var birth_date: String? = null, var sexo: String? = null, var est_civil: String? = null, var direccion: String? = null,
    var ubigeo_dir: String? = null, var num_mesa: String? = null, var cargo_en_mesa: String? = null, var orden_miembro: String? = null
)

class ActaRow(
    var id: Long = 0, var centro_votacion_id: Int = 0, var mesa_numero: String = "", var tipo_acta: String = "",
    var sha256: String = "", var size_bytes: Long = 0, var created_at: String = "", var uploaded_by: Int? = null,
    var metadata: String? = null, var deleted_at: String? = null
)

class Db(
    var departamento: String = "LORETO",
    var provincias: LinkedHashMap<String, List<String>> = LinkedHashMap(),
    var centros: MutableList<CentroRow> = mutableListOf(),
    var mesas: MutableList<MesaRow> = mutableListOf(),
    var personas: MutableList<PersonaRow> = mutableListOf(),
    var usuarios: MutableList<UsuarioRow> = mutableListOf(),
    var solicitudes: MutableList<SolicitudRow> = mutableListOf(),
    var padron: MutableList<CiudadanoRow> = mutableListOf(),
    var actas: MutableList<ActaRow> = mutableListOf()
) {
    fun persona(id: Int?) = personas.firstOrNull { it.id_persona == id }
    fun personaPorDni(dni: String) = personas.firstOrNull { it.dni == dni }
    fun usuarioDe(idpersona: Int?) = usuarios.firstOrNull { it.idpersona == idpersona }
    fun centro(id: Int?) = centros.firstOrNull { it.id_centro == id }
    fun mesa(id: Int?) = mesas.firstOrNull { it.id_mesa == id }
    fun centroDeMesa(m: MesaRow) = centros.first { it.id_centro == m.id_centro }
    fun mesasDe(c: CentroRow) = mesas.filter { it.id_centro == c.id_centro }
    fun mesaDe(idpersona: Int) = mesas.firstOrNull { it.personero_idpersona == idpersona }
    fun centroDe(idpersona: Int) = centros.firstOrNull { it.personero_idpersona == idpersona }
    fun solicitudActiva(idpersona: Int) =
        solicitudes.lastOrNull { it.id_persona == idpersona && it.estado_vinculacion != "RECHAZADO" }

    /** Centros a user sees and acts on: all, those of its districts, its own centro, or its mesa's centro. */
    fun enAlcance(u: UsuarioRow, c: CentroRow): Boolean = when (u.rol) {
        SUPER_ADMIN -> true
        ADMINISTRADOR -> distritoEnAlcance(u, c.provincia, c.distrito)
        PERSONERO_CENTRO -> c.personero_idpersona == u.idpersona
        else -> mesasDe(c).any { it.personero_idpersona == u.idpersona }
    }

    fun distritoEnAlcance(u: UsuarioRow, provincia: String, distrito: String): Boolean = when (u.rol) {
        SUPER_ADMIN -> true
        ADMINISTRADOR -> u.distritos_asignados.any {
            (it.provincia == null || it.provincia.equals(provincia, true)) && it.distrito.equals(distrito, true)
        }
        else -> centros.any { enAlcance(u, it) && it.provincia.equals(provincia, true) && it.distrito.equals(distrito, true) }
    }

    fun usuarioJson(u: UsuarioRow): Map<String, Any?> {
        val p = persona(u.idpersona)
        val m = mesaDe(u.idpersona)
        val c = centroDe(u.idpersona) ?: m?.let(::centroDeMesa)
        return linkedMapOf(
            "idusuario" to u.idusuario, "usuario" to u.usuario, "rol" to u.rol, "fecha_creado" to u.fecha_creado,
            "estado" to u.estado, "idpersona" to u.idpersona, "id_centro_asignado" to c?.id_centro,
            "id_mesa_asignada" to m?.id_mesa, "nombre_centro_asignado" to c?.nombre_local, "persona" to p,
            "dni" to p?.dni, "nombre" to p?.nombre, "apellidos" to p?.apellidos, "telefono1" to p?.telefono1,
            "telefono2" to p?.telefono2, "direccion" to p?.direccion, "provincia" to p?.provincia,
            "distrito" to p?.distrito, "correo" to p?.correo, "distritos_asignados" to u.distritos_asignados
        )
    }

    /** CentroVotacion, with its mesa counts and personero de centro. */
    fun centroJson(c: CentroRow): Map<String, Any?> {
        val ms = mesasDe(c)
        val asignadas = ms.count { it.personero_idpersona != null }
        val p = persona(c.personero_idpersona)
        return linkedMapOf(
            "id_centro" to c.id_centro, "codigo_local" to c.codigo_local, "ubigeo" to c.ubigeo,
            "nombre_local" to c.nombre_local, "direccion_local" to c.direccion_local, "departamento" to departamento,
            "provincia" to c.provincia, "distrito" to c.distrito, "total_mesas" to ms.size, "mesas_asignadas" to asignadas,
            "num_mesas_libres" to ms.size - asignadas, "tiene_personero" to (p != null),
            "personero_nombre" to p?.let { "${it.nombre} ${it.apellidos}" },
            "personero_idusuario" to usuarioDe(p?.id_persona)?.idusuario
        )
    }

    /** Mesa and MesaCentroResponse (same keys). */
    fun mesaJson(m: MesaRow): Map<String, Any?> {
        val c = centroDeMesa(m)
        val p = persona(m.personero_idpersona)
        val idusuario = usuarioDe(p?.id_persona)?.idusuario
        return linkedMapOf(
            "id_mesa" to m.id_mesa, "num_mesa" to m.num_mesa, "cod_local" to c.codigo_local, "codi_ubigeo" to c.ubigeo,
            "nombre_local" to c.nombre_local, "direccion_local" to c.direccion_local, "departamento" to departamento,
            "provincia" to c.provincia, "distrito" to c.distrito, "estado" to if (p != null) "OCUPADA" else "LIBRE",
            "asignada" to (p != null), "id_centro_asignado" to c.id_centro,
            "personero" to p?.let {
                linkedMapOf(
                    "idusuario" to idusuario, "id_solicitud" to solicitudActiva(it.id_persona)?.id_solicitud,
                    "nombre" to it.nombre, "apellidos" to it.apellidos, "nombre_completo" to "${it.nombre} ${it.apellidos}",
                    "dni" to it.dni, "telefono1" to it.telefono1
                )
            },
            "personero_nombre" to p?.let { "${it.nombre} ${it.apellidos}" }, "personero_dni" to p?.dni,
            "personero_idusuario" to idusuario
        )
    }

    fun solicitudJson(s: SolicitudRow): Map<String, Any?> {
        val m = mesaDe(s.id_persona)
        return linkedMapOf(
            "id_solicitud" to s.id_solicitud, "id_persona" to s.id_persona,
            "tipo_personero_solicitado" to s.tipo_personero_solicitado,
            "id_centro_asignado" to (centroDe(s.id_persona) ?: m?.let(::centroDeMesa))?.id_centro,
            "id_mesa_asignada" to m?.id_mesa, "estado_vinculacion" to s.estado_vinculacion,
            "fecha_registro" to s.fecha_registro, "comentarios" to s.comentarios, "persona" to persona(s.id_persona),
            "experiencia" to s.experiencia, "disponibilidad" to s.disponibilidad
        )
    }

    /** CoberturaResponse over the given centros. */
    fun cobertura(cs: List<CentroRow>): Map<String, Any> {
        val ms = cs.flatMap(::mesasDe)
        val ca = cs.count { it.personero_idpersona != null }
        val ma = ms.count { it.personero_idpersona != null }
        return linkedMapOf(
            "total_centros" to cs.size, "centros_asignados" to ca, "centros_sin_asignar" to cs.size - ca,
            "porcentaje_centros" to pct(ca, cs.size), "total_mesas" to ms.size, "mesas_asignadas" to ma,
            "mesas_sin_asignar" to ms.size - ma, "porcentaje_mesas" to pct(ma, ms.size),
            "total_personeros_centro" to ca, "total_personeros_mesa" to ma
        )
    }

    fun pct(parte: Int, total: Int): Double = if (total == 0) 0.0 else Math.round(parte * 1000.0 / total) / 10.0

    /** ActaMesaItem: the actas of the mesa still on the server (not deleted), by type. */
    fun actaMesaJson(m: MesaRow): Map<String, Any?> {
        val c = centroDeMesa(m)
        val enviadas = actas.filter { it.deleted_at == null && it.centro_votacion_id == c.id_centro && it.mesa_numero == m.num_mesa }
            .associate { it.tipo_acta to linkedMapOf("id" to it.id, "created_at" to it.created_at, "sha256" to it.sha256, "size_bytes" to it.size_bytes) }
        return linkedMapOf(
            "id_centro" to c.id_centro, "id_mesa" to m.id_mesa, "num_mesa" to m.num_mesa, "cod_local" to c.codigo_local,
            "nombre_local" to c.nombre_local, "direccion_local" to c.direccion_local, "departamento" to departamento,
            "provincia" to c.provincia, "distrito" to c.distrito, "cant_actas_totales" to TIPOS_ACTA.size,
            "cant_actas_enviadas" to enviadas.size, "porcentaje" to enviadas.size * 100 / TIPOS_ACTA.size,
            "actas_enviadas" to enviadas, "tipos_faltantes" to TIPOS_ACTA.filter { it !in enviadas }
        )
    }
}
