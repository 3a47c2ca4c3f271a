/*
 * Holds the screen state for super-admin user management as one immutable snapshot. It covers the
 * user list with its filtered copy, the user create or edit form, voting-center search, a RENIEC
 * lookup, district selection by jurisdiction and dashboard statistics, and most of these sections
 * carry their own loading and error fields.
 */
package com.ralnevel.personeros.ui.viewmodels

import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.DashboardStatsResponse
import com.ralnevel.personeros.data.models.JurisdiccionDistritosResponse
import com.ralnevel.personeros.data.models.ReniecResponse
import com.ralnevel.personeros.data.models.Usuario

/**
 * Every field has a default, so the empty constructor gives a blank idle state whose form already
 * holds a user with role "ADMINISTRADOR".
 */
data class SuperAdminUiState(
    val usuarios: List<Usuario> = emptyList(),
    val filteredUsuarios: List<Usuario> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val searchQuery: String = "",
    val selectedRolFilter: String? = null,

    // Formulario crear/editar usuario
    val showForm: Boolean = false,
    val isEditing: Boolean = false,
    val usuarioSeleccionado: Usuario? = null,
    val formData: Usuario = Usuario(rol = "ADMINISTRADOR"),
    val formError: String? = null,
    val formSuccess: Boolean = false,
    val isSaving: Boolean = false,
    val isDeleting: Int? = null,

    // Búsqueda de centro de votación
    val showBuscarCentro: Boolean = false,
    val centroSearchQuery: String = "",
    val centroSearchResults: List<CentroVotacion> = emptyList(),
    val centroSearchLoading: Boolean = false,
    val centroSearchError: String? = null,
    val centroSeleccionado: CentroVotacion? = null,

    // Consulta RENIEC
    val isConsultandoReniec: Boolean = false,
    val reniecResultado: ReniecResponse? = null,
    val reniecError: String? = null,

    // Jurisdicción / distritos
    val jurisdiccionData: JurisdiccionDistritosResponse? = null,
    val loadingJurisdiccion: Boolean = false,
    val errorJurisdiccion: String? = null,
    // Distritos seleccionados (clave: "DEPARTAMENTO|PROVINCIA|DISTRITO")
    val distritosSeleccionados: Set<String> = emptySet(),

    // Dashboard
    val dashboardStats: DashboardStatsResponse? = null,
    val dashboardLoading: Boolean = false,
    val dashboardError: String? = null
) {
    /**
     * Uppercases each part with Kotlin's locale-independent uppercase() and joins them with "|",
     * so ("Lima", "lima", "Miraflores") gives "LIMA|LIMA|MIRAFLORES", and keys built here match
     * whatever the letter case of the input.
     */
    fun distritoKey(departamento: String, provincia: String, distrito: String) =
        "${departamento.uppercase()}|${provincia.uppercase()}|${distrito.uppercase()}"
}
