/*
 * Keeps login session data (tokens, user identity, role and assigned areas) in a Preferences
 * DataStore and exposes it as a Flow of TokenData. Reads go through tokenData, which rebuilds a
 * TokenData from stored keys on every change. Writes go through saveTokenData, which flattens the
 * district list to one CSV string via toCsv; parseCsv reverses that on read. clearTokens wipes the
 * whole store.
 */
package com.ralnevel.personeros.data.models

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ralnevel.personeros.utils.Constants
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Every TokenDataStore instance reads and writes this same file, named by Constants.PREF_NAME.
 */
private val Context.dataStore by preferencesDataStore(name = Constants.PREF_NAME)

class TokenDataStore(private val context: Context) {

    private object PreferencesKeys {
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        val TOKEN_TYPE = stringPreferencesKey("token_type")
        val EXPIRES_IN = intPreferencesKey("expires_in")
        val USUARIO_ID = intPreferencesKey("usuario_id")
        val USERNAME = stringPreferencesKey("username")
        val ROL = stringPreferencesKey("rol")
        val PROVINCIA_ASIGNADA = stringPreferencesKey("provincia_asignada")
        val DISTRITO_ASIGNADO = stringPreferencesKey("distrito_asignado")
        val DISTRITOS_ASIGNADOS_CSV = stringPreferencesKey("distritos_asignados_csv")
        val IS_LOGGED_IN = booleanPreferencesKey("is_logged_in")
    }

    // Absent keys become null, except tokenType, which falls back to "Bearer", and isLoggedIn,
    // which falls back to false.
    val tokenData: Flow<TokenData> = context.dataStore.data.map { prefs ->
        TokenData(
            accessToken = prefs[PreferencesKeys.ACCESS_TOKEN],
            refreshToken = prefs[PreferencesKeys.REFRESH_TOKEN],
            tokenType = prefs[PreferencesKeys.TOKEN_TYPE] ?: "Bearer",
            expiresIn = prefs[PreferencesKeys.EXPIRES_IN],
            usuarioId = prefs[PreferencesKeys.USUARIO_ID],
            username = prefs[PreferencesKeys.USERNAME],
            rol = prefs[PreferencesKeys.ROL],
            provinciaAsignada = prefs[PreferencesKeys.PROVINCIA_ASIGNADA],
            distritoAsignado = prefs[PreferencesKeys.DISTRITO_ASIGNADO],
            distritosAsignados = parseCsv(prefs[PreferencesKeys.DISTRITOS_ASIGNADOS_CSV]),
            isLoggedIn = prefs[PreferencesKeys.IS_LOGGED_IN] ?: false
        )
    }

    // Returns null rather than an empty list; for example " a, ,b " gives [a, b] and "," gives
    // null.
    private fun parseCsv(csv: String?): List<String>? {
        if (csv.isNullOrBlank()) return null
        val items = csv.split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
        return if (items.isNotEmpty()) items else null
    }

    private fun toCsv(values: List<String>?): String? {
        // Commas inside an item become spaces so parseCsv cannot split it; for example "x,y" is
        // stored as "x y".
        val cleaned = values
            ?.map { it.trim().replace(",", " ") }
            ?.filter { it.isNotBlank() }
            ?: emptyList()
        return if (cleaned.isNotEmpty()) cleaned.joinToString(",") else null
    }

    suspend fun saveTokenData(data: TokenData) {
        // A null field skips its key, so the value saved earlier stays; call clearTokens first to
        // drop old values.
        context.dataStore.edit { prefs ->
            data.accessToken?.let { prefs[PreferencesKeys.ACCESS_TOKEN] = it }
            data.refreshToken?.let { prefs[PreferencesKeys.REFRESH_TOKEN] = it }
            // tokenType and isLoggedIn are written on every save because they are non-null.
            prefs[PreferencesKeys.TOKEN_TYPE] = data.tokenType
            data.expiresIn?.let { prefs[PreferencesKeys.EXPIRES_IN] = it }
            data.usuarioId?.let { prefs[PreferencesKeys.USUARIO_ID] = it }
            data.username?.let { prefs[PreferencesKeys.USERNAME] = it }
            data.rol?.let { prefs[PreferencesKeys.ROL] = it }
            data.provinciaAsignada?.let { prefs[PreferencesKeys.PROVINCIA_ASIGNADA] = it }
            data.distritoAsignado?.let { prefs[PreferencesKeys.DISTRITO_ASIGNADO] = it }
            toCsv(data.distritosAsignados)?.let { prefs[PreferencesKeys.DISTRITOS_ASIGNADOS_CSV] = it }
            prefs[PreferencesKeys.IS_LOGGED_IN] = data.isLoggedIn
        }
    }

    // Removes every key in the file, not only the tokens, so any other data kept in this store
    // goes too.
    suspend fun clearTokens() {
        context.dataStore.edit { prefs ->
            prefs.clear()
        }
    }
}
