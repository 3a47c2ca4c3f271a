/*
 * Flips the provincia dropdown's open flag held in a Boolean state and offers read and write
 * helpers for it.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

internal class ProvinciaExpandedToggle(
    private val provExpDelegate: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * The incoming Boolean is ignored, so the new value is always the negation of the current one.
     */
    override fun invoke(it: Boolean) {
        setProvinciaExpanded(provExpDelegate, !readProvinciaExpanded(provExpDelegate))
    }
}

/** Current open flag of the menu; TrailingIconContent reads it too. */
internal fun readProvinciaExpanded(provExpDelegate: MutableState<Boolean>): Boolean = provExpDelegate.value

internal fun setProvinciaExpanded(provExpDelegate: MutableState<Boolean>, value: Boolean) {
    provExpDelegate.value = value
}
