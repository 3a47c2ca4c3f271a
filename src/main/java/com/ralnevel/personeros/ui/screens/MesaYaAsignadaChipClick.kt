/*
 * A shared no-argument click callback whose invoke runs no code.
 */
package com.ralnevel.personeros.ui.screens

internal object MesaYaAsignadaChipClick : Function0<Unit> {
    override fun invoke() {
    }
}
