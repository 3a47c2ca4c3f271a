package com.ralnevel.personeros.ui.screens

/**
 * A shared no-op callback; calling it changes nothing.
 */
private object EmptyLambdaB : Function0<Unit> {
    override fun invoke() {
    }
}
