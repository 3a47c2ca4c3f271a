/*
 * Holds session tokens plus the signed-in user's id, role and assigned areas, and builds an
 * Authorization header value from them.
 */
package com.ralnevel.personeros.data.models

data class TokenData(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val tokenType: String = "Bearer",
    val expiresIn: Int? = null,
    val usuarioId: Int? = null,
    val username: String? = null,
    val rol: String? = null,
    val provinciaAsignada: String? = null,
    val distritoAsignado: String? = null,
    val distritosAsignados: List<String>? = null,
    val isLoggedIn: Boolean = false
) {
    fun getAuthorizationHeader(): String? {
        // Returns null without an access token; otherwise joins type and token with one space,
        // e.g. "Bearer abc".
        return accessToken?.let { "$tokenType $it" }
    }
}
