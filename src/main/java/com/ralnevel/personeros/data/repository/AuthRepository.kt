/*
 * Wraps the login, logout and current-user calls of the shared Retrofit client and keeps the
 * session in a TokenDataStore. login sends trimmed credentials and accepts a token under either of
 * two field names. On success it sets that token on RetrofitInstance and then saves a TokenData
 * built from whichever user object the response carries. logout and clearAllData both unset the
 * client token and clear the store, while restoreSession only sets the token on the client. The
 * network methods catch exceptions and return a Result.
 */
package com.ralnevel.personeros.data.repository

import android.content.Context
import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.LoginResponse
import com.ralnevel.personeros.data.models.TokenData
import com.ralnevel.personeros.data.models.TokenDataStore
import com.ralnevel.personeros.data.models.Usuario
import kotlinx.coroutines.flow.Flow

class AuthRepository(private val context: Context) {
    /**
     * Built from the constructor's context; the public tokenData flow below reads from this same
     * store.
     */
    private val tokenDataStore = TokenDataStore(context)

    suspend fun login(username: String, password: String): Result<LoginResponse> {
        return try {
            val response = RetrofitInstance.api.login(username.trim(), password)
            if (response.isSuccessful && response.body() != null) {
                val loginResponse = response.body()!!
                // Manejar ambos formatos: accessToken y access_token
                val accessToken = loginResponse.accessToken ?: loginResponse.access_token
                // A response without the success flag still counts as a login when a token came
                // back. Because isSuccessful is already true in this branch, any non-null token is
                // enough.
                val success = loginResponse.success || (accessToken != null && response.isSuccessful)

                if (success && accessToken != null) {
                    RetrofitInstance.setAuthToken(accessToken)
                    // Procesar datos del usuario desde ambos formatos posibles
                    val usuario = loginResponse.usuario
                    val user = loginResponse.user

                    // Obtener distritos asignados de ambos formatos
                    val distritosAsignados: List<Any> = usuario?.distritos_asignados
                        ?: user?.distritos_asignados
                        ?: emptyList()

                    // Provincia/distrito del primer asignado; si faltan, se toman de los datos del usuario
                    val primeraAsignacion = distritosAsignados.firstOrNull()
                    // An entry may be a map or a typed object. For a map, the lowercase key is
                    // tried first, then the uppercase one ("PROVINCIA"). For any other object,
                    // getProvincia is called by reflection, and a missing method or a non-String
                    // result gives null.
                    val provinciaPrimeraAsignacion = when (primeraAsignacion) {
                        is Map<*, *> -> (primeraAsignacion["provincia"] as? String) ?: (primeraAsignacion["provincia".uppercase()] as? String)
                        null -> null
                        else -> runCatching {
                            val m = primeraAsignacion.javaClass.getMethod("getProvincia")
                            m.invoke(primeraAsignacion) as? String
                        }.getOrNull()
                    }
                    // Same lookup as the province above, using the "distrito" key or getDistrito.
                    val distritoPrimeraAsignacion = when (primeraAsignacion) {
                        is Map<*, *> -> (primeraAsignacion["distrito"] as? String) ?: (primeraAsignacion["distrito".uppercase()] as? String)
                        null -> null
                        else -> runCatching {
                            val m = primeraAsignacion.javaClass.getMethod("getDistrito")
                            m.invoke(primeraAsignacion) as? String
                        }.getOrNull()
                    }

                    // Extraer solo los nombres de los distritos asignados
                    val distritosNombres = distritosAsignados
                        .takeIf { it.isNotEmpty() }
                        ?.mapNotNull { d ->
                            when (d) {
                                is Map<*, *> -> (d["distrito"] as? String) ?: (d["distrito".uppercase()] as? String)
                                else -> runCatching {
                                    val m = d.javaClass.getMethod("getDistrito")
                                    m.invoke(d) as? String
                                }.getOrNull()
                            }
                        }
                        ?.takeIf { it.isNotEmpty() }

                    // Each field prefers usuario over user. Province and district try the first
                    // assignment first, then usuario's assigned and plain fields, then user's.
                    // tokenType falls back to "Bearer". distritosAsignados is null, not empty,
                    // when the list was empty or no names could be read; for example, a single map
                    // with a null distrito gives null.
                    val tokenData = TokenData(
                        accessToken = accessToken,
                        refreshToken = loginResponse.refreshToken,
                        tokenType = loginResponse.tokenType ?: loginResponse.token_type ?: "Bearer",
                        expiresIn = loginResponse.expiresIn,
                        usuarioId = usuario?.idusuario ?: user?.idusuario,
                        username = (usuario?.usuario ?: user?.usuario),
                        rol = (usuario?.rol ?: user?.rol),
                        provinciaAsignada = provinciaPrimeraAsignacion ?: usuario?.provinciaAsignada ?: usuario?.provincia ?: user?.provincia,
                        distritoAsignado = distritoPrimeraAsignacion ?: usuario?.distritoAsignado ?: usuario?.distrito ?: user?.distrito,
                        distritosAsignados = distritosNombres,
                        isLoggedIn = true
                    )
                    tokenDataStore.saveTokenData(tokenData)
                }
                // Also reached when success is false or no token was found. The caller then gets
                // success with the raw response, and nothing is set on the client or stored.
                Result.success(loginResponse)
            } else {
                // The error body text becomes the exception message; with no error body, the
                // message is "Error desconocido".
                val errorMsg = response.errorBody()?.string() ?: "Error desconocido"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun logout(): Result<Boolean> {
        return try {
            // runCatching swallows any failure of the server logout, so the local token and store
            // are cleared regardless.
            runCatching { RetrofitInstance.api.logout() }
            RetrofitInstance.setAuthToken(null)
            tokenDataStore.clearTokens()
            Result.success(true)
        } catch (e: Exception) {
            // Aun así limpiar datos locales
            tokenDataStore.clearTokens()
            RetrofitInstance.setAuthToken(null)
            Result.failure(e)
        }
    }

    suspend fun getCurrentUser(): Result<Usuario> {
        return try {
            val response = RetrofitInstance.api.getCurrentUser()
            // Success needs both a 2xx status and a non-null body; otherwise the error body text
            // or the fixed message is wrapped in a failure.
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                val errorMsg = response.errorBody()?.string() ?: "Error al obtener usuario"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Exposes the store's flow as is, so collectors see the data that login saves.
     */
    val tokenData: Flow<TokenData> = tokenDataStore.tokenData

    suspend fun restoreSession(token: String) {
        // Only sets the client token; nothing is written to the store, so tokenData is unchanged.
        RetrofitInstance.setAuthToken(token)
    }

    suspend fun clearAllData() {
        // Same local cleanup as logout, but without calling the server.
        RetrofitInstance.setAuthToken(null)
        tokenDataStore.clearTokens()
    }
}
