package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class ProvinciaExpandedToggle(
    private val provExpDelegate: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * Ignores the requested value and flips the current stored state instead.
     */
    override fun invoke(it: Boolean) {
        setProvinciaExpanded(provExpDelegate, !readProvinciaExpanded(provExpDelegate))
    }
}
