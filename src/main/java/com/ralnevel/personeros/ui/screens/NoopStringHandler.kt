package com.ralnevel.personeros.ui.screens

/**
 * Manejador de texto que no hace nada con el valor recibido.
 */
internal val noopStringHandler: (String) -> Unit = {}
