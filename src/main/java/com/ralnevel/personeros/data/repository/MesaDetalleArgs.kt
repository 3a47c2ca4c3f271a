package com.ralnevel.personeros.data.repository

/** What the mesa detail screen needs to open a mesa. */
data class MesaDetalleArgs(
    val centroId: Int,
    val mesaNumero: String,
    val mesaNombre: String?,
    val centroNombre: String?
)
