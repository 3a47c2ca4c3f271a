package com.ralnevel.personeros.ui.viewmodels

import com.ralnevel.personeros.data.models.ReniecResponse

// ═══════════════════════════════════════════════════════════════
// CENTRO DE VOTACIÓN — funciones helper
// ═══════════════════════════════════════════════════════════════

fun FlujoAsignacionPM?.esDniPmOnpe(): Boolean = this == FlujoAsignacionPM.DNI_PM_ONPE

fun FlujoAsignacionPM?.esMesaManual(): Boolean = this == FlujoAsignacionPM.MESA_MANUAL_RENIEC

fun ReniecResponse?.tieneCargoMesaOnpeDiferente(): Boolean {
    // A null receiver, a null cargo or blank text returns false.
    val cargo = this?.cargo_en_mesa?.trim()?.uppercase() ?: return false
    if (cargo.isBlank()) return false
    // Texto que NO cuenta como cargo diferente (es literal explícito de "no miembro")
    val noMiembro = listOf(
        "NO ERES MIEMBRO DE MESA", "NO ERES MIEMBRO", "NO MIEMBRO",
        "NO_TIENE_CARGO", "NINGUNO"
    )
    // Checked before the valid list because "NO ERES MIEMBRO" contains "MIEMBRO" and would
    // otherwise count as a cargo.
    if (noMiembro.any { cargo.contains(it, ignoreCase = true) }) return false
    // Cargos válidos
    val cargosValidos = listOf(
        "ERES PRESIDENTE", "ERES SECRETARIO", "ERES VOCAL", "ERES SUPLENTE",
        "PRESIDENTE", "SECRETARIO", "VOCAL", "SUPLENTE", "MIEMBRO"
    )
    // Unrecognised text also returns true unless it contains "NO ERES" or "NO_ERES"; for example,
    // "COORDINADOR" yields true.
    return cargosValidos.any { cargo.contains(it, ignoreCase = true) } ||
            (!cargo.contains("NO ERES") && !cargo.contains("NO_ERES"))
}
