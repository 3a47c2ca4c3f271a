// StubBackend: a small working stand-in for the app's REST backend (the maker's server, which can't be had here).
// It is an HTTP server on 127.0.0.1, built on the JDK's com.sun.net.httpserver and Gson. It keeps its data in
// memory, loaded from a seed file (stubs/seed.json), and answers the endpoints of data/api/ApiService.kt that the
// app calls, doing the work from that data: sign-in with a signed JWT, users, solicitudes, centros, mesas,
// assignments, coverage figures, actas and the RENIEC/ONPE look-ups by DNI. It is compiled with the tests, not
// into the app. Tests start it in-process; stubs/README.md gives the command that runs it alone.
package com.ralnevel.personeros.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** A reply other than 2xx; its body is {"detail": detail}, the shape MesaRepository reads. */
class ApiError(val status: Int, val detail: Any) : RuntimeException(detail.toString())

/** A 2xx reply with another status than 200. */
class Reply(val status: Int, val body: Any?)

class Req(
    val params: Map<String, String>, val query: Map<String, List<String>>, val headers: Headers,
    val body: ByteArray, private val user: UsuarioRow?
) {
    /** The signed-in user; public routes have none. */
    val me: UsuarioRow get() = user ?: throw ApiError(401, "No autenticado")
    fun p(name: String): String = params.getValue(name)
    fun pi(name: String): Int = p(name).toIntOrNull() ?: throw ApiError(422, "$name debe ser numérico")
    fun q(name: String): String? = query[name]?.firstOrNull()?.trim()?.ifEmpty { null }
    fun qi(name: String): Int? = q(name)?.toIntOrNull()
    fun qb(name: String): Boolean? = q(name)?.lowercase()?.toBooleanStrictOrNull()
    fun json(): JsonObject = String(body, UTF_8).let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }
    fun form(): Map<String, String> = parseQuery(String(body, UTF_8)).mapValues { it.value.first() }
}

private class Route(val method: String, val segs: List<String>, val public: Boolean, val handler: (Req) -> Any?)

class StubBackend(seed: InputStream) {
    constructor(seed: File) : this(seed.inputStream())

    private val seedText = seed.reader(UTF_8).use { it.readText() }

    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    /** The in-memory data; tests read it to check what a call stored. */
    var db: Db = gson.fromJson(seedText, Db::class.java)
        private set

    /** Back to the seed data, with no session revoked; tests call it between runs. */
    fun reset() {
        db = gson.fromJson(seedText, Db::class.java)
        revocados.clear()
    }

    private val routes = mutableListOf<Route>()
    private val revocados = mutableSetOf<String>()
    private val secreto = "personeros-stub-secreto".toByteArray()
    private var server: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port ?: error("StubBackend no iniciado")}/"

    fun route(method: String, path: String, public: Boolean = false, handler: (Req) -> Any?) {
        routes += Route(method, path.split("/"), public, handler)
    }

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun firma(data: String) =
        b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secreto, "HmacSHA256")) }.doFinal(data.toByteArray()))

    /** A JWT (HS256) with the claims utils/JWTUtils.kt reads. */
    fun emitirToken(u: UsuarioRow): String {
        val iat = System.currentTimeMillis() / 1000
        val cabecera = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = linkedMapOf(
            "sub" to u.idusuario.toString(), "user_id" to u.idusuario, "username" to u.usuario, "rol" to u.rol,
            "iat" to iat, "exp" to iat + TOKEN_SEGUNDOS
        )
        val payload = b64(gson.toJson(claims).toByteArray(UTF_8))
        return "$cabecera.$payload.${firma("$cabecera.$payload")}"
    }

    fun revocar(authorization: String?) {
        authorization?.substringAfter(' ')?.trim()?.let { revocados += it }
    }

    private fun autenticar(authorization: String?): UsuarioRow {
        val token = authorization?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
            ?: throw ApiError(401, "No autenticado")
        val partes = token.split(".")
        if (partes.size != 3 || firma("${partes[0]}.${partes[1]}") != partes[2] || token in revocados) {
            throw ApiError(401, "Token inválido")
        }
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(partes[1]), UTF_8)).asJsonObject
        if (claims.get("exp").asLong <= System.currentTimeMillis() / 1000) throw ApiError(401, "Token expirado")
        return db.usuarios.firstOrNull { it.idusuario == claims.get("user_id").asInt && it.estado }
            ?: throw ApiError(401, "Usuario no válido")
    }

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            synchronized(db) { dispatch(ex) }
        } catch (e: ApiError) {
            e.status to mapOf("detail" to e.detail)
        } catch (e: Exception) {
            val malaPeticion = e is JsonParseException || e is IllegalStateException || e is NumberFormatException
            (if (malaPeticion) 400 else 500) to mapOf("detail" to (e.message ?: e.javaClass.simpleName))
        }
        val bytes = gson.toJson(body).toByteArray(UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange): Pair<Int, Any?> {
        val segs = ex.requestURI.rawPath.trim('/').split("/").map { URLDecoder.decode(it.replace("+", "%2B"), UTF_8) }
        val body = ex.requestBody.readBytes()
        val candidatas = routes.filter { r ->
            r.segs.size == segs.size && r.segs.indices.all { r.segs[it].startsWith("{") || r.segs[it] == segs[it] }
        }
        if (candidatas.isEmpty()) throw ApiError(404, "Not Found")
        val r = candidatas.firstOrNull { it.method == ex.requestMethod } ?: throw ApiError(405, "Method Not Allowed")
        val params = r.segs.indices.filter { r.segs[it].startsWith("{") }.associate { r.segs[it].trim('{', '}') to segs[it] }
        val user = if (r.public) null else autenticar(ex.requestHeaders.getFirst("Authorization"))
        val res = r.handler(Req(params, parseQuery(ex.requestURI.rawQuery), ex.requestHeaders, body, user))
        return if (res is Reply) res.status to res.body else 200 to res
    }

    init {
        registrarRutas()
    }

    companion object {
        const val TOKEN_SEGUNDOS = 8 * 3600L
    }
}

fun parseQuery(raw: String?): Map<String, List<String>> =
    raw.orEmpty().split("&").filter { it.isNotEmpty() }.map { it.split("=", limit = 2) }
        .groupBy({ URLDecoder.decode(it[0], UTF_8) }, { URLDecoder.decode(it.getOrElse(1) { "" }, UTF_8) })

/** The parts of a multipart/form-data body by name: file name (null for plain fields) and bytes. */
fun parseMultipart(body: ByteArray, contentType: String): Map<String, Pair<String?, ByteArray>> {
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1)
        ?: throw ApiError(400, "Se esperaba multipart/form-data")
    // With a CRLF in front, every delimiter, the first one included, reads CRLF--boundary.
    val datos = "\r\n".toByteArray() + body
    val delim = "\r\n--$boundary".toByteArray()
    val partes = linkedMapOf<String, Pair<String?, ByteArray>>()
    var pos = indexOf(datos, delim, 0)
    while (pos >= 0) {
        val inicio = pos + delim.size
        if (inicio + 1 < datos.size && datos[inicio] == '-'.code.toByte() && datos[inicio + 1] == '-'.code.toByte()) break
        val finCabecera = indexOf(datos, "\r\n\r\n".toByteArray(), inicio)
        val siguiente = indexOf(datos, delim, inicio)
        if (finCabecera < 0 || siguiente < 0 || finCabecera > siguiente) throw ApiError(400, "multipart mal formado")
        val cabecera = String(datos, inicio, finCabecera - inicio, UTF_8)
        Regex("\\bname=\"([^\"]*)\"").find(cabecera)?.let {
            val archivo = Regex("filename=\"([^\"]*)\"").find(cabecera)?.groupValues?.get(1)
            partes[it.groupValues[1]] = archivo to datos.copyOfRange(finCabecera + 4, siguiente)
        }
        pos = siguiente
    }
    return partes
}

private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
    outer@ for (i in from..haystack.size - needle.size) {
        for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}

fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/** Runs the stand-in alone: first argument the port (default 8000), seed stubs/seed.json. */
fun main(args: Array<String>) {
    val stub = StubBackend(File("stubs/seed.json"))
    stub.start(args.firstOrNull()?.toInt() ?: 8000)
    println("StubBackend en ${stub.baseUrl}")
    Thread.currentThread().join()
}
