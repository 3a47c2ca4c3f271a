/*
 * Read-only state for an admin coverage dashboard, holding the assigned province and district,
 * coverage responses at general, province and district level, a breakdown list, and loading and
 * error flags.
 */
package com.ralnevel.personeros.ui.viewmodels

import com.ralnevel.personeros.data.models.CoberturaResponse
import com.ralnevel.personeros.data.models.DesgloseItem

/**
 * nivelActual defaults to the string GENERAL, while both selections start as null.
 */
data class AdminDashboardUiState(
    val provinciaAsignada: String? = null,
    val distritoAsignado: String? = null,
    val coberturaGeneral: CoberturaResponse? = null,
    val coberturaProvincia: CoberturaResponse? = null,
    val coberturaDistrito: CoberturaResponse? = null,
    val desgloseList: List<DesgloseItem> = emptyList(),
    val nivelActual: String = "GENERAL",
    val provinciaSeleccionada: String? = null,
    val distritoSeleccionado: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
