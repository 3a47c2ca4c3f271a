// Endpoints of the stand-in backend (see StubBackend.kt): the ApiService calls the app makes, each written from its
// callers (ApiService, the repositories, the view models and screens) and answered from the in-memory data.
package com.ralnevel.personeros.stubs

import com.google.gson.JsonObject
import java.nio.charset.StandardCharsets.UTF_8
import java.time.LocalDate
import java.time.Period

private val ROLES = listOf(SUPER_ADMIN, ADMINISTRADOR, PERSONERO_CENTRO, PERSONERO_MESA)
private val ESTADOS_SOLICITUD = listOf("SOLICITADO", "ASIGNADO", "RECHAZADO")

private fun JsonObject.s(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.ifEmpty { null }

private fun JsonObject.i(vararg ks: String): Int? =
    ks.firstNotNullOfOrNull { k -> get(k)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt() }

private fun List<Map<String, Any?>>.suma(k: String) = sumOf { it[k] as Int }

private fun rol(u: UsuarioRow, vararg roles: String) {
    if (u.rol !in roles) throw ApiError(403, "No tiene permisos para esta operación")
}

private fun dniValido(dni: String?): String =
    dni?.takeIf { it.matches(Regex("\\d{8}")) } ?: throw ApiError(422, "DNI inválido: debe tener 8 dígitos")

internal fun StubBackend.registrarRutas() {

    fun alcance(u: UsuarioRow, c: CentroRow) {
        if (!db.enAlcance(u, c)) throw ApiError(403, "El centro ${c.nombre_local} está fuera de su jurisdicción")
    }
    fun centroOr404(id: Int?) = db.centro(id) ?: throw ApiError(404, "Centro de votación no encontrado")
    fun mesaOr404(id: Int?) = db.mesa(id) ?: throw ApiError(404, "Mesa no encontrada")
    fun filtrar(u: UsuarioRow, provincia: String?, distrito: String?, texto: String?) = db.centros.filter { c ->
        db.enAlcance(u, c) && (provincia == null || c.provincia.equals(provincia, true)) &&
            (distrito == null || c.distrito.equals(distrito, true)) &&
            (texto == null || c.nombre_local.contains(texto, true) || c.codigo_local.contains(texto, true))
    }
    fun mesasFiltradas(u: UsuarioRow, centroId: Int?, provincia: String?, distrito: String?) =
        filtrar(u, provincia, distrito, null).filter { centroId == null || it.id_centro == centroId }.flatMap(db::mesasDe)

    fun actualizarPersona(p: PersonaRow, b: JsonObject) {
        b.s("nombre")?.let { p.nombre = it }
        b.s("apellidos")?.let { p.apellidos = it }
        b.s("telefono1")?.let { p.telefono1 = it }
        b.s("telefono2")?.let { p.telefono2 = it }
        b.s("provincia")?.let { p.provincia = it }
        b.s("distrito")?.let { p.distrito = it }
        b.s("direccion")?.let { p.direccion = it }
        b.s("correo")?.let { p.correo = it }
    }
    /** The persona with this DNI, updated from the body, or a new one (which needs nombre and apellidos). */
    fun guardarPersona(dni: String, b: JsonObject): PersonaRow {
        val p = db.personaPorDni(dni) ?: run {
            if (b.s("nombre") == null || b.s("apellidos") == null) {
                throw ApiError(422, "Nombre y apellidos son obligatorios para registrar el DNI $dni")
            }
            PersonaRow(id_persona = (db.personas.maxOfOrNull { it.id_persona } ?: 0) + 1, dni = dni).also { db.personas += it }
        }
        actualizarPersona(p, b)
        return p
    }
    fun nuevaSolicitud(p: PersonaRow, tipo: String, estado: String, fecha: String?) = SolicitudRow(
        (db.solicitudes.maxOfOrNull { it.id_solicitud } ?: 0) + 1, p.id_persona, tipo, estado, fecha ?: ahora()
    ).also { db.solicitudes += it }

    // ── Asignaciones: checks first, then the change ──
    /**
     * Throws the detail error the app shows when the mesa (or centro) is taken or, unless it is to be replaced
     * (reasignar), p holds another assignment.
     */
    fun verificarAsignacion(actor: UsuarioRow, p: PersonaRow?, mesa: MesaRow?, centro: CentroRow, reasignar: Boolean = false) {
        rol(actor, SUPER_ADMIN, ADMINISTRADOR, PERSONERO_CENTRO)
        alcance(actor, centro)
        val ocupante = db.persona(if (mesa != null) mesa.personero_idpersona else centro.personero_idpersona)
        if (ocupante != null && ocupante !== p) {
            val quien = "${ocupante.nombre} ${ocupante.apellidos}"
            throw ApiError(409, mapOf("mensaje" to if (mesa != null) "La mesa N° ${mesa.num_mesa} ya tiene personero asignado: $quien"
                else "El centro ${centro.nombre_local} ya tiene personero de centro: $quien"))
        }
        if (p == null || reasignar) return
        val mesaActual = db.mesaDe(p.id_persona)
        val centroActual = db.centroDe(p.id_persona)
        val mismaAsignacion = if (mesa != null) mesaActual === mesa else centroActual === centro
        if (!mismaAsignacion && (mesaActual != null || centroActual != null)) {
            val lugar = mesaActual?.let(db::centroDeMesa) ?: centroActual!!
            throw ApiError(409, mapOf(
                "alerta" to "Un personero solo puede tener una asignación",
                "detalles" to mapOf(
                    "personero_nombre" to "${p.nombre} ${p.apellidos}", "dni" to p.dni,
                    "tipo_asignacion" to if (mesaActual != null) "MESA" else "CENTRO", "num_mesa" to mesaActual?.num_mesa,
                    "nombre_local" to lugar.nombre_local, "distrito" to lugar.distrito
                )
            ))
        }
    }
    fun asignar(p: PersonaRow, mesa: MesaRow?, centro: CentroRow) {
        if (mesa != null) mesa.personero_idpersona = p.id_persona else centro.personero_idpersona = p.id_persona
        db.solicitudActiva(p.id_persona)?.estado_vinculacion = "ASIGNADO"
    }
    fun personaDelPedido(b: JsonObject): PersonaRow {
        b.i("id_usuario", "idUsuario", "idusuario")?.let { id ->
            return db.persona(db.usuarios.firstOrNull { it.idusuario == id }?.idpersona) ?: throw ApiError(404, "Usuario $id no encontrado")
        }
        b.i("id_solicitud", "idSolicitud", "id_solicitud_personero_mesa")?.let { id ->
            return db.persona(db.solicitudes.firstOrNull { it.id_solicitud == id }?.id_persona) ?: throw ApiError(404, "Solicitud $id no encontrada")
        }
        throw ApiError(422, "Falta id_usuario o id_solicitud del personero")
    }
    /** Registers (or updates) the persona by DNI, gives it a user (DNI as user name and password) and assigns it. */
    fun registrarYAsignar(actor: UsuarioRow, b: JsonObject, tipo: String): Triple<UsuarioRow, MesaRow?, CentroRow> {
        val mesa = if (tipo == "MESA") mesaOr404(b.i("id_mesa")?.takeIf { it > 0 } ?: throw ApiError(422, "id_mesa es obligatorio")) else null
        val centro = mesa?.let(db::centroDeMesa) ?: centroOr404(b.i("id_centro") ?: throw ApiError(422, "id_centro es obligatorio"))
        val dni = dniValido(b.s("dni"))
        val previa = db.personaPorDni(dni)
        verificarAsignacion(actor, previa, mesa, centro)
        val rolNuevo = if (mesa != null) PERSONERO_MESA else PERSONERO_CENTRO
        val u0 = db.usuarioDe(previa?.id_persona)
        if (u0 != null && u0.rol != PERSONERO_CENTRO && u0.rol != PERSONERO_MESA) throw ApiError(409, "El DNI $dni pertenece a un usuario ${u0.rol}")
        if (u0 == null && db.usuarios.any { it.usuario == dni }) throw ApiError(409, "El nombre de usuario $dni ya está en uso")
        val p = guardarPersona(dni, b)
        if (p.distrito.isEmpty()) {
            p.provincia = centro.provincia
            p.distrito = centro.distrito
        }
        val u = u0 ?: UsuarioRow((db.usuarios.maxOfOrNull { it.idusuario } ?: 0) + 1, dni, dni, rolNuevo, true, p.id_persona, ahora())
            .also { db.usuarios += it }
        u.rol = rolNuevo
        if (db.solicitudActiva(p.id_persona) == null) nuevaSolicitud(p, tipo, "ASIGNADO", null)
        asignar(p, mesa, centro)
        return Triple(u, mesa, centro)
    }

    // ── Autenticación ──
    route("POST", "api/auth/login", public = true) { req ->
        val form = req.form()
        val u = db.usuarios.firstOrNull { it.usuario == form["username"]?.trim() && it.clave == form["password"] }
            ?: throw ApiError(401, "Usuario o contraseña incorrectos")
        if (!u.estado) throw ApiError(403, "Usuario inactivo")
        val user = db.usuarioJson(u)
        linkedMapOf("access_token" to emitirToken(u), "token_type" to "Bearer", "expiresIn" to StubBackend.TOKEN_SEGUNDOS, "user" to user, "usuario" to user)
    }
    route("POST", "api/auth/logout") { req ->
        revocar(req.headers.getFirst("Authorization"))
        mapOf("mensaje" to "Sesión cerrada")
    }
    route("GET", "api/auth/me") { req ->
        val base = db.usuarioJson(req.me)
        base + mapOf(
            "centro_asignado" to db.centro(base["id_centro_asignado"] as Int?)?.let(db::centroJson),
            "mesa_asignada" to db.mesa(base["id_mesa_asignada"] as Int?)?.let(db::mesaJson)
        )
    }

    // ── Público ──
    route("POST", "api/public/solicitud-personero", public = true) { req ->
        val b = req.json()
        val dni = dniValido(b.s("dni"))
        val tipo = b.s("tipo_personero_solicitado")?.uppercase() ?: "MESA"
        if (tipo != "MESA" && tipo != "CENTRO") throw ApiError(422, "tipo_personero_solicitado debe ser MESA o CENTRO")
        db.personaPorDni(dni)?.let { db.solicitudActiva(it.id_persona) }?.let {
            throw ApiError(409, "Ya existe una solicitud ${it.estado_vinculacion} para el DNI $dni")
        }
        val p = guardarPersona(dni, b)
        val s = nuevaSolicitud(p, tipo, "SOLICITADO", b.s("fecha_registro"))
        s.experiencia = b.s("experiencia"); s.disponibilidad = b.s("disponibilidad")
        Reply(201, mapOf("mensaje" to "Solicitud registrada", "extra" to mapOf("id_solicitud" to s.id_solicitud, "id_persona" to p.id_persona)))
    }
    fun consultaDni(dni: String, onpe: Boolean): Map<String, Any?> {
        val c = db.padron.firstOrNull { it.dni == dni } ?: return mapOf("ok" to false, "dni" to dni, "error" to "DNI $dni no encontrado")
        val r = linkedMapOf<String, Any?>(
            "ok" to true, "dni" to dni, "first_name" to c.first_name, "paternal_last_name" to c.paternal_last_name,
            "maternal_last_name" to c.maternal_last_name, "nombre" to c.first_name,
            "apellidos" to "${c.paternal_last_name} ${c.maternal_last_name}".trim(), "birth_date" to c.birth_date,
            "edad" to c.birth_date?.let { runCatching { Period.between(LocalDate.parse(it), LocalDate.now()).years.toString() }.getOrNull() },
            "sexo" to c.sexo, "direccion" to c.direccion, "est_civil" to c.est_civil, "ubigeo_dir" to c.ubigeo_dir
        )
        val local = db.mesas.firstOrNull { it.num_mesa == c.num_mesa }?.let(db::centroDeMesa)
        if (onpe) r += mapOf(
            "num_mesa" to c.num_mesa, "cod_local" to local?.codigo_local, "nombre_local" to local?.nombre_local,
            "direccion_local" to local?.direccion_local, "departamento" to local?.let { db.departamento },
            "provincia" to local?.provincia, "distrito" to local?.distrito, "cargo_en_mesa" to c.cargo_en_mesa,
            "orden_miembro" to c.orden_miembro
        )
        return r
    }
    route("GET", "api/public/reniec/{dni}", public = true) { req -> consultaDni(req.p("dni"), onpe = false) }
    route("GET", "api/public/onpe/{dni}", public = true) { req -> consultaDni(req.p("dni"), onpe = true) }

    // ── Solicitudes ──
    fun solicitudesEnAlcance(u: UsuarioRow) =
        db.solicitudes.filter { s -> db.persona(s.id_persona)?.let { db.distritoEnAlcance(u, it.provincia, it.distrito) } == true }
    route("GET", "api/admin/solicitudes-pendientes") { req ->
        rol(req.me, SUPER_ADMIN, ADMINISTRADOR)
        solicitudesEnAlcance(req.me).filter { it.estado_vinculacion == "SOLICITADO" }.map(db::solicitudJson)
    }
    route("GET", "api/personero-centro/solicitudes") { req ->
        rol(req.me, SUPER_ADMIN, ADMINISTRADOR, PERSONERO_CENTRO)
        solicitudesEnAlcance(req.me).map(db::solicitudJson)
    }
    route("PATCH", "api/solicitudes-personeros/{id}/estado") { req ->
        rol(req.me, SUPER_ADMIN, ADMINISTRADOR, PERSONERO_CENTRO)
        val s = solicitudesEnAlcance(req.me).firstOrNull { it.id_solicitud == req.pi("id") }
            ?: throw ApiError(404, "Solicitud no encontrada en su jurisdicción")
        val b = req.json()
        val estado = b.s("estado")?.uppercase()?.takeIf { it in ESTADOS_SOLICITUD } ?: throw ApiError(422, "Estado inválido: ${b.s("estado")}")
        s.estado_vinculacion = estado
        b.s("comentarios")?.let { s.comentarios = it }
        db.solicitudJson(s)
    }

    // ── Usuarios ──
    /** Creates (actual null) or updates a user from the body SuperAdminVM.saveUsuario builds. */
    fun guardarUsuario(actor: UsuarioRow, actual: UsuarioRow?, b: JsonObject): UsuarioRow {
        val dni = dniValido(b.s("dni"))
        val usuario = b.s("usuario") ?: throw ApiError(422, "El nombre de usuario es requerido")
        val rolNuevo = b.s("rol")?.uppercase()?.takeIf { it in ROLES } ?: throw ApiError(422, "Rol inválido: ${b.s("rol")}")
        if (db.usuarios.any { it !== actual && it.usuario.equals(usuario, true) }) throw ApiError(409, "El nombre de usuario '$usuario' ya está en uso")
        if (db.usuarios.any { it !== actual && db.persona(it.idpersona)?.dni == dni }) throw ApiError(409, "Ya existe un usuario con el DNI $dni")
        val personaActual = actual?.let { db.persona(it.idpersona) }
        if (personaActual != null && db.personas.any { it !== personaActual && it.dni == dni }) throw ApiError(409, "El DNI $dni pertenece a otra persona")
        val clave = b.s("clave") ?: b.s("password")
        if (actual == null && clave == null) throw ApiError(422, "La contraseña es requerida")
        val distritos = b.getAsJsonArray("distritos_asignados")?.map { gson.fromJson(it, DistritoRow::class.java) } ?: emptyList()
        if (rolNuevo == ADMINISTRADOR && distritos.isEmpty()) throw ApiError(422, "Un ADMINISTRADOR requiere al menos un distrito asignado")
        val centro = if (rolNuevo == PERSONERO_CENTRO) b.i("id_centro_asignado")?.let(::centroOr404) else null
        val mesa = if (rolNuevo == PERSONERO_MESA) b.i("id_mesa_asignada")?.let(::mesaOr404) else null
        val previa = personaActual ?: db.personaPorDni(dni)
        if (centro != null || mesa != null) verificarAsignacion(actor, previa, mesa, centro ?: db.centroDeMesa(mesa!!), reasignar = true)
        val p = personaActual?.also { it.dni = dni; actualizarPersona(it, b) } ?: guardarPersona(dni, b)
        val u = actual ?: UsuarioRow((db.usuarios.maxOfOrNull { it.idusuario } ?: 0) + 1, fecha_creado = ahora()).also { db.usuarios += it }
        u.usuario = usuario
        u.rol = rolNuevo
        u.idpersona = p.id_persona
        clave?.let { u.clave = it }
        b.get("estado")?.takeIf { it.isJsonPrimitive }?.let { u.estado = it.asBoolean }
        u.distritos_asignados = distritos.toMutableList()
        // A role without centro (or mesa) gives up the one held; a newly chosen one replaces it.
        db.centros.filter { it.personero_idpersona == p.id_persona && (rolNuevo != PERSONERO_CENTRO || centro != null) }.forEach { it.personero_idpersona = null }
        db.mesas.filter { it.personero_idpersona == p.id_persona && (rolNuevo != PERSONERO_MESA || mesa != null) }.forEach { it.personero_idpersona = null }
        if (centro != null || mesa != null) asignar(p, mesa, centro ?: db.centroDeMesa(mesa!!))
        return u
    }
    fun usuarioOr404(id: Int) = db.usuarios.firstOrNull { it.idusuario == id } ?: throw ApiError(404, "Usuario no encontrado")
    route("GET", "api/superadmin/usuarios") { req -> rol(req.me, SUPER_ADMIN); db.usuarios.map(db::usuarioJson) }
    route("POST", "api/superadmin/usuarios") { req ->
        rol(req.me, SUPER_ADMIN)
        Reply(201, db.usuarioJson(guardarUsuario(req.me, null, req.json())))
    }
    route("PUT", "api/superadmin/usuarios/{idusuario}") { req ->
        rol(req.me, SUPER_ADMIN)
        db.usuarioJson(guardarUsuario(req.me, usuarioOr404(req.pi("idusuario")), req.json()))
    }
    route("DELETE", "api/usuarios/{id}") { req ->
        rol(req.me, SUPER_ADMIN)
        val u = usuarioOr404(req.pi("id"))
        if (u === req.me) throw ApiError(409, "No puede eliminar su propio usuario")
        db.centros.filter { it.personero_idpersona == u.idpersona }.forEach { it.personero_idpersona = null }
        db.mesas.filter { it.personero_idpersona == u.idpersona }.forEach { it.personero_idpersona = null }
        db.usuarios.remove(u)
        mapOf("mensaje" to "Usuario ${u.usuario} eliminado")
    }
    route("GET", "api/jurisdiccion/distritos") { req ->
        req.me
        val departamento = req.q("departamento")
        val provincia = req.q("provincia")
        val deps = listOf(db.departamento).filter { departamento == null || it.equals(departamento, true) }.map { dep ->
            val provs = db.provincias.filterKeys { provincia == null || it.equals(provincia, true) }.map { (prov, distritos) ->
                val ds = distritos.map { d ->
                    val cs = db.centros.filter { it.provincia == prov && it.distrito == d }
                    mapOf("distrito" to d, "num_centros" to cs.size, "num_mesas" to cs.sumOf { db.mesasDe(it).size })
                }
                mapOf("provincia" to prov, "distritos" to ds, "num_distritos" to ds.size, "num_centros" to ds.suma("num_centros"), "num_mesas" to ds.suma("num_mesas"))
            }
            mapOf("departamento" to dep, "provincias" to provs, "num_distritos" to provs.suma("num_distritos"),
                "num_centros" to provs.suma("num_centros"), "num_mesas" to provs.suma("num_mesas"))
        }
        mapOf("departamentos" to deps, "total_distritos" to deps.suma("num_distritos"), "total_centros" to deps.suma("num_centros"), "total_mesas" to deps.suma("num_mesas"))
    }
    val buscarPorDni: (Req) -> Any? = { req ->
        rol(req.me, SUPER_ADMIN, ADMINISTRADOR, PERSONERO_CENTRO)
        val p = db.personaPorDni(req.p("dni"))
        if (p == null) mapOf("encontrado" to false) else {
            val u = db.usuarioDe(p.id_persona)
            val s = db.solicitudActiva(p.id_persona)
            val m = db.mesaDe(p.id_persona)
            val c = db.centroDe(p.id_persona) ?: m?.let(db::centroDeMesa)
            linkedMapOf(
                "encontrado" to true, "persona" to p, "id_solicitud_activa" to s?.id_solicitud,
                "id_solicitud_tipo" to s?.tipo_personero_solicitado, "tiene_usuario" to (u != null), "id_usuario" to u?.idusuario,
                "usuario_rol" to u?.rol, "usuario_estado" to u?.estado, "tiene_mesa_asignada" to (m != null),
                "id_mesa_asignada" to m?.id_mesa, "num_mesa_asignada" to m?.num_mesa, "id_centro_asignado" to c?.id_centro,
                "nombre_centro_asignado" to c?.nombre_local, "codigo_local_centro" to c?.codigo_local,
                "distrito_mesa_asignada" to m?.let { c?.distrito }, "provincia_mesa_asignada" to m?.let { c?.provincia }
            )
        }
    }
    route("GET", "api/personero-centro/personas-by-dni/{dni}", handler = buscarPorDni)
    route("GET", "api/admin/personas-by-dni/{dni}", handler = buscarPorDni)
    route("GET", "api/usuarios/persona-by-dni/{dni}", handler = buscarPorDni)
    route("GET", "api/personero-centro/personeros-disponibles") { req ->
        rol(req.me, SUPER_ADMIN, ADMINISTRADOR, PERSONERO_CENTRO)
        solicitudesEnAlcance(req.me).filter { s ->
            s.estado_vinculacion != "RECHAZADO" && s.tipo_personero_solicitado == "MESA" &&
                db.mesaDe(s.id_persona) == null && db.centroDe(s.id_persona) == null
        }.map { s ->
            val p = db.persona(s.id_persona)!!
            linkedMapOf(
                "nombre" to p.nombre, "apellidos" to p.apellidos, "dni" to p.dni, "telefono1" to p.telefono1,
                "id_solicitud" to s.id_solicitud, "idusuario" to db.usuarioDe(p.id_persona)?.idusuario,
                "id_persona" to p.id_persona, "tipo_personero" to s.tipo_personero_solicitado
            )
        }
    }

    // ── Dashboard y cobertura ──
    route("GET", "api/admin-web/dashboard/stats") { req ->
        rol(req.me, SUPER_ADMIN, ADMINISTRADOR)
        val cs = filtrar(req.me, null, null, null)
        val cob = db.cobertura(cs)
        val mt = cob["total_mesas"] as Int
        val ca = cob["centros_asignados"] as Int
        val ma = cob["mesas_asignadas"] as Int
        val pendientes = solicitudesEnAlcance(req.me).count { it.estado_vinculacion == "SOLICITADO" }
        linkedMapOf(
            "totales" to mapOf(
                "personas" to db.personas.size, "usuarios" to db.usuarios.size, "centros" to cs.size, "mesas" to mt,
                "personeros_asignados" to ca + ma, "solicitudes_pendientes" to pendientes, "personeros_centro_asignados" to ca,
                "personeros_mesa_asignados" to ma, "personas_registradas" to db.personas.size,
                "usuarios_sistema" to db.usuarios.size, "centros_registrados" to cs.size, "mesas_registradas" to mt
            ),
            "stats_centros" to mapOf("total" to cs.size, "con_personero" to ca, "sin_personero" to cs.size - ca, "pct_cubierto" to cob["porcentaje_centros"]),
            "stats_mesas" to mapOf("total" to mt, "asignadas" to ma, "libres" to mt - ma, "pct_cubierto" to cob["porcentaje_mesas"]),
            "cubrimiento" to mapOf(
                "mesas_total" to mt, "mesas_asignadas" to ma, "mesas_libres" to mt - ma,
                "pct_mesas_cubiertas" to cob["porcentaje_mesas"], "pct_mesas_faltantes" to db.pct(mt - ma, mt),
                "centros_total" to cs.size, "centros_con_personero" to ca, "centros_sin_personero" to cs.size - ca,
                "pct_centros_cubiertas" to cob["porcentaje_centros"]
            ),
            "por_rol" to db.usuarios.groupingBy { it.rol }.eachCount().map { (r, n) -> mapOf("rol" to r, "total" to n) },
            "mesas_por_provincia" to cs.groupBy { it.provincia }.map { (p, l) ->
                val cob = db.cobertura(l)
                mapOf("provincia" to p, "total" to cob["total_mesas"], "asignadas" to cob["mesas_asignadas"])
            },
            "centros_por_distrito" to cs.groupBy { it.provincia to it.distrito }.map { (k, l) -> mapOf("provincia" to k.first, "distrito" to k.second, "total" to l.size) },
            "solicitudes_estado" to db.solicitudes.groupingBy { it.estado_vinculacion }.eachCount().map { (e, n) -> mapOf("estado" to e, "total" to n) },
            "solicitudes_timeline" to db.solicitudes.groupingBy { it.fecha_registro.take(10) }.eachCount().toSortedMap().map { (f, n) -> mapOf("fecha" to f, "total" to n) }
        )
    }
    route("GET", "api/admin/monitoreo/cobertura") { req -> db.cobertura(filtrar(req.me, null, null, null)) }
    route("GET", "api/admin/cobertura/provincia/{provincia}") { req -> db.cobertura(filtrar(req.me, req.p("provincia"), null, null)) }
    route("GET", "api/admin/cobertura/distrito/{provincia}/{distrito}") { req ->
        db.cobertura(filtrar(req.me, req.p("provincia"), req.p("distrito"), null))
    }
    route("GET", "api/admin/dashboard/desglose") { req ->
        filtrar(req.me, null, null, null).groupBy { it.provincia to it.distrito }.map { (k, cs) ->
            val cob = db.cobertura(cs)
            mapOf(
                "provincia" to k.first, "distrito" to k.second, "total_centros" to cs.size, "centros_asignados" to cob["centros_asignados"],
                "total_mesas" to cob["total_mesas"], "mesas_asignadas" to cob["mesas_asignadas"]
            )
        }
    }

    // ── Centros ──
    route("GET", "api/admin/centros/buscar") { req -> filtrar(req.me, req.q("provincia"), req.q("distrito"), req.q("q")).map(db::centroJson) }
    route("GET", "api/admin/centros") { req -> filtrar(req.me, req.q("provincia"), req.q("distrito"), null).map(db::centroJson) }
    route("GET", "api/centros-votacion") { req -> filtrar(req.me, req.q("provincia"), req.q("distrito"), req.q("search")).map(db::centroJson) }
    for (path in listOf("api/admin/centros/{id}", "api/centros-votacion/{id}")) {
        route("GET", path) { req -> centroOr404(req.pi("id")).also { alcance(req.me, it) }.let(db::centroJson) }
    }
    route("GET", "api/personero-centro/mi-centro/stats") { req ->
        val c = db.centroDe(req.me.idpersona) ?: throw ApiError(404, "No tiene un centro de votación asignado")
        val cob = db.cobertura(listOf(c))
        mapOf(
            "ok" to true, "centro" to db.centroJson(c), "mesas_totales" to cob["total_mesas"], "mesas_asignadas" to cob["mesas_asignadas"],
            "mesas_libres" to cob["mesas_sin_asignar"], "cobertura_porcentaje" to cob["porcentaje_mesas"]
        )
    }

    // ── Mesas ──
    route("GET", "api/admin/mesas") { req ->
        mesasFiltradas(req.me, req.qi("centroId"), req.q("provincia"), req.q("distrito"))
            .filter { req.qb("soloDisponibles") != true || it.personero_idpersona == null }
            .take(req.qi("perPage") ?: Int.MAX_VALUE).map(db::mesaJson)
    }
    route("GET", "api/personero-centro/mesas-centro/{id_centro}") { req ->
        centroOr404(req.pi("id_centro")).also { alcance(req.me, it) }.let(db::mesasDe).map(db::mesaJson)
    }
    route("GET", "api/mesas/disponibles") { req ->
        mesasFiltradas(req.me, req.qi("centroVotacionId"), req.q("provincia"), req.q("distrito"))
            .filter { it.personero_idpersona == null }.map(db::mesaJson)
    }
    route("GET", "api/mesas") { req ->
        val estado = req.q("estado")?.uppercase()
        val personeroId = req.qi("personeroId")
        mesasFiltradas(req.me, req.qi("centroVotacionId"), req.q("provincia"), req.q("distrito")).map(db::mesaJson)
            .filter { (estado == null || it["estado"] == estado) && (personeroId == null || it["personero_idusuario"] == personeroId) }
    }
    route("GET", "api/mesas/{id}") { req -> mesaOr404(req.pi("id")).also { alcance(req.me, db.centroDeMesa(it)) }.let(db::mesaJson) }
    route("GET", "api/admin/mesas/por-numero/{num_mesa}") { req ->
        val m = db.mesas.firstOrNull { it.num_mesa == req.p("num_mesa") } ?: throw ApiError(404, "Mesa N° ${req.p("num_mesa")} no encontrada")
        val c = db.centroDeMesa(m)
        alcance(req.me, c)
        mapOf("mesa" to db.mesaJson(m), "centro" to db.centroJson(c))
    }

    // ── Asignaciones ──
    route("POST", "api/admin/asignaciones/personero-mesa/asignar-mesa") { req ->
        val b = req.json()
        val m = mesaOr404(b.i("id_mesa", "idMesa"))
        val p = personaDelPedido(b)
        verificarAsignacion(req.me, p, m, db.centroDeMesa(m))
        asignar(p, m, db.centroDeMesa(m))
        mapOf("mensaje" to "Mesa N° ${m.num_mesa} asignada a ${p.nombre} ${p.apellidos}")
    }
    route("POST", "api/admin/asignaciones/personero-centro/asignar-centro") { req ->
        val b = req.json()
        val c = centroOr404(b.i("id_centro", "idCentro"))
        val p = personaDelPedido(b)
        verificarAsignacion(req.me, p, null, c)
        asignar(p, null, c)
        mapOf("mensaje" to "Centro ${c.nombre_local} asignado a ${p.nombre} ${p.apellidos}")
    }
    val desasignarMesa: (Req) -> Any? = { req ->
        rol(req.me, SUPER_ADMIN, ADMINISTRADOR, PERSONERO_CENTRO)
        val m = mesaOr404(req.json().i("id_mesa", "idMesa"))
        alcance(req.me, db.centroDeMesa(m))
        if (m.personero_idpersona == null) throw ApiError(409, "La mesa N° ${m.num_mesa} no tiene personero asignado")
        m.personero_idpersona = null
        mapOf("mensaje" to "Personero retirado de la mesa N° ${m.num_mesa}")
    }
    route("POST", "api/admin/asignaciones/personero-mesa/desasignar-mesa", handler = desasignarMesa)
    route("POST", "api/personero-centro/asignaciones/desasignar-mesa", handler = desasignarMesa)
    route("POST", "api/admin/asignaciones/personero-centro/desasignar-centro") { req ->
        rol(req.me, SUPER_ADMIN, ADMINISTRADOR)
        val c = centroOr404(req.json().i("id_centro", "idCentro"))
        alcance(req.me, c)
        if (c.personero_idpersona == null) throw ApiError(409, "El centro ${c.nombre_local} no tiene personero de centro")
        c.personero_idpersona = null
        mapOf("mensaje" to "Personero retirado del centro ${c.nombre_local}")
    }
    val registrarYAsignarMesa: (Req) -> Any? = { req ->
        val (u, m, _) = registrarYAsignar(req.me, req.json(), "MESA")
        mapOf("mensaje" to "Personero registrado y asignado a la mesa N° ${m!!.num_mesa}",
            "extra" to mapOf("idusuario" to u.idusuario, "idpersona" to u.idpersona, "id_mesa" to m.id_mesa))
    }
    route("POST", "api/personero-centro/asignaciones/registrar-y-asignar-mesa", handler = registrarYAsignarMesa)
    route("POST", "api/admin/asignaciones/personero-mesa/registrar-y-asignar-mesa", handler = registrarYAsignarMesa)
    route("POST", "api/admin-web/registro-asignacion/inteligente") { req ->
        val b = req.json()
        val tipo = b.s("tipo_personero")?.uppercase()?.takeIf { it == "MESA" || it == "CENTRO" }
            ?: throw ApiError(422, "tipo_personero debe ser MESA o CENTRO")
        val (u, m, c) = registrarYAsignar(req.me, b, tipo)
        linkedMapOf(
            "mensaje" to "Personero de $tipo registrado y asignado", "idusuario" to u.idusuario, "usuario" to u.usuario,
            "rol" to u.rol, "estado" to u.estado, "idpersona" to u.idpersona, "persona" to db.persona(u.idpersona),
            "id_centro_asignado" to c.id_centro, "centro_asignado" to db.centroJson(c), "id_mesa_asignada" to m?.id_mesa,
            "mesa_asignada" to m?.let(db::mesaJson), "asignacion_tipo" to tipo, "observaciones" to b.s("observaciones")
        )
    }

    // ── Actas ──
    fun actaMesaResponse(centro: CentroRow?, ms: List<MesaRow>, page: Int, size: Int): Map<String, Any?> {
        val paginas = (ms.size + size - 1) / size
        return linkedMapOf(
            "ok" to true, "centro" to centro?.let(db::centroJson), "total_mesas" to ms.size,
            "mesas" to ms.drop(page * size).take(size).map(db::actaMesaJson), "page" to page, "size" to size,
            "total_pages" to paginas, "has_more" to (page + 1 < paginas)
        )
    }
    fun tipoActa(s: String?) = s?.uppercase()?.takeIf { it in TIPOS_ACTA } ?: throw ApiError(422, "tipo_acta inválido: $s")
    route("GET", "api/personero-centro/mesas-centro/{id_centro}/con-estado-actas") { req ->
        val c = centroOr404(req.pi("id_centro")).also { alcance(req.me, it) }
        val ms = db.mesasDe(c)
        actaMesaResponse(c, ms, 0, ms.size.coerceAtLeast(1))
    }
    route("GET", "api/admin-web/actas/jurisdiccion/mesas-con-estado") { req ->
        val distritos = req.query["distritos"].orEmpty().map { it.trim() }.filter { it.isNotEmpty() }
        val texto = req.q("search")
        val ms = mesasFiltradas(req.me, null, req.q("provincia"), req.q("distrito")).filter { m ->
            val c = db.centroDeMesa(m)
            (distritos.isEmpty() || distritos.any { it.equals(c.distrito, true) }) &&
                (texto == null || m.num_mesa.contains(texto) || c.nombre_local.contains(texto, true) || c.codigo_local.contains(texto))
        }
        actaMesaResponse(null, ms, (req.qi("page") ?: 0).coerceAtLeast(0), (req.qi("size") ?: 50).coerceAtLeast(1))
    }
    route("GET", "api/actas/existe") { req ->
        val c = centroOr404(req.qi("centro_votacion_id") ?: throw ApiError(422, "centro_votacion_id es obligatorio"))
        alcance(req.me, c)
        val num = req.q("mesa_numero") ?: throw ApiError(422, "mesa_numero es obligatorio")
        val tipo = tipoActa(req.q("tipo_acta"))
        val todas = db.actas.filter { it.centro_votacion_id == c.id_centro && it.mesa_numero == num && it.tipo_acta == tipo }
        val activa = todas.firstOrNull { it.deleted_at == null }
        linkedMapOf(
            "ok" to true, "existe" to (activa != null), "existe_soft_eliminada" to (activa == null && todas.isNotEmpty()),
            "bloqueada" to (activa != null), "permite_subida" to (activa == null), "centro_votacion_id" to c.id_centro,
            "mesa_numero" to num, "tipo_acta" to tipo,
            "info" to activa?.let { mapOf("id" to it.id, "created_at" to it.created_at, "sha256" to it.sha256, "size_bytes" to it.size_bytes) }
        )
    }
    route("POST", "api/actas") { req ->
        val partes = parseMultipart(req.body, req.headers.getFirst("Content-Type").orEmpty())
        fun campo(n: String) = partes[n]?.let { String(it.second, UTF_8).trim() }?.ifEmpty { null } ?: throw ApiError(422, "Falta el campo $n")
        val c = centroOr404(campo("centro_votacion_id").toIntOrNull())
        alcance(req.me, c)
        val num = campo("mesa_numero")
        val tipo = tipoActa(campo("tipo_acta"))
        val imagen = partes["imagen"]?.second?.takeIf { it.isNotEmpty() } ?: throw ApiError(422, "Falta la imagen del acta")
        if (db.mesasDe(c).none { it.num_mesa == num }) throw ApiError(404, "La mesa N° $num no pertenece al centro ${c.nombre_local}")
        val sha = sha256Hex(imagen)
        if (!campo("checksum_sha256").equals(sha, ignoreCase = true)) throw ApiError(422, "checksum_sha256 no coincide con la imagen recibida")
        if (db.actas.any { it.deleted_at == null && it.centro_votacion_id == c.id_centro && it.mesa_numero == num && it.tipo_acta == tipo }) {
            throw ApiError(409, "El acta $tipo de la mesa N° $num ya fue subida")
        }
        val a = ActaRow(
            (db.actas.maxOfOrNull { it.id } ?: 0L) + 1, c.id_centro, num, tipo, sha, imagen.size.toLong(), ahora(),
            req.me.idusuario, partes["metadata"]?.let { String(it.second, UTF_8) }
        )
        db.actas += a
        Reply(201, linkedMapOf(
            "ok" to true, "acta_id" to a.id, "status" to "RECIBIDA", "sha256" to sha, "size_bytes" to a.size_bytes,
            "tipo" to tipo, "centro_votacion_id" to c.id_centro, "mesa_numero" to num
        ))
    }
    route("DELETE", "api/admin-web/actas/{id}") { req ->
        rol(req.me, SUPER_ADMIN, ADMINISTRADOR)
        if (!req.headers.getFirst("X-Confirm-Delete").equals("true", true)) throw ApiError(400, "Falta confirmación de eliminación (X-Confirm-Delete: true)")
        val a = db.actas.firstOrNull { it.id == req.p("id").toLongOrNull() } ?: throw ApiError(404, "Acta no encontrada")
        alcance(req.me, centroOr404(a.centro_votacion_id))
        val hard = req.qb("hard") == true
        val yaEliminada = a.deleted_at != null
        if (a.deleted_at == null) a.deleted_at = ahora()
        if (hard) db.actas.remove(a)
        linkedMapOf(
            "ok" to true, "id_eliminada" to a.id, "metodo" to if (hard) "HARD" else "SOFT",
            "deleted_at" to a.deleted_at, "already_deleted" to yaEliminada
        )
    }
}
