package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.models.Persona
import com.ralnevel.personeros.data.models.PersonaDNILookupResponse
import com.ralnevel.personeros.data.repository.MesaRepository
import kotlinx.coroutines.launch

class PersoneroCentroVM(application: Application) : AndroidViewModel(application) {

    private val mesaRepository = MesaRepository()

    // ════════════════════════════════════════════════════════════
    // BÚSQUEDA POR DNI
    // ════════════════════════════════════════════════════════════

    fun updateDniLookup(v: String) {
        // Only a blank DNI drops the previous result. Editing to another value keeps it until the
        // next search.
        _uiState.value = _uiState.value.copy(
            dniLookup = v,
            // Limpiar resultado si se borra el DNI
            dniLookupResult = if (v.isBlank()) null else _uiState.value.dniLookupResult,
            registrarError = null,
        )
    }

    /**
     * Busca una persona por DNI en la BD interna en segundo plano.
     * Si no existe, consulta ONPE o RENIEC y arma una persona sugerida.
     */
    fun buscarPersonaPorDni() {
        val dni = _uiState.value.dniLookup.trim()
        // A blank DNI returns without touching state or starting any query.
        if (dni.isBlank()) return
        viewModelScope.launch {
            // Clears the previous result, alert inputs and errors so nothing stale shows while the
            // new lookup runs.
            _uiState.value = _uiState.value.copy(
                dniLookupResult = null,
                loadingLookup = true,
                dniLookupReniec = null,
                loadingOnpe = false,
                dniLookupSugerido = false,
                registrarError = null,
                asignarError = null,
            )
            // The flow is read before the internal lookup suspends, so the choice between ONPE and
            // RENIEC follows the flow at the moment of the search, even if it changes while
            // waiting.
            val flujoResolucionOnpe = _uiState.value.asignacionFlujo
            val result = mesaRepository.buscarPersonaPorDni(dni)
            // Stays false when the internal lookup fails, so a network error there still falls
            // through to the ONPE or RENIEC query.
            var encontradoPersonaInterna = false
            result.onSuccess { resp ->
                encontradoPersonaInterna = resp.encontrado
                // When the person is not found, loadingLookup stays true until the external query
                // finishes.
                if (resp.encontrado) {
                    _uiState.value = _uiState.value.copy(
                        loadingLookup = false,
                        dniLookupResult = resp,
                        dniLookupReniec = null,
                    )
                }
            }
            result.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    dniLookupResult = PersonaDNILookupResponse(encontrado = false),
                    registrarError = error.message,
                )
            }
            // Si existe en BD interna no hay nada más que hacer; si no existe,
            // se consulta ONPE (botón morado) o RENIEC según el flujo actual.
            if (encontradoPersonaInterna) return@launch

            val consultarOnpe = esDniPmOnpe(flujoResolucionOnpe)
            // Set on both paths, RENIEC included.
            _uiState.value = _uiState.value.copy(loadingOnpe = true)
            val reniecResult = if (consultarOnpe) {
                mesaRepository.consultarOnpePorDni(dni)
            } else {
                mesaRepository.consultarReniecPorDni(dni)
            }
            
            // ok alone is not enough. For example, ok with only departamento filled gives no
            // suggestion and takes the else branch.
            reniecResult.onSuccess { reniec ->
                val tieneDatos = reniec.ok && (
                    !reniec.nombre.isNullOrBlank() || !reniec.first_name.isNullOrBlank() ||
                    !reniec.apellidos.isNullOrBlank() || !reniec.paternal_last_name.isNullOrBlank() ||
                    !reniec.direccion.isNullOrBlank() || !reniec.num_mesa.isNullOrBlank()
                )
                if (tieneDatos) {
                    val nombreReal = reniec.nombre?.takeIf { it.isNotBlank() }
                        ?: listOfNotNull(reniec.first_name).joinToString(" ").takeIf { it.isNotBlank() }
                    // Falls back to the paternal and maternal surnames joined by a space. Only
                    // "Quispe" gives "Quispe", and none gives null, stored as "".
                    val apellidosReal = reniec.apellidos?.takeIf { it.isNotBlank() }
                        ?: listOfNotNull(reniec.paternal_last_name, reniec.maternal_last_name).joinToString(" ").takeIf { it.isNotBlank() }
                    val departamentoReal = reniec.departamento?.takeIf { it.isNotBlank() }
                    val provinciaReal = reniec.provincia?.takeIf { it.isNotBlank() }
                    val distritoReal = reniec.distrito?.takeIf { it.isNotBlank() }
                    
                    val personaSugerida = Persona(
                        dni = dni,
                        nombres = nombreReal ?: "",
                        apellidos = apellidosReal ?: "",
                        provincia = provinciaReal ?: "",
                        distrito = distritoReal ?: "",
                        direccion = reniec.direccion ?: null
                    )
                    // Alerta si la ONPE ya lo ubica en un centro/mesa
                    // distinta a las que él tiene.
                    val hayConflictoCargo = tieneCargoMesaOnpeDiferente(reniec)
                    val yaAceptada = _uiState.value.alertaCargoOnpeAceptada
                    // An alert that was already accepted is not shown again, and the step then
                    // advances to 2 as if there were no conflict.
                    val mostrarAlerta = hayConflictoCargo && !yaAceptada
                    // Solo el botón morado ONPE trae centro/mesa para preseleccionar.
                    val debeAutoResolverMesa = consultarOnpe
                    // On the RENIEC path these three stay null, so the copy below clears any
                    // centre or mesa that was set earlier.
                    val numMesaOnpe = if (debeAutoResolverMesa)
                        reniec.num_mesa?.takeIf { it.isNotBlank() } else null
                    val nombreLocalOnpe = if (debeAutoResolverMesa)
                        reniec.nombre_local?.takeIf { it.isNotBlank() } else null
                    val codLocalOnpe = if (debeAutoResolverMesa)
                        reniec.cod_local?.takeIf { it.isNotBlank() } else null
                    _uiState.value = _uiState.value.copy(
                        loadingLookup = false,
                        loadingOnpe = false,
                        dniLookupReniec = reniec,
                        dniLookupSugerido = true,
                        dniLookupResult = PersonaDNILookupResponse(
                            encontrado = false,
                            persona = personaSugerida,
                            coincidencias_otros_centros = listOf(personaSugerida)
                        ),
                        ubigeoDepartamento = departamentoReal,
                        ubigeoProvincia = provinciaReal,
                        ubigeoDistrito = distritoReal,
                        nombreLocal = nombreLocalOnpe,
                        codLocal = codLocalOnpe,
                        numMesa = numMesaOnpe,
                        // Con conflicto ONPE por doble cargo se queda en el paso actual
                        // hasta aceptar el aviso; sin conflicto se pasa al paso 2.
                        asignarPasoActual = if (mostrarAlerta) _uiState.value.asignarPasoActual else 2,
                        mostrarAlertaCargo = mostrarAlerta,
                        reniecAlerta = if (mostrarAlerta) reniec else null,
                    )
                    // Fast-path del botón ONPE: resuelve centro/mesa y preselecciona.
                    if (debeAutoResolverMesa) {
                        val cl = codLocalOnpe; val nm = numMesaOnpe; val nl = nombreLocalOnpe
                        // Auto-selection runs only after the state above is written, and only when
                        // ONPE returned at least one of local code, mesa or local name.
                        if (!cl.isNullOrBlank() || !nm.isNullOrBlank() || !nl.isNullOrBlank()) {
                            Log.d("DBG_DNI_ASIG", "=== [VM ONPE onSuccess] BOTON MORADO flujo=$flujoResolucionOnpe dispara auto-selección desde ONPE ===")
                            resolverYPreseleccionarFabCentroMesaDesdeOnpe()
                        }
                    }
                } else {
                    // Keeps the raw response but no suggestion. dniLookupResult keeps the reset
                    // value, or the not-found marker after an internal failure.
                    _uiState.value = _uiState.value.copy(
                        loadingLookup = false,
                        loadingOnpe = false,
                        dniLookupReniec = reniec,
                    )
                }
            }
            reniecResult.onFailure { errorRed ->
                val prefijoError = if (consultarOnpe) "ONPE" else "RENIEC"
                // A non-blank error message from the network wins, then any earlier
                // internal-lookup error, then a generic message naming the source.
                _uiState.value = _uiState.value.copy(
                    loadingLookup = false,
                    loadingOnpe = false,
                    registrarError = errorRed.message?.takeIf { it.isNotBlank() }
                        ?: _uiState.value.registrarError
                        ?: "No se pudo consultar $prefijoError para este DNI."
                )
            }
        }
    }

    // ════════════════════════════════════════════════════════════
    // REGISTRAR NUEVO
    // ════════════════════════════════════════════════════════════
    fun abrirRegistrarNuevo() {
        _uiState.value = _uiState.value.copy(
            mostrarRegistrarNuevo = true,
            registrarError = null
        )
    }

    fun cerrarRegistrarNuevo() {
        _uiState.value = _uiState.value.copy(
            mostrarRegistrarNuevo = false,
            registrarError = null
        )
    }
}
