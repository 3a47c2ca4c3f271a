/*
 * Singleton no-op callback: invoking it does nothing, for slots needing a lambda.
 */
package com.ralnevel.personeros.ui.screens

internal object EmptyClick : () -> Unit {
    override fun invoke() {}
}
