package com.ralnevel.personeros.ui.screens

/** Ítem de irregularidad: caso, acción y plazo. */
internal data class Irregularidad(val caso: String, val que_hacer: String, val plazo: String)
