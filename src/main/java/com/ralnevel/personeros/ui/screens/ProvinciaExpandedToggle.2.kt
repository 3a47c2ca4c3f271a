package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

private class ProvinciaExpandedToggle(
    private val provinciaExpanded: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * The passed Boolean is ignored. Each call flips the current value, so two calls restore it.
     */
    override fun invoke(it: Boolean) {
        provinciaExpanded.value = !provinciaExpanded.value
    }
}
