package com.ralnevel.personeros.ui.screens

/** No-op. */
internal object NoOpAction : () -> Unit {
    /**
     * Shared singleton for callbacks that must do nothing.
     */
    override fun invoke() {}
}
