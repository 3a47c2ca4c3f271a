/*
 * Wraps the app's REST calls for voting tables (mesas), voting centres and personeros, turning
 * each Retrofit Response into a Kotlin Result so callers never see HTTP codes or thrown exceptions
 * directly. Several reads and writes try a chain of endpoints in a fixed order and stop at the
 * first one that answers with data, logging each attempt and keeping a short reason for each
 * failed step to build the final error message. Raw MesaCentroResponse rows are converted to Mesa
 * by a private extension before any local filtering. Failed assignment calls pass the server's
 * error body through the shared extractFriendlyErrorMessage helper to get a readable Spanish
 * message. Every call goes through the single RetrofitInstance.api object, and the class keeps no
 * state of its own.
 */
package com.ralnevel.personeros.data.repository

import android.util.Log
import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.AsignarCentroRequest
import com.ralnevel.personeros.data.models.AsignarMesaRequest
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.DesasignarCentroRequest
import com.ralnevel.personeros.data.models.DesasignarMesaRequest
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.MesaCentroResponse
import com.ralnevel.personeros.data.models.PersonaDNILookupResponse
import com.ralnevel.personeros.data.models.RegistrarYAsignarMesaRequest
import com.ralnevel.personeros.data.models.RegistroAsignacionInteligenteResponse
import com.ralnevel.personeros.data.models.ReniecResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Response

/**
 * Holds no fields, so one instance can be shared freely; every public method is a suspend function
 * that must run in a coroutine. The private toMesa mapper copies fields one to one, except that a
 * null departamento becomes "LORETO".
 */
class MesaRepository {
    /** Convierte MesaCentroResponse al modelo Mesa usado en la app. */
    private fun MesaCentroResponse.toMesa() = Mesa(
        id_mesa        = id_mesa,
        num_mesa       = num_mesa,
        cod_local      = cod_local,
        codi_ubigeo    = codi_ubigeo,
        nombre_local   = nombre_local,
        direccion_local= direccion_local,
        departamento   = departamento ?: "LORETO",
        provincia      = provincia,
        distrito       = distrito,
        estadoApi      = estado,
        personero      = personero,
        asignada_api   = asignada_api,
        personero_nombre_api = personero_nombre_api,
        personero_dni_api    = personero_dni_api,
        personero_idusuario_api = personero_idusuario_api
    )

    /**
     * Obtiene las mesas:
     * 1. /admin/mesas — con filtro por centro si se provee
     * 2. /mesas-centro/{centroId} — por centro específico
     * 3. /mesas (fallback simple, solo si se provee centro)
     * Logging en cada paso.
     */
    suspend fun getMesas(
        centroVotacionId: Int? = null,
        estado: String? = null,
        personeroId: Int? = null,
        provincia: String? = null,
        distrito: String? = null
    ): Result<List<Mesa>> {
        val tag = "MesaRepository.getMesas"
        // Collects one "endpoint: reason" line per failed attempt. The lines are joined into the
        // failure message, and they are also scanned at the end to decide whether an empty result
        // still counts as success.
        val errores = mutableListOf<String>()
        return try {
            // Only an estado equal to LIBRE in any case (for example "libre") turns on the admin
            // endpoint's availability filter. Any other estado, or null, leaves soloDisponibles
            // null. The estado itself is not sent in attempt 1; it is applied afterwards by
            // mapFilter.
            val soloDisponibles = if (estado?.equals("LIBRE", ignoreCase = true) == true) true else null

            // ── 1. /admin/mesas ────────────────────────────────────────────────
            Log.d(tag, "[INTENTO 1/3] getAdminMesas centroId=$centroVotacionId")
            // A single request with perPage = 500; no further pages are requested, so at most the
            // rows of that first page are seen.
            val r1 = RetrofitInstance.api.getAdminMesas(
                centroId = centroVotacionId, provincia = provincia, distrito = distrito,
                soloDisponibles = soloDisponibles, perPage = 500
            )
            // A successful response with a null body and one with an empty list are treated alike:
            // both fall through to the next attempt.
            val lista1 = if (r1.isSuccessful && r1.body() != null) r1.body() else null
            if (lista1 != null && lista1.isNotEmpty()) {
                Log.d(tag, "[INTENTO 1 OK] count=${lista1.size}")
                return Result.success(mapFilter(lista1, estado, personeroId))
            }
            // The "lista vacía body=0" text must stay identical in every attempt, because the end
            // of the method matches it with endsWith. The error body is read once here and cut to
            // 120 characters.
            val msg1 = if (!r1.isSuccessful) "HTTP ${r1.code()} ${r1.errorBody()?.string()?.take(120)}" else "lista vacía body=0"
            Log.w(tag, "[INTENTO 1 falló] $msg1")
            errores.add("admin/mesas: $msg1")

            // ── 2. /mesas-centro/{centroId} ────────────────────────────────────
            if (centroVotacionId != null) {
                // Attempts 2 and 3 run only when a centre id is given; without one, a failed
                // attempt 1 goes straight to the summary.
                Log.d(tag, "[INTENTO 2/3] getMesasCentro centroId=$centroVotacionId")
                val r2 = RetrofitInstance.api.getMesasCentro(centroVotacionId)
                val lista2 = if (r2.isSuccessful && r2.body() != null) r2.body() else null
                if (lista2 != null && lista2.isNotEmpty()) {
                    Log.d(tag, "[INTENTO 2 OK] count=${lista2.size}")
                    // This endpoint receives only the centre id, so estado and personero filtering
                    // is done locally by mapFilter.
                    return Result.success(mapFilter(lista2, estado, personeroId))
                }
                val msg2 = if (!r2.isSuccessful) "HTTP ${r2.code()} ${r2.errorBody()?.string()?.take(120)}" else "lista vacía body=0"
                Log.w(tag, "[INTENTO 2 falló] $msg2")
                errores.add("mesas-centro: $msg2")

                // ── 3. /mesas como fallback final ──────────────────────────────────
                Log.d(tag, "[INTENTO 3/3] getMesas centroVotacionId=$centroVotacionId")
                // Unlike the earlier attempts, this one sends estado and personeroId as request
                // parameters, and its body is returned as delivered, without mapFilter.
                val r3 = RetrofitInstance.api.getMesas(
                    centroVotacionId = centroVotacionId, estado = estado,
                    personeroId = personeroId, provincia = provincia, distrito = distrito
                )
                // Only the body being non-null is checked here, so a successful empty list from
                // this last endpoint returns success with no mesas.
                if (r3.isSuccessful && r3.body() != null) {
                    val body = r3.body()!!
                    Log.d(tag, "[INTENTO 3 OK] count=${body.size}")
                    return Result.success(body)
                }
                val msg3 = if (!r3.isSuccessful) "HTTP ${r3.code()} ${r3.errorBody()?.string()?.take(120)}" else "lista vacía body=0"
                Log.e(tag, "[INTENTO 3 falló] $msg3")
                errores.add("mesas: $msg3")
            }

            val resumen = "Ningún endpoint devolvió mesas.\n" + errores.joinToString("\n") { "  • $it" }
            // Worked case: estado "LIBRE", no centre, and attempt 1 returns []. Then errores holds
            // only "admin/mesas: lista vacía body=0", every entry ends with the marker, and the
            // result is success(emptyList()). If attempt 1 had returned HTTP 500 instead, the same
            // call would return a failure carrying this summary.
            Log.e(tag, resumen)
            // Éxito con lista vacía si la consulta está filtrada por LIBRE y ningún intento dio
            // error HTTP (solo listas vacías)
            if (soloDisponibles == true && errores.all { it.endsWith("lista vacía body=0") }) {
                Result.success(emptyList())
            } else {
                Result.failure(Exception(resumen))
            }
        } catch (e: Exception) {
            // Any exception, such as a network error, ends the whole chain at once; an exception
            // in attempt 1 means attempts 2 and 3 never run.
            Log.e(tag, "Exception: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Maps the rows first and then filters on the mapped Mesa. estado is compared ignoring case. A
     * personero id matches if it equals any one of idusuario, idusuario_id or id_solicitud; for
     * example, personeroId 7 keeps a mesa whose personero has idusuario_id 7 even when idusuario
     * differs. Null filters are skipped.
     */
    private fun mapFilter(lista: List<MesaCentroResponse>, estado: String?, personeroId: Int?): List<Mesa> {
        var mesas = lista.map { it.toMesa() }
        if (estado != null) mesas = mesas.filter { it.estado.equals(estado, ignoreCase = true) }
        if (personeroId != null) mesas = mesas.filter { it.personero?.idusuario == personeroId || it.personero?.idusuario_id == personeroId || it.personero?.id_solicitud == personeroId }
        return mesas
    }

    suspend fun getMesaById(id: Int): Result<Mesa> {
        return try {
            val response = RetrofitInstance.api.getMesaById(id)
            // Success needs both a 2xx code and a non-null body; otherwise the raw error body, or
            // "Error" when there is none, becomes the exception message.
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Error"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createMesa(mesa: Mesa): Result<Mesa> {
        return try {
            val response = RetrofitInstance.api.createMesa(mesa)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Error al crear mesa"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateMesa(id: Int, mesa: Mesa): Result<Mesa> {
        return try {
            val response = RetrofitInstance.api.updateMesa(id, mesa)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Error"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only the status code matters here; any 2xx response is success(true), whatever its body
     * contains.
     */
    suspend fun deleteMesa(id: Int): Result<Boolean> {
        return try {
            val response = RetrofitInstance.api.deleteMesa(id)
            if (response.isSuccessful) {
                Result.success(true)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Error"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun asignarMesa(
        mesaId: Int,
        personeroId: Int,
        centroVotacionId: Int? = null,
        observaciones: String? = null,
        idUsuarioReal: Int? = null
    ): Result<Mesa> {
        return try {
            // Blank or whitespace-only observations are sent as null, so "   " never reaches the
            // server.
            val obsParsed = observaciones?.takeIf { it.isNotBlank() }
            // Each id is set under every field spelling the request type offers. personeroId fills
            // both solicitud fields, idUsuarioReal fills the three usuario fields (null when not
            // given), and the centre id fills both centre fields.
            val request = AsignarMesaRequest(
                id_mesa = mesaId,
                idMesa = mesaId,
                id_solicitud = personeroId,
                idSolicitud = personeroId,
                id_usuario = idUsuarioReal,
                idusuario = idUsuarioReal,
                idUsuario = idUsuarioReal,
                idCentro = centroVotacionId,
                id_centro_votacion = centroVotacionId,
                observaciones = obsParsed
            )
            val response = RetrofitInstance.api.asignarMesaAPersonero(request)
            if (response.isSuccessful) {
                // After a successful assignment the mesa is fetched again to return its current
                // data. A failure of this second call does not turn the result into a failure.
                val mesaResp = RetrofitInstance.api.getMesaById(mesaId)
                // Fallback when the refetch fails: a minimal Mesa built positionally, with the
                // centre id as text (or empty), "LORETO" and "OCUPADA".
                val mesa = if (mesaResp.isSuccessful && mesaResp.body() != null) mesaResp.body()!! else
                    Mesa(mesaId, "", centroVotacionId?.toString() ?: "", "", "", "", "LORETO", "", "", "OCUPADA")
                Result.success(mesa)
            } else {
                val raw = response.errorBody()?.string() ?: ""
                // The raw error body is turned into a readable message; an empty body gives "Error
                // al asignar mesa".
                val friendly = extractFriendlyErrorMessage(raw, fallback = "Error al asignar mesa")
                Result.failure(Exception(friendly))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun desasignarMesa(id: Int, motivo: String = "Desasignación manual"): Result<Mesa> {
        return try {
            val request = DesasignarMesaRequest(id_mesa = id, motivo = motivo)
            // Intentar primero con endpoint de admin, luego con el de personero-centro
            var response = RetrofitInstance.api.desasignarMesaAdmin(request)
            if (!response.isSuccessful) {
                response = RetrofitInstance.api.desasignarMesaPersoneroCentro(request)
            }

            if (response.isSuccessful) {
                // Intentar devolver la mesa con su ID y estado actual
                val mesaResp = RetrofitInstance.api.getAdminMesas(centroId = null, perPage = 500)
                if (mesaResp.isSuccessful && mesaResp.body() != null) {
                    val found = mesaResp.body()!!.find { it.id_mesa == id }
                    if (found != null) {
                        // Returns only the id, the number and an estado derived from the asignada
                        // flag: true gives "ASIGNADA", false gives "LIBRE".
                        val normalized = Mesa(
                            id_mesa = found.id_mesa,
                            num_mesa = found.num_mesa,
                            estadoApi = if (found.asignada) "ASIGNADA" else "LIBRE"
                        )
                        return Result.success(normalized)
                    }
                }
                // Reached when the lookup fails or the id is not among the fetched rows; the mesa
                // is then reported as LIBRE.
                return Result.success(Mesa(id_mesa = id, estadoApi = "LIBRE"))
            } else {
                // Without an error body, the message falls back to the HTTP code, for example "No
                // se pudo retirar personero: Código HTTP 404".
                val errorMsg = response.errorBody()?.string() ?: "Código HTTP ${response.code()}"
                Result.failure(Exception("No se pudo retirar personero: $errorMsg"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun desasignarCentro(id: Int, motivo: String = "Desasignación manual"): Result<Boolean> {
        return try {
            // The id received is sent as id_centro in the centre unassignment request.
            val request = DesasignarCentroRequest(id_centro = id, motivo = motivo)
            // A single endpoint with no fallback; any 2xx response counts as success.
            val response = RetrofitInstance.api.desasignarCentroAdmin(request)
            if (response.isSuccessful) {
                Result.success(true)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Error al desasignar centro"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun buscarPersonaPorDni(dni: String): Result<PersonaDNILookupResponse> {
        return try {
            val api = RetrofitInstance.api
            // Three lookups are tried in order: personero-centro, admin, usuario. Each next one
            // runs only if the previous one returned a non-2xx code. An exception at any step
            // skips the remaining ones and becomes the failure.
            var resp = api.getPersoneroCentroPersonaByDni(dni)
            if (!resp.isSuccessful) {
                resp = api.getAdminPersonaByDni(dni)
            }
            if (!resp.isSuccessful) {
                resp = api.getUsuarioPersonaByDni(dni)
            }

            // Every endpoint failing, or a null body, is reported as success with encontrado = false.
            // Only exceptions produce a failure.
            if (resp.isSuccessful && resp.body() != null) Result.success(resp.body()!!) else Result.success(PersonaDNILookupResponse(encontrado = false))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun registrarYAsignarMesaDirecto(request: RegistrarYAsignarMesaRequest): Result<Boolean> {
        return try {
            val api = RetrofitInstance.api
            // The admin endpoint is tried only when the personero-centro one fails, and the same
            // request object is sent to both.
            var resp = api.registrarYAsignarMesaPersoneroCentro(request)
            if (!resp.isSuccessful) {
                resp = api.registrarYAsignarMesaAdmin(request)
            }
            if (resp.isSuccessful) Result.success(true)
            else {
                val raw = resp.errorBody()?.string()
                // Only the second response's error body is shown when both endpoints fail, turned
                // into a readable message.
                val friendly = extractFriendlyErrorMessage(raw, fallback = "Error al registrar y asignar personero")
                Result.failure(Exception(friendly))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Obtiene mesas disponibles (LIBRE, no asignadas).
     * Intenta 3 endpoints en cascada con logging:
     * 1. /admin/mesas con soloDisponibles=true
     * 2. /mesas/disponibles?centroVotacionId=N
     * 3. /mesas-centro/{id} + filtrar estaLibre()        (último recurso, solo con centro)
     */
    suspend fun getMesasDisponibles(
        centroVotacionId: Int? = null,
        provincia: String? = null,
        distrito: String? = null
    ): Result<List<Mesa>> {
        val tag = "MesaRepository.getMesasDisponibles"
        val errores = mutableListOf<String>()
        return try {
            // ── 1. /admin/mesas con soloDisponibles ─────────────────────────────
            Log.d(tag, "[INTENTO 1/3] admin/mesas soloDisponibles centroId=$centroVotacionId")
            // soloDisponibles is always true here, whatever the caller passes, and again only a
            // first page of 500 rows is requested.
            val r1 = RetrofitInstance.api.getAdminMesas(
                centroId = centroVotacionId, provincia = provincia, distrito = distrito,
                soloDisponibles = true, perPage = 500
            )
            if (r1.isSuccessful && !r1.body().isNullOrEmpty()) {
                val mesas = r1.body()!!.map { it.toMesa() }
                Log.d(tag, "[INTENTO 1 OK] count=${mesas.size}")
                return Result.success(mesas)
            }
            val msg1 = if (!r1.isSuccessful) "HTTP ${r1.code()} ${r1.errorBody()?.string()?.take(120)}" else "lista vacía body=0"
            Log.w(tag, "[INTENTO 1 falló] $msg1")
            errores.add("admin/mesas?soloDisponibles: $msg1")

            // ── 2. /mesas/disponibles ────────────────────────────────────────────────
            Log.d(tag, "[INTENTO 2/3] mesas/disponibles centroVotacionId=$centroVotacionId")
            // Unlike getMesas, this attempt runs even without a centre id, and its list is
            // returned as delivered, without mapping or filtering.
            val r2 = RetrofitInstance.api.getMesasDisponibles(
                centroVotacionId = centroVotacionId, provincia = provincia, distrito = distrito
            )
            if (r2.isSuccessful && !r2.body().isNullOrEmpty()) {
                val lista2 = r2.body()!!
                Log.d(tag, "[INTENTO 2 OK] count=${lista2.size}")
                return Result.success(lista2)
            }
            val msg2 = if (!r2.isSuccessful) "HTTP ${r2.code()} ${r2.errorBody()?.string()?.take(120)}" else "lista vacía body=0"
            Log.w(tag, "[INTENTO 2 falló] $msg2")
            errores.add("mesas/disponibles: $msg2")

            // ── 3. /mesas-centro + filtrar libres ────────────────────────────────────
            if (centroVotacionId != null) {
                Log.d(tag, "[INTENTO 3/3] mesas-centro/$centroVotacionId + filtrar libres")
                val r3 = RetrofitInstance.api.getMesasCentro(centroVotacionId)
                // The non-empty check applies to the raw list before filtering. So a centre whose
                // mesas are all taken returns success with an empty list, not a failure.
                if (r3.isSuccessful && !r3.body().isNullOrEmpty()) {
                    val all = r3.body()!!.map { it.toMesa() }
                    val libres = all.filter { it.estaLibre }
                    Log.d(tag, "[INTENTO 3 OK] total mesas=${all.size}, libres=${libres.size}")
                    return Result.success(libres)
                }
                val msg3 = if (!r3.isSuccessful) "HTTP ${r3.code()} ${r3.errorBody()?.string()?.take(120)}" else "lista vacía body=0"
                Log.w(tag, "[INTENTO 3 falló] $msg3")
                errores.add("mesas-centro filtro libres: $msg3")
            }

            // Unlike getMesas, there is no empty-but-successful result here: when every attempt
            // fails, this summary is always a failure.
            val resumen = "Ningún endpoint devolvió mesas disponibles.\n" +
                    errores.joinToString("\n") { "  • $it" }
            Result.failure(Exception(resumen))
        } catch (e: Exception) {
            Log.e(tag, "Exception: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Mesas desde /admin/mesas con filtros opcionales.
     * soloDisponibles=true → solo LIBRE.
     */
    suspend fun getAdminMesas(
        centroId: Int? = null,
        provincia: String? = null,
        distrito: String? = null,
        soloDisponibles: Boolean? = null
    ): Result<List<MesaCentroResponse>> {
        val tag = "MesaRepository.getAdminMesas"
        val errores = mutableListOf<String>()
        return try {
            Log.d(tag, "[INTENTO 1/2] /admin/mesas centroId=$centroId soloDisponibles=$soloDisponibles")
            // Returns raw MesaCentroResponse rows, not Mesa, so callers get the server fields
            // unconverted.
            val response = RetrofitInstance.api.getAdminMesas(
                centroId = centroId, provincia = provincia,
                distrito = distrito, soloDisponibles = soloDisponibles, perPage = 500
            )
            if (response.isSuccessful && !response.body().isNullOrEmpty()) {
                return Result.success(response.body()!!)
            }
            val msg1 = if (!response.isSuccessful) "HTTP ${response.code()} ${response.errorBody()?.string()?.take(120)}" else "lista vacía body=0"
            Log.w(tag, "[INTENTO 1 falló] $msg1")
            errores.add("admin/mesas: $msg1")

            if (centroId != null) {
                Log.d(tag, "[INTENTO 2/2] /mesas-centro/$centroId + filtrar soloDisponibles=$soloDisponibles")
                val r2 = RetrofitInstance.api.getMesasCentro(centroId)
                if (r2.isSuccessful && !r2.body().isNullOrEmpty()) {
                    var lista = r2.body()!!
                    // The local estaLibre filter is applied only when soloDisponibles is exactly
                    // true. Null or false returns every row of the centre, and a filtered result
                    // may be empty but still successful.
                    if (soloDisponibles == true) lista = lista.filter { it.estaLibre }
                    return Result.success(lista)
                }
                val msg2 = if (!r2.isSuccessful) "HTTP ${r2.code()} ${r2.errorBody()?.string()?.take(120)}" else "lista vacía body=0"
                Log.w(tag, "[INTENTO 2 falló] $msg2")
                errores.add("mesas-centro: $msg2")
            }

            Result.failure(Exception("getAdminMesas: ningún endpoint devolvió datos.\n" +
                    errores.joinToString("\n") { "  • $it" }))
        } catch (e: Exception) {
            Log.e(tag, "Exception: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Busca una mesa COMPLETA (con mesa + centro) por número de mesa usando el endpoint
     * /admin/mesas/por-numero/{num_mesa} que retorna {mesa: {...}, centro: {...}}.
     * No requiere llamadas adicionales para obtener el centro.
     */
    suspend fun buscarMesaYCentroPorNumeroMesa(numMesa: String): Result<Pair<MesaCentroResponse, CentroVotacion>> {
        val tag = "MesaRepository.buscarMesaYCentroPorNumeroMesa"
        return try {
            Log.d(tag, "Consultando /admin/mesas/por-numero/$numMesa ...")
            // The body arrives as an untyped JsonObject holding a "mesa" object and a "centro"
            // object, so both parts come from one request.
            val response = RetrofitInstance.api.getMesaYCentroPorNumero(numMesa)
            if (response.isSuccessful && response.body() != null) {
                val json = response.body()!!
                // If the field is missing or is not a JSON object, the cast yields null, and the
                // early return leaves the whole function with a failure naming the missing field.
                val mesaJson = json.get("mesa") as? JsonObject
                    ?: return Result.failure(Exception("Respuesta sin campo mesa"))
                val centroJson = json.get("centro") as? JsonObject
                    ?: return Result.failure(Exception("Respuesta sin campo centro"))

                // Each part is deserialized separately into its own model type; a Gson error here
                // is caught below and returned as a failure.
                val gson = Gson()
                val mesaResp = gson.fromJson(mesaJson, MesaCentroResponse::class.java)
                val centro = gson.fromJson(centroJson, CentroVotacion::class.java)

                // Logs both ids and the cod_local so the mesa and the centre it came with can be
                // compared in logcat.
                Log.d(tag, "OK: mesa=${mesaResp.num_mesa} (id=${mesaResp.id_mesa}) centro=${centro.nombre_local} (id=${centro.id_centro}) cod_local=${mesaResp.cod_local}")
                Result.success(mesaResp to centro)
            } else {
                val err = "HTTP ${response.code()} ${response.errorBody()?.string()?.take(200)}"
                Log.w(tag, "Falló endpoint por-numero: $err")
                Result.failure(Exception(err))
            }
        } catch (e: Exception) {
            Log.e(tag, "Exception: ${e.message}", e)
            Result.failure(e)
        }
    }

    suspend fun asignarMesaAPersonero(
        idUsuario: Int,
        idMesa: Int,
        idCentro: Int? = null,
        idSolicitud: Int? = null,
        observaciones: String? = null
    ): Result<Boolean> {
        return try {
            // Unlike asignarMesa, observaciones is sent unchanged (blank text included),
            // idSolicitud may be null, and no refetch follows: the result is only a Boolean.
            val request = AsignarMesaRequest(
                idMesa = idMesa,
                id_mesa = idMesa,
                id_solicitud = idSolicitud,
                idSolicitud = idSolicitud,
                idusuario = idUsuario,
                id_usuario = idUsuario,
                idUsuario = idUsuario,
                idCentro = idCentro,
                id_centro_votacion = idCentro,
                observaciones = observaciones
            )
            val response = RetrofitInstance.api.asignarMesaAPersonero(request)
            if (response.isSuccessful) {
                Result.success(true)
            } else {
                val raw = response.errorBody()?.string() ?: ""
                val friendly = extractFriendlyErrorMessage(raw, fallback = "Error al asignar mesa")
                Result.failure(Exception(friendly))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun asignarCentroAPersonero(
        idUsuario: Int,
        idCentro: Int,
        idSolicitud: Int? = null,
        observaciones: String? = null
    ): Result<Boolean> {
        return try {
            // Same layout as the mesa request: each id is repeated under every field spelling the
            // request type offers.
            val request = AsignarCentroRequest(
                idCentro = idCentro,
                id_centro = idCentro,
                id_solicitud = idSolicitud,
                idSolicitud = idSolicitud,
                idusuario = idUsuario,
                id_usuario = idUsuario,
                idUsuario = idUsuario,
                observaciones = observaciones
            )
            val response = RetrofitInstance.api.asignarCentroAPersonero(request)
            if (response.isSuccessful) {
                Result.success(true)
            } else {
                val raw = response.errorBody()?.string() ?: ""
                val friendly = extractFriendlyErrorMessage(raw, fallback = "Error al asignar centro")
                Result.failure(Exception(friendly))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }


    // =======================================================================
    // === Consultas RENIEC / ONPE ===
    // =======================================================================

    /**
     * Consulta Reniec de datos de persona por DNI.
     */
    suspend fun consultarReniecPorDni(dni: String): Result<ReniecResponse> {
        return try {
            // Any non-2xx code or null body becomes a failure with the error body, or "Reniec sin
            // datos" when there is none.
            val response = RetrofitInstance.api.consultarReniecPorDni(dni = dni)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Reniec sin datos"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Consulta ONPE de datos de persona por DNI.
     */
    suspend fun consultarOnpePorDni(dni: String): Result<ReniecResponse> {
        return try {
            // This endpoint is parsed into the same ReniecResponse type as the Reniec lookup.
            val response = RetrofitInstance.api.consultarOnpePorDni(dni = dni)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "ONPE sin datos"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Registro y asignación inteligente de un personero por DNI.
     * Solo se envían los campos opcionales no vacíos, recortados.
     */
    suspend fun registroAsignacionInteligente(
        tipoPersonero: String,
        dni: String,
        nombre: String? = null,
        apellidos: String? = null,
        telefono1: String? = null,
        telefono2: String? = null,
        correo: String? = null,
        provincia: String? = null,
        distrito: String? = null,
        direccion: String? = null,
        id_centro: Int? = null,
        id_mesa: Int? = null,
        observaciones: String? = null
    ): Result<RegistroAsignacionInteligenteResponse> {
        return try {
            // tipo_personero is always upper-cased and dni is always trimmed and sent, even when
            // it is blank.
            val bodyMap = mutableMapOf<String, Any>(
                "tipo_personero" to tipoPersonero.uppercase(),
                "dni" to dni.trim()
            )
            // Each optional text is added only when not blank, and then trimmed; for example,
            // provincia "  Maynas " is sent as "Maynas", while telefono2 "   " is left out of the
            // map.
            if (!nombre.isNullOrBlank()) bodyMap["nombre"] = nombre.trim()
            if (!apellidos.isNullOrBlank()) bodyMap["apellidos"] = apellidos.trim()
            if (!telefono1.isNullOrBlank()) bodyMap["telefono1"] = telefono1.trim()
            if (!telefono2.isNullOrBlank()) bodyMap["telefono2"] = telefono2.trim()
            if (!correo.isNullOrBlank()) bodyMap["correo"] = correo.trim()
            if (!provincia.isNullOrBlank()) bodyMap["provincia"] = provincia.trim()
            if (!distrito.isNullOrBlank()) bodyMap["distrito"] = distrito.trim()
            if (!direccion.isNullOrBlank()) bodyMap["direccion"] = direccion.trim()
            // Numeric ids are added whenever they are non-null, 0 included.
            if (id_centro != null) bodyMap["id_centro"] = id_centro
            if (id_mesa != null) bodyMap["id_mesa"] = id_mesa
            if (!observaciones.isNullOrBlank()) bodyMap["observaciones"] = observaciones.trim()

            val response = RetrofitInstance.api.registroAsignacionInteligente(body = bodyMap)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                // Here the raw error body is passed through as is, without
                // extractFriendlyErrorMessage.
                val errorMsg = response.errorBody()?.string() ?: "Error en registro y asignación inteligente"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Named companion object, so the helper can be called as
     * MesaRepository.extractFriendlyErrorMessage without an instance.
     */
    companion object Helpers {
        /**
         * Extrae un mensaje legible desde una respuesta de error con formato JSON tipo:
         * {"detail":{"mensaje":"...", "alerta":"...", ...}}
         * Fallback: intenta leer campos comunes si no pudo parsear; si no hay raw, retorna fallback.
         */
        fun extractFriendlyErrorMessage(raw: String?, fallback: String): String {
            // The input is trimmed first. Null, empty or whitespace-only input returns the
            // fallback. Otherwise three strategies are tried in order, and the last one returns
            // the raw text cut to its first 500 characters.
            val s = raw?.trim()
            if (s.isNullOrBlank()) return fallback
            // Intento 1: JSONObject con clave detail -> mensaje
            try {
                // The constructor throws for text that is not a JSON object (an HTML page, or a
                // JSON array); the catch below sends such input on to the manual parsing step.
                val json = JSONObject(s)
                if (json.has("detail")) {
                    val detailAny = json.opt("detail")
                    when (detailAny) {
                        is JSONObject -> {
                            // A non-blank detail.mensaje wins over every other field.
                            val mensaje = detailAny.optString("mensaje").orEmpty()
                            if (mensaje.isNotBlank()) return mensaje

                            // Si no hay mensaje, intentar construir uno usando campos típicos
                            val alerta = detailAny.optString("alerta").orEmpty()
                            val detalles = detailAny.optJSONObject("detalles")
                            if (detalles != null) {
                                val mesa = detalles.optString("num_mesa").orEmpty()
                                val centro = detalles.optString("nombre_local").orEmpty()
                                val distrito = detalles.optString("distrito").orEmpty()
                                val personero = detalles.optString("personero_nombre").orEmpty().ifBlank { detalles.optString("dni").orEmpty() }
                                val tipo = detalles.optString("tipo_asignacion").orEmpty()

                                // Worked case: with detalles holding num_mesa "12", nombre_local
                                // "IE 1", distrito "D", tipo_asignacion "MESA" and no
                                // personero_nombre or dni, plus alerta "A", the joined result is
                                // "El personero ya está inscrito/a en la MESA N° 12 del centro de
                                // votación IE 1 del distrito D (A)."
                                val fraseBase = if (personero.isNotBlank()) "$personero ya está inscrito/a" else "El personero ya está inscrito/a"
                                val quien = when (tipo) {
                                    "MESA" -> if (mesa.isNotBlank()) "en la MESA N° $mesa" else null
                                    "CENTRO" -> if (centro.isNotBlank()) "en el CENTRO $centro" else null
                                    else -> null
                                }
                                val partes = mutableListOf(fraseBase)
                                quien?.let { partes.add(it) }
                                if (centro.isNotBlank()) partes.add("del centro de votación $centro")
                                if (distrito.isNotBlank()) partes.add("del distrito $distrito")
                                if (alerta.isNotBlank()) partes.add("($alerta)")
                                return partes.joinToString(" ") + "."
                            }
                            // Último recurso: muestra el objeto detail como string compacto
                            return detailAny.toString()
                        }
                        null -> { /* no-op */ }
                        else -> {
                            // A detail that is a plain value, such as {"detail":"No autorizado"},
                            // returns that text directly.
                            val txt = detailAny.toString().trim()
                            if (txt.isNotBlank()) return txt
                        }
                    }
                }
                // También soportar errores simples con clave mensaje en la raíz
                if (json.has("mensaje")) {
                    // A root-level mensaje is checked only when detail is absent or gave no usable
                    // text.
                    val m = json.optString("mensaje")
                    if (!m.isNullOrBlank()) return m
                }
            } catch (_: Exception) {
                // no-op: no era JSON válido, caemos a parsing manual
            }

            // Intento 2: parsing manual por si viene como string JSON sin asegurar estructura
            try {
                // Manual parsing for text that failed to parse as JSON but still names detail and
                // mensaje. It takes the characters between the first two double quotes after the
                // colon that follows "mensaje"; escaped quotes are not handled.
                if (s.contains("detail") && s.contains("mensaje")) {
                    val idx = s.indexOf("\"mensaje\"")
                    if (idx >= 0) {
                        val start = s.indexOf(':', idx) + 1
                        val q1 = s.indexOf('"', start)
                        val q2 = s.indexOf('"', q1 + 1)
                        // Worked case: for the truncated text {"detail":{"mensaje": "Mesa
                        // ocupada", the colon after the key sets start, q1 and q2 enclose Mesa
                        // ocupada, and that text is returned.
                        if (q1 in (start - 1)..q2) {
                            val msg = s.substring(q1 + 1, q2).trim()
                            if (msg.isNotBlank()) return msg
                        }
                    }
                }
            } catch (_: Exception) { /* no-op */ }

            // Intento 3: si el texto es muy largo, truncarlo
            return if (s.length > 500) s.take(500) else s
        }
    }
}
