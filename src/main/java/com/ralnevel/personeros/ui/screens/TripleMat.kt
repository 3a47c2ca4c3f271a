package com.ralnevel.personeros.ui.screens

/** Tupla genérica A/B/C. */
internal data class TripleMat<A, B, C>(val first: A, val second: B, val third: C)
