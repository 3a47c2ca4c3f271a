/*
 * Holds a set of count totals for people, users, centres, tables, assignments and pending requests
 * as a plain value holder.
 */
package com.ralnevel.personeros.data.models

/**
 * Every count defaults to 0 when omitted but is typed Int?, so readers still have to handle null.
 */
data class TotalesStats(
    val personas: Int? = 0,
    val usuarios: Int? = 0,
    val centros: Int? = 0,
    val mesas: Int? = 0,
    val personeros_asignados: Int? = 0,
    val solicitudes_pendientes: Int? = 0,
    val personeros_centro_asignados: Int? = 0,
    val personeros_mesa_asignados: Int? = 0,
    val personas_registradas: Int? = 0,
    val usuarios_sistema: Int? = 0,
    val centros_registrados: Int? = 0,
    val mesas_registradas: Int? = 0
)
