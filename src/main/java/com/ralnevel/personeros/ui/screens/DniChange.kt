/*
 * Forwards each text change to setDniValue, which stores the new string unchanged in the given
 * state holder.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class DniChange(
    private val dniDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setDniValue(dniDelegate, it)
    }
}

internal fun setDniValue(dniDelegate: MutableState<String>, value: String) {
    dniDelegate.value = value
}
