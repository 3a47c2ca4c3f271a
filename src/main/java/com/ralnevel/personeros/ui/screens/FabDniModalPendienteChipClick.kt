/*
 * Tap handler for the Pendiente chip; invoking it does nothing.
 */
package com.ralnevel.personeros.ui.screens

internal val FabDniModalPendienteChipClick: () -> Unit = {}
