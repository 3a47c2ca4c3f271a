package com.ralnevel.personeros.ui.viewmodels

import com.ralnevel.personeros.data.models.SolicitudPersonero

// ── Estado ────────────────────────────────────────────────────────────────────
data class SolicitudesUiState(
    val solicitudes: List<SolicitudPersonero> = emptyList(),
    val filteredSolicitudes: List<SolicitudPersonero> = emptyList(),
    val isLoading: Boolean  = false,
    val errorMessage: String? = null,
    val searchQuery: String = "",
    val selectedEstadoFilter: String? = null,     // null = todos
    val selectedProvincia: String? = null,
    val selectedDistrito: String?  = null,
    val isProcessing: Int? = null,                // idSolicitud en proceso
    val procesarError: String? = null,
    val procesarSuccess: Boolean = false,
    val rolUsuario: String? = null
)
