package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Alterna el estado expandido del selector de centro, ignorando el valor recibido.
 */
internal fun expandCentroToggle(expandCentro: MutableState<Boolean>): (Boolean) -> Unit = {
    expandCentro.value = !expandCentro.value
}
