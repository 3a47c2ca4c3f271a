/*
 * Singleton zero-argument callback that does nothing, for handlers that must be passed but need no
 * action.
 */
package com.ralnevel.personeros.ui.screens

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
