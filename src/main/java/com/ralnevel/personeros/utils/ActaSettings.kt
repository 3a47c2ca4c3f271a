/*
 * Keeps two acta upload settings in one DataStore file: whether uploads need Wi-Fi, and when the
 * last sync was marked. The setters suspend until DataStore has written the change, and the
 * observe functions return Flows that emit the stored value again after each edit.
 */
package com.ralnevel.personeros.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate keeps one DataStore per process for this file name, since DataStore does
 * not allow two active instances on the same file.
 */
internal val Context.actasDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "actas_settings",
)

/**
 * Preferencias de usuario relacionadas al envío de actas, guardadas en DataStore.
 *
 * Por defecto las actas solo se suben por Wi-Fi.
 */
object ActaSettings {
    private val KEY_WIFI_ONLY = booleanPreferencesKey("actas_wifi_only")
    private val KEY_ULTIMA_SYNC = longPreferencesKey("actas_ultima_sync")

    // A missing key maps to true, so uploads stay Wi-Fi only until setWifiOnly stores false.
    fun observeWifiOnly(ctx: Context): Flow<Boolean> =
        ctx.actasDataStore.data.map { it[KEY_WIFI_ONLY] ?: true }

    suspend fun setWifiOnly(ctx: Context, valor: Boolean) {
        ctx.actasDataStore.edit { it[KEY_WIFI_ONLY] = valor }
    }

    /** Marca el momento del último sync. */
    suspend fun marcarSyncHecha(ctx: Context) {
        ctx.actasDataStore.edit { it[KEY_ULTIMA_SYNC] = System.currentTimeMillis() }
    }

    // Emits null until marcarSyncHecha has run once, and after that the wall-clock time in epoch
    // milliseconds.
    fun observeUltimaSync(ctx: Context): Flow<Long?> =
        ctx.actasDataStore.data.map { it[KEY_ULTIMA_SYNC] }
}
