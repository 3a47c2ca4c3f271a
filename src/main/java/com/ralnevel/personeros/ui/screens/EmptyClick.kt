package com.ralnevel.personeros.ui.screens

/**
 * No-op handler for places that require a click callback but need no action.
 */
private object EmptyClick : () -> Unit {
    override fun invoke() {}
}
