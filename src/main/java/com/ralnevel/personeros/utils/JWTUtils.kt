package com.ralnevel.personeros.utils

import android.util.Base64
import org.json.JSONObject

/**
 * Utilidad para decodificar y analizar tokens JWT (sin verificar la firma).
 * Ideal para leer claims como exp, iat, sub, user_id, etc.
 */
object JWTUtils {

    /**
     * Decodifica el payload del JWT y devuelve el JSON completo.
     */
    fun decode(token: String): JSONObject? {
        // The signature is never checked. Any parse or decode failure gives null.
        return try {
            val parts = token.split(".")
            // Only the payload segment is read, so a two-part token is still accepted.
            if (parts.size < 2) return null

            val decodedBytes = Base64.decode(parts[1], Base64.URL_SAFE)
            val decodedString = String(decodedBytes, Charsets.UTF_8)
            JSONObject(decodedString)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Obtiene un claim específico del token.
     */
    fun getClaim(token: String, claim: String): Any? {
        return try {
            val json = decode(token) ?: return null
            json.opt(claim)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Métodos para obtención de claims
     */
    fun getSubject(token: String): String? = getClaim(token, "sub") as? String
    fun getIssuer(token: String): String? = getClaim(token, "iss") as? String
    fun getAudience(token: String): Any? = getClaim(token, "aud")
    fun getExpiration(token: String): Long? = (getClaim(token, "exp") as? Number)?.toLong()
    fun getIssuedAt(token: String): Long? = (getClaim(token, "iat") as? Number)?.toLong()

    /**
     * Indica si el token ha expirado.
     */
    fun isExpired(token: String): Boolean {
        // A missing or non-numeric exp counts as expired.
        val exp = getExpiration(token) ?: return true
        // exp is in epoch seconds, so milliseconds are divided down. The token counts as expired
        // from the exact second exp.
        val now = System.currentTimeMillis() / 1000
        return now >= exp
    }

    /**
     * Devuelve el ID del usuario si el claim existe
     */
    fun getUserId(token: String): Int? {
        // user_id wins over id. A non-numeric user_id falls through to id. toInt truncates
        // fractions.
        return (getClaim(token, "user_id") as? Number)?.toInt()
            ?: (getClaim(token, "id") as? Number)?.toInt()
    }

    /**
     * Obtiene el rol o privilegios del usuario (si existen)
     */
    fun getRole(token: String): String? {
        // "rol" is tried before "role". A non-string value falls through to the next key.
        return getClaim(token, "rol") as? String
            ?: getClaim(token, "role") as? String
    }

    /**
     * Obtiene el nombre del usuario
     */
    fun getUsername(token: String): String? {
        return getClaim(token, "username") as? String
            ?: getClaim(token, "user") as? String
    }

    /**
     * Tiempo restante del token en milisegundos
     */
    fun getRemainingTimeMillis(token: String): Long {
        val exp = getExpiration(token) ?: return 0L
        val now = System.currentTimeMillis() / 1000
        // Negative once expired. For example, exp 100 s ago gives -100000.
        return (exp - now) * 1000
    }

    /**
     * Valida el token (estructura y vigencia)
     */
    fun isValid(token: String?): Boolean {
        if (token.isNullOrBlank()) return false
        return try {
            // An undecodable token has no exp, so isExpired already returns true.
            !isExpired(token) && decode(token) != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Muestra el JSON completo legible
     */
    fun prettyPrint(token: String): String {
        return try {
            decode(token)?.toString(2) ?: "Token inválido"
        } catch (e: Exception) {
            "Error al decodificar: ${e.message}"
        }
    }
}
