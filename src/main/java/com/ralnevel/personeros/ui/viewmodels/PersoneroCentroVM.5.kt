package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.MesaCentroResponse
import com.ralnevel.personeros.data.repository.CentroVotacionRepository
import kotlinx.coroutines.launch

// Optimización: solo carga el centro específico asignado al usuario
// Mapeo EXPLÍCITO de campos API usando constructor directo.
class PersoneroCentroVM(application: Application) : AndroidViewModel(application) {

    private val centroRepository = CentroVotacionRepository()

    fun loadSingleCentroById(centroId: Int) {
        viewModelScope.launch {
            // Clears earlier messages before loading, so a stale error never shows beside new
            // data.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null,
                successMessage = null,
                infoMessage = null
            )
            try {
                val api = RetrofitInstance.api

                // 1. Cargar centro: endpoint público y luego el de admin
                val pubResp = try { api.getCentroVotacionById(centroId) } catch (e: Exception) { null }
                var centroBase: CentroVotacion? = pubResp?.takeIf { it.isSuccessful }?.body()

                val centroEnriquecido: CentroVotacion? = try {
                    // The admin endpoint is always called, even after the public one succeeded,
                    // and its result wins when present.
                    api.getAdminCentroById(centroId).takeIf { it.isSuccessful }?.body()
                } catch (e: Exception) { null }

                // Usar centro enriquecido si está disponible
                if (centroEnriquecido != null) {
                    centroBase = centroEnriquecido
                } else if (centroBase == null) {
                    // fallback al repositorio
                    val fallback = centroRepository.getCentroById(centroId).getOrNull()
                    // The repository is only reached when neither API call gave a centro.
                    centroBase = fallback ?: centroRepository.getCentroVotacionById(centroId).getOrNull()
                }

                if (centroBase == null) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "Centro no encontrado (id=$centroId). Confirme que id_centro_asignado existe en tabla centro_votacion."
                    )
                    return@launch
                }

                // 2. Asegurar que centro.id_centro esté correctamente poblado (API puede no enviarlo)
                val centroRealId = if (centroBase.id_centro > 0) centroBase.id_centro else centroId
                // When the API sends id_centro of 0 or below, the requested id is used instead,
                // e.g. id_centro 0 requested as 42 becomes 42.
                val centro = centroBase.copy(id_centro = centroRealId)

                // 3. Cargar mesas del centro, con fallback a las mesas de admin
                val respMesas = try { api.getMesasCentro(centroId) } catch (e: Exception) { null }
                // Both mesa requests use the requested centroId. A failed or unsuccessful centro
                // call falls back to admin mesas capped at 5000. If both fail the list is empty
                // and no error is shown.
                val listaMesasRaw = respMesas?.takeIf { it.isSuccessful }?.body()
                    ?: ((try { api.getAdminMesas(centro_id = centroId, limit = 5000) } catch (e: Exception) { null })
                        ?.takeIf { it.isSuccessful }?.body()
                        ?: emptyList())

                val listaCentros = listOf(centro)

                // 4. Mapear mesas con personero enrichment
                val mesasMapped = listaMesasRaw.map { mcr: MesaCentroResponse ->
                    // Determinar si tiene personero asignado (campo API o estado OCUPADA)
                    val asignada = mcr.asignada_api == true
                    // A mesa counts as occupied if asignada_api is true or estado is OCUPADA in
                    // any case.
                    val ocupada = asignada || mcr.estado?.uppercase() == "OCUPADA"
                    val nombreMini = mcr.personero?.nombreCompleto ?: ""
                    // The API name is preferred over personero.nombreCompleto. Blank values become
                    // null.
                    val nombrePersonero = mcr.personero_nombre_api?.takeIf { it.isNotBlank() }
                        ?: nombreMini.takeIf { it.isNotBlank() }
                    Mesa(
                        id_mesa = mcr.id_mesa,
                        num_mesa = mcr.num_mesa,
                        cod_local = mcr.cod_local ?: centro.codigo_local,
                        codi_ubigeo = mcr.codi_ubigeo,
                        nombre_local = mcr.nombre_local ?: centro.nombre_local,
                        direccion_local = mcr.direccion_local ?: centro.direccion_local,
                        departamento = mcr.departamento ?: centro.departamento,
                        provincia = mcr.provincia ?: centro.provincia,
                        distrito = mcr.distrito ?: centro.distrito,
                        estado = mcr.estado,
                        personero = mcr.personero,
                        id_centro_asignado = centro.id_centro,
                        is_occupied = ocupada,
                        personero_nombre = nombrePersonero,
                        personero_dni_api = mcr.personero_dni_api,
                        personero_idusuario_api = mcr.personero_idusuario_api
                    )
                }

                // Copies the existing map so mesas of other centros stay. The list is also keyed
                // by a numeric codigo_local that differs from id_centro, e.g. id 42 with " 0123 "
                // adds key 123.
                val nuevasMesasPorCentro = _uiState.value.mesasPorCentro.toMutableMap().apply {
                    this[centro.id_centro] = mesasMapped
                    // Registrar también con el codigo_local numérico si difiere de id_centro
                    centro.codigo_local?.trim()?.toIntOrNull()?.takeIf { it != centro.id_centro }?.let { codInt ->
                        this[codInt] = mesasMapped
                    }
                }
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    centros = listaCentros,
                    centrosAsignados = listaCentros,
                    centroSeleccionadoId = centro.id_centro,
                    mesasPorCentro = nuevasMesasPorCentro
                )
            } catch (e: Exception) {
                // Catches failures the inner catches don't absorb, such as repository or mapping
                // errors.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.message ?: "Error al cargar centro asignado"
                )
            }
        }
    }

}
