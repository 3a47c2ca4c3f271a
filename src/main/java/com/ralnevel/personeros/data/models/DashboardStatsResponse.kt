package com.ralnevel.personeros.data.models

/**
 * DashboardStatsResponse - Estadísticas para el dashboard
 */
data class DashboardStatsResponse(
    val totales: TotalesStats? = null,
    val stats_centros: StatsCentros? = null,
    val stats_mesas: StatsMesas? = null,
    val cubrimiento: CubrimientoStats? = null,
    val por_rol: List<Map<String, Any>>? = null,
    val mesas_por_provincia: List<Map<String, Any>>? = null,
    val centros_por_distrito: List<Map<String, Any>>? = null,
    val solicitudes_estado: List<Map<String, Any>>? = null,
    val solicitudes_timeline: List<Map<String, Any>>? = null
)
