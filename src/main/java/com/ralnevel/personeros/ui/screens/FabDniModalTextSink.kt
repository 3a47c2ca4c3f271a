/*
 * A (String) -> Unit callback that discards every string passed to it.
 */
package com.ralnevel.personeros.ui.screens

internal val FabDniModalTextSink: (String) -> Unit = {}
