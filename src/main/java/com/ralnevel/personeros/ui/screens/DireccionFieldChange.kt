/*
 * Returns a callback that stores each edited text into direccionState.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal fun DireccionFieldChange(direccionState: MutableState<String>): (String) -> Unit =
    { direccionState.value = it }
