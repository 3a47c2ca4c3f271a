@file:JvmName("ActaSettingsKt")

package com.ralnevel.personeros.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate gives one shared instance per process; opening a second DataStore on
 * "actas_settings" is an error.
 */
internal val Context.actasDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "actas_settings",
)
