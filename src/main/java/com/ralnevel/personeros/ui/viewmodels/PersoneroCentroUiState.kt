/*
 * Holds, as one immutable value, everything a screen about voting centers and their mesas shows:
 * the loaded and filtered center lists, per-center mesa data, search and location filters, and the
 * state of the assignment, unassignment, DNI lookup and registration dialogs. Being a data class,
 * it gets structural equality and copy(), so an update builds a new instance with only the changed
 * fields replaced. With every field at its default, the state stands for an idle screen: nothing
 * loaded, no dialog open and no error.
 */
package com.ralnevel.personeros.ui.viewmodels

import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.MiCentroStatsResponse
import com.ralnevel.personeros.data.models.Persona
import com.ralnevel.personeros.data.models.PersonaDNILookupResponse
import com.ralnevel.personeros.data.models.PersoneroDisponible
import com.ralnevel.personeros.data.models.ReniecResponse
import com.ralnevel.personeros.data.models.Usuario

/**
 * mesasPorCentro, errorMesasPorCentro and cargandoMesasPorCentro share an Int key, so one key can
 * be loading, loaded or failed independently of the others. isDesasignando and
 * isDesasignandoCentro are Int? rather than Boolean: null means no unassignment is running, and a
 * value says which one is. The wizard step asignarPasoActual starts at 1, not 0. The two
 * onpeSugirio* groups of nullable strings stay null until filled.
 */
data class PersoneroCentroUiState(
    val centros: List<CentroVotacion> = emptyList(),
    val filteredCentros: List<CentroVotacion> = emptyList(),
    val mesasPorCentro: Map<Int, List<Mesa>> = emptyMap(),
    val errorMesasPorCentro: Map<Int, String> = emptyMap(),
    val cargandoMesasPorCentro: Set<Int> = emptySet(),
    val personerosDisponibles: List<PersoneroDisponible> = emptyList(),
    val mesasDisponibles: List<Mesa> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val searchQuery: String = "",
    val provinciaFilter: String? = null,
    val distritoFilter: String? = null,
    val centroExpandido: Int? = null,
    val showAsignarModal: Boolean = false,
    val mesaParaAsignar: Mesa? = null,
    val centroParaAsignar: CentroVotacion? = null,
    val personeroSeleccionado: PersoneroDisponible? = null,
    val observacionesAsignacion: String = "",
    val isAsignando: Boolean = false,
    val asignarError: String? = null,
    val asignarSuccess: Boolean = false,
    val isDesasignando: Int? = null,
    val isDesasignandoCentro: Int? = null,
    val showDesasignarMotivoDialog: Boolean = false,
    val desasignacionTipo: String? = null,
    val desasignacionId: Int? = null,
    val desasignacionMotivo: String = "",
    val dniLookup: String = "",
    val dniLookupResult: PersonaDNILookupResponse? = null,
    val dniLookupLoading: Boolean = false,
    val reniecResult: ReniecResponse? = null,
    val reniecCargando: Boolean = false,
    val reniecUsado: Boolean = false,
    val showRegistrarNuevo: Boolean = false,
    val isRegistrandoYAsignando: Boolean = false,
    val registrarError: String? = null,
    val showAsignarCentroModal: Boolean = false,
    val centroParaAsignarPC: CentroVotacion? = null,
    val showRegistrarCentroModal: Boolean = false,
    val isRegistrandoYAsignandoCentro: Boolean = false,
    val registrarCentroError: String? = null,
    val personaEncontradaDNI: Persona? = null,
    val usuarioEncontrado: Usuario? = null,
    val showFabDniRapido: Boolean = false,
    val fabDniCentro: CentroVotacion? = null,
    val fabDniMesa: Mesa? = null,
    val fabDniBuscar: String = "",
    val miCentroStats: MiCentroStatsResponse? = null,
    val miCentroStatsLoading: Boolean = false,
    // ONPE una mesa
    val onpeSugirioCentroCodLocal: String? = null,
    val onpeSugirioCentroNombre: String? = null,
    val onpeSugirioNumMesa: String? = null,
    val onpeSugirioDepartamento: String? = null,
    val onpeSugirioProvincia: String? = null,
    val onpeSugirioDistrito: String? = null,
    // Multi-step wizard para asignación
    val asignarPasoActual: Int = 1,
    val asignacionFlujo: FlujoAsignacionPM? = null,
    val showAlertaCargoOnpe: Boolean = false,
    val alertaCargoOnpeData: ReniecResponse? = null,
    val alertaCargoOnpeAceptada: Boolean = false,
    val showAsignacionExitosa: Boolean = false,
    val asignacionExitosaResumen: String? = null,
    val showSeccionFormularioFab: Boolean = false,
)
