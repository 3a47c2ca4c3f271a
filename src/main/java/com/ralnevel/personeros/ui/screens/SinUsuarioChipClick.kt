/*
 * Singleton zero-argument callback that does nothing, usable wherever a chip click handler is
 * required.
 */
package com.ralnevel.personeros.ui.screens

internal object SinUsuarioChipClick : () -> Unit {
    override fun invoke() = Unit
}
