/*
 * Wraps the remote API for personero requests (solicitudes) and turns each HTTP response into a
 * Kotlin Result, so callers branch on success or failure instead of catching exceptions. The class
 * keeps no state; every method calls RetrofitInstance.api directly and returns any caught
 * Exception as a failure. Listing fetches a whole list chosen by role and narrows it on the
 * device, while creation builds a map payload from the nested persona.
 */
package com.ralnevel.personeros.data.repository

import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.SolicitudPersonero

class SolicitudRepository {

    /**
     * Each filter is skipped when null or blank, and the active ones combine with AND. For
     * example, estado "pendiente" with search "123" keeps only items whose estado equals it
     * ignoring case and whose persona name or DNI contains "123".
     */
    suspend fun getSolicitudes(
        estado: String? = null,
        provincia: String? = null,
        distrito: String? = null,
        search: String? = null,
        rolUsuario: String? = null
    ): Result<List<SolicitudPersonero>> {
        return try {
            // Only the role PERSONERO_CENTRO, in any letter case, uses the centre endpoint; a null
            // or any other role gets the pending list.
            val response = if (rolUsuario?.equals("PERSONERO_CENTRO", ignoreCase = true) == true) {
                RetrofitInstance.api.getPersoneroCentroSolicitudes()
            } else {
                RetrofitInstance.api.getSolicitudesPendientes()
            }

            if (response.isSuccessful && response.body() != null) {
                var lista = response.body()!!
                
                // Apply filters locally
                estado?.takeIf { it.isNotBlank() }?.let { f ->
                    lista = lista.filter { it.estado.equals(f, ignoreCase = true) }
                }
                // Items without a persona or with a null provincia are dropped whenever this
                // filter is active; the distrito filter below behaves the same way.
                provincia?.takeIf { it.isNotBlank() }?.let { f ->
                    lista = lista.filter { it.persona?.provincia?.equals(f, ignoreCase = true) == true }
                }
                distrito?.takeIf { it.isNotBlank() }?.let { f ->
                    lista = lista.filter { it.persona?.distrito?.equals(f, ignoreCase = true) == true }
                }
                search?.takeIf { it.isNotBlank() }?.let { f ->
                    lista = lista.filter { 
                        it.persona?.nombreCompleto?.contains(f, ignoreCase = true) == true ||
                        it.persona?.dni?.contains(f, ignoreCase = true) == true
                    }
                }
                
                Result.success(lista)
            } else {
                // Reading the body is guarded so that a failed read does not replace the HTTP
                // error with a different exception.
                val errorBody = try { response.errorBody()?.string() } catch (e: Exception) { null }
                // A known status code wins over the server's body: a 401 with a body still shows
                // the session message, while a 500 shows the body, or the generic text when there
                // is none.
                val friendlyMessage = when (response.code()) {
                    401 -> "Sesión expirada. Por favor vuelve a iniciar sesión."
                    403 -> "No tienes permisos para ver las solicitudes."
                    404 -> "No se encontró el servicio de solicitudes."
                    else -> null
                }
                Result.failure(Exception(friendlyMessage ?: errorBody ?: "Error al cargar solicitudes"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * A 2xx reply without a body still counts as a failure; its errorBody is then null, so the
     * message is just "Error".
     */
    suspend fun getSolicitudById(id: Int): Result<SolicitudPersonero> {
        return try {
            val response = RetrofitInstance.api.getSolicitudPersoneroById(id)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Error"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createSolicitud(solicitud: SolicitudPersonero): Result<SolicitudPersonero> {
        return try {
            // A missing persona does not fail here; the required keys are then sent as empty
            // strings.
            val persona = solicitud.persona
            
            // Campos obligatorios del registro público
            val payload = mutableMapOf<String, Any>(
                "dni" to (persona?.dni ?: ""),
                "nombre" to (persona?.nombre ?: ""),
                "apellidos" to (persona?.apellidos ?: ""),
                "telefono1" to (persona?.telefono1 ?: ""),
                "provincia" to (persona?.provincia ?: ""),
                "distrito" to (persona?.distrito ?: ""),
                "tipo_personero_solicitado" to solicitud.tipo_personero_solicitado,
                "fecha_registro" to solicitud.fecha_registro
            )
            // Campos opcionales solo si tienen valor
            persona?.telefono2?.let { if (it.isNotBlank()) payload["telefono2"] = it }
            // Optional keys are added only when non-blank, so empty or whitespace values are left
            // out of the payload.
            persona?.direccion?.let { if (it.isNotBlank()) payload["direccion"] = it }
            persona?.correo?.let { if (it.isNotBlank()) payload["correo"] = it }
            solicitud.getExperiencia()?.let { if (it.isNotBlank()) payload["experiencia"] = it }
            solicitud.getDisponibilidad()?.let { if (it.isNotBlank()) payload["disponibilidad"] = it }

            val response = RetrofitInstance.api.createSolicitudPublica(payload)

            if (response.isSuccessful && response.body() != null) {
                // The response body is only checked for presence, and success returns the caller's
                // own object, so no field the server fills in appears in it.
                Result.success(solicitud) // Devuelve la solicitud enviada
            } else {
                val errorBody = response.errorBody()?.string() ?: "Error al crear solicitud"
                Result.failure(Exception(errorBody))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateSolicitud(id: Int, solicitud: SolicitudPersonero): Result<SolicitudPersonero> {
        return try {
            val response = RetrofitInstance.api.updateSolicitudPersonero(id, solicitud)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Error"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun actualizarEstado(id: Int, nuevoEstado: String, comentarios: String? = null): Result<SolicitudPersonero> {
        return try {
            val payload = mutableMapOf<String, Any>("estado" to nuevoEstado)
            // A null comentarios leaves the key out, but an empty string is still sent.
            if (comentarios != null) {
                payload["comentarios"] = comentarios
            }

            val response = RetrofitInstance.api.actualizarEstadoSolicitud(id, payload)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                val rawError = response.errorBody()?.string() ?: ""
                // The raw body, or an empty string when there is none, goes to the helper with a
                // fallback text, and the helper's result becomes the failure message.
                val userMessage = MesaRepository.Helpers.extractFriendlyErrorMessage(rawError, "Error al actualizar estado")
                Result.failure(Exception(userMessage))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteSolicitud(id: Int): Result<Boolean> {
        return try {
            val response = RetrofitInstance.api.deleteSolicitudPersonero(id)
            // Unlike the other calls, success here needs no body, so an empty 2xx reply still
            // yields true.
            if (response.isSuccessful) {
                Result.success(true)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Error"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
