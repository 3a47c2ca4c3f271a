package com.ralnevel.personeros.data.repository

import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.CentroVotacion
import retrofit2.Response

/**
 * Runs one API call and turns it into a Result: a body on success, otherwise the server's detail
 * message (read as MesaRepository reads it), or the fallback.
 */
internal suspend fun <T> apiResult(fallback: String, call: suspend () -> Response<T>): Result<T> {
    return try {
        val response = call()
        val body = response.body()
        if (response.isSuccessful && body != null) {
            Result.success(body)
        } else {
            val raw = try { response.errorBody()?.string() } catch (e: Exception) { null }
            Result.failure(Exception(MesaRepository.extractFriendlyErrorMessage(raw, "$fallback (HTTP ${response.code()})")))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

class CentroVotacionRepository {

    suspend fun getAdminCentros(provincia: String? = null, distrito: String? = null): Result<List<CentroVotacion>> =
        apiResult("Error al cargar centros") { RetrofitInstance.api.getAdminCentros(provincia, distrito) }

    suspend fun getCentrosVotacion(provincia: String? = null, distrito: String? = null, search: String? = null): Result<List<CentroVotacion>> =
        apiResult("Error al cargar centros") { RetrofitInstance.api.getCentrosVotacion(provincia, distrito, search) }

    suspend fun getCentroById(id: Int): Result<CentroVotacion> =
        apiResult("Centro no encontrado") { RetrofitInstance.api.getAdminCentroById(id) }

    suspend fun getCentroVotacionById(id: Int): Result<CentroVotacion> =
        apiResult("Centro no encontrado") { RetrofitInstance.api.getCentroVotacionById(id) }

    suspend fun buscarCentros(q: String, provincia: String? = null, distrito: String? = null): Result<List<CentroVotacion>> =
        apiResult("Error al buscar centros") { RetrofitInstance.api.buscarCentrosAdmin(q, provincia, distrito) }
}
