/*
 * Tap handler for the Escrutada chip; invoking it does nothing.
 */
package com.ralnevel.personeros.ui.screens

internal val FabDniModalEscrutadaChipClick: () -> Unit = {}
