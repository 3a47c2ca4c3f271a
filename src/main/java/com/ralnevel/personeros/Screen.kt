package com.ralnevel.personeros

/**
 * Route strings must stay distinct, since several screens share a label such as "Inicio". Only
 * Login has no label.
 */
sealed class Screen(val route: String, val label: String? = null) {
    object Login : Screen("login")

    object SuperAdmin : Screen("super_admin", "Inicio")
    object AdminDashboard : Screen("admin_dashboard", "Inicio")
    object PersoneroCentro : Screen("personero_centro", "Asignaciones")

    // Otros módulos base
    object Perfil : Screen("perfil", "Perfil")
    object Solicitudes : Screen("solicitudes", "Solicitudes")
    object ManualPersonero : Screen("manual_personero", "Manual Personero")

    // Inicios por jurisdicción
    object InicioPersoneroCentro : Screen("pc_inicio", "Inicio")
    object InicioPersoneroMesa : Screen("pm_inicio", "Inicio")

    // --- Módulo de mesa (Actas) ---
    // Ruta parametrizada con id del centro
    object ActasInicio : Screen("actas_inicio/{centroId}", "Actas") {
        /**
         * Fills the {centroId} placeholder, e.g. routeFor(12) gives "actas_inicio/12".
         */
        fun routeFor(centroId: Int) = "actas_inicio/$centroId"
    }
    // Sin parámetro
    object ActasInicioJurisdiccional : Screen("actas_inicio_jurisdiccional", "Actas")

    // Subpantallas de actas
    object ActasEscanearCodigo : Screen("actas_escanear/{centroId}", "Escanear") {
        /**
         * Fills {centroId}, e.g. routeFor(5) gives "actas_escanear/5".
         */
        fun routeFor(centroId: Int) = "actas_escanear/$centroId"
    }
    object ActasBandeja : Screen("actas_bandeja", "Bandeja")

    // Ruta parametrizada con id de la mesa
    object ActasMesaDetalle : Screen("actas_mesa/{idMesa}", "Detalle Mesa") {
        /**
         * Fills {idMesa}, e.g. routeFor(7) gives "actas_mesa/7".
         */
        fun routeFor(idMesa: Int) = "actas_mesa/$idMesa"
    }
}
