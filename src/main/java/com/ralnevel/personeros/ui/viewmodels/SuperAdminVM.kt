/*
 * Keeps the state of a super-admin user-management screen in one MutableStateFlow, and every
 * change copies the current SuperAdminUiState. Data comes from UsuarioRepository,
 * CentroVotacionRepository and RetrofitInstance.api inside viewModelScope coroutines; each load
 * sets a loading flag first and clears it on success or failure. The user list is held twice:
 * usuarios is the full fetch, and filteredUsuarios is recomputed by applyFilters whenever the
 * list, the search text or the role filter changes. District selection is a set of upper-cased
 * "department|province|district" keys, and toggles, status queries and the save body all build
 * those keys with one helper. The form is opened with toggleForm, edited through updateFormData,
 * the centre search and the RENIEC lookup, and submitted by saveUsuario, which validates locally,
 * calls create or update, then reloads the list.
 */
package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.Usuario
import com.ralnevel.personeros.data.repository.CentroVotacionRepository
import com.ralnevel.personeros.data.repository.UsuarioRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Coroutines started in viewModelScope are cancelled when this ViewModel is cleared, so a reply
 * that arrives after that never reaches the state.
 */
class SuperAdminVM(application: Application) : AndroidViewModel(application) {

    /**
     * Each instance builds its own repositories, and every call on them is made from a coroutine
     * launched in viewModelScope.
     */
    private val usuarioRepository    = UsuarioRepository()
    private val centroRepository     = CentroVotacionRepository()

    /**
     * Each write replaces the whole value with a copy of the current snapshot, so collectors of
     * uiState see each step as a new immutable value.
     */
    private val _uiState = MutableStateFlow(SuperAdminUiState())
    val uiState: StateFlow<SuperAdminUiState> = _uiState.asStateFlow()

    /**
     * The guards make repeat calls cheap. Users are fetched only when the list is empty and no
     * load is running, and stats only when none are held and none are loading. A successful fetch
     * that returns no users leaves the list empty, so the next call fetches again.
     */
    fun inicializar() {
        if (_uiState.value.usuarios.isEmpty() && !_uiState.value.isLoading) {
            loadUsuarios()
        }
        if (_uiState.value.dashboardStats == null && !_uiState.value.dashboardLoading) {
            loadDashboardStats()
        }
    }

    // ─── Dashboard Stats ───

    fun loadDashboardStats() {
        viewModelScope.launch {
            // The previous error is cleared before the request, so no stale message shows while
            // loading.
            _uiState.value = _uiState.value.copy(dashboardLoading = true, dashboardError = null)
            try {
                val response = RetrofitInstance.api.getDashboardStats()
                // A 2xx reply with a null body counts as a failure and takes the error branch, so
                // the !! below runs only after the null check has passed.
                if (response.isSuccessful && response.body() != null) {
                    _uiState.value = _uiState.value.copy(
                        dashboardLoading = false,
                        dashboardStats   = response.body()!!
                    )
                } else {
                    // The error text prefers the raw error body and falls back to the HTTP status
                    // message when there is no error body.
                    _uiState.value = _uiState.value.copy(
                        dashboardLoading = false,
                        dashboardError   = response.errorBody()?.string() ?: response.message()
                    )
                }
            } catch (e: Exception) {
                // Network and parsing exceptions end here, and the Spanish fallback is used only
                // when the exception has no message.
                _uiState.value = _uiState.value.copy(
                    dashboardLoading = false,
                    dashboardError   = e.message ?: "Error al cargar estadísticas"
                )
            }
        }
    }

    // ─── Usuarios ──────────────────────────────────────────────

    fun loadUsuarios() {
        viewModelScope.launch {
            // Clears errorMessage at the start, so a failed earlier load or delete stops showing
            // once a new load begins.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // filteredUsuarios is built from the searchQuery and selectedRolFilter current when
            // the fetch completes, so a filter changed during the request still applies to the new
            // list.
            usuarioRepository.getAllUsuarios()
                .onSuccess { users ->
                    _uiState.value = _uiState.value.copy(
                        isLoading        = false,
                        usuarios         = users,
                        filteredUsuarios = applyFilters(users, _uiState.value.searchQuery, _uiState.value.selectedRolFilter)
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading    = false,
                        errorMessage = e.message ?: "Error al cargar usuarios"
                    )
                }
        }
    }

    /**
     * A user passes only when both the text test and the role test pass. A blank query matches
     * everyone. Otherwise the test is a case-insensitive substring match on usuario,
     * nombreCompleto or dniDisplay, so the query "4567" matches a dniDisplay of "12345678".
     */
    private fun applyFilters(usuarios: List<Usuario>, query: String, rol: String?): List<Usuario> {
        return usuarios.filter { u ->
            val matchesQuery = query.isBlank() ||
                    u.usuario.contains(query, ignoreCase = true) ||
                    u.nombreCompleto.contains(query, ignoreCase = true) ||
                    u.dniDisplay.contains(query, ignoreCase = true)
            // A null or blank rol means no role filter. The FILTRO_AMBOS_PERSONEROS value accepts
            // either personero role. Any other value is compared ignoring case, so "administrador"
            // matches a rol of ADMINISTRADOR.
            val matchesRol = rol.isNullOrBlank() ||
                    (rol == FILTRO_AMBOS_PERSONEROS &&
                        (u.rol.equals("PERSONERO_CENTRO", ignoreCase = true) ||
                         u.rol.equals("PERSONERO_MESA", ignoreCase = true))) ||
                    u.rol.equals(rol, ignoreCase = true)
            matchesQuery && matchesRol
        }
    }

    fun updateSearchQuery(query: String) {
        // Filters the full usuarios list, never the previous filteredUsuarios, so widening the
        // query brings back users hidden before.
        val filtered = applyFilters(_uiState.value.usuarios, query, _uiState.value.selectedRolFilter)
        _uiState.value = _uiState.value.copy(searchQuery = query, filteredUsuarios = filtered)
    }

    fun updateRolFilter(rol: String?) {
        // Passing null clears the role filter, and the current search text is kept.
        val filtered = applyFilters(_uiState.value.usuarios, _uiState.value.searchQuery, rol)
        _uiState.value = _uiState.value.copy(selectedRolFilter = rol, filteredUsuarios = filtered)
    }

    // ─── Jurisdicción ──────────────────────────────────────────

    fun cargarJurisdiccionSiFalta() {
        // Skips when data is already loaded or a load is running, so repeated form openings issue
        // at most one request at a time. After a failure jurisdiccionData stays null, so the next
        // call retries.
        if (_uiState.value.jurisdiccionData != null || _uiState.value.loadingJurisdiccion) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loadingJurisdiccion = true, errorJurisdiccion = null)
            usuarioRepository.getJurisdiccionDistritos()
                .onSuccess { data ->
                    _uiState.value = _uiState.value.copy(
                        loadingJurisdiccion = false,
                        jurisdiccionData    = data
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        loadingJurisdiccion = false,
                        errorJurisdiccion   = e.message ?: "Error al cargar jurisdicción"
                    )
                }
        }
    }

    /**
     * Keys are upper-cased so matching ignores the case of the inputs: ("a", "b", "c") gives
     * "A|B|C". Every read or write of distritosSeleccionados builds its keys through this
     * function.
     */
    private fun buildKey(depto: String, prov: String, dist: String): String =
        "${depto.uppercase()}|${prov.uppercase()}|${dist.uppercase()}"

    fun toggleDistrito(departamento: String, provincia: String, distrito: String) {
        val key = buildKey(departamento, provincia, distrito)
        // Works on a mutable copy and stores an immutable set, so the StateFlow gets a new value
        // and the old snapshot is never changed.
        val current = _uiState.value.distritosSeleccionados.toMutableSet()
        if (current.contains(key)) current.remove(key) else current.add(key)
        // Clears formError, so a "needs a district" message goes away as soon as the selection
        // changes.
        _uiState.value = _uiState.value.copy(formError = null, distritosSeleccionados = current.toSet())
    }

    fun toggleProvincia(departamento: String, provincia: String) {
        // Does nothing until jurisdiction data is loaded, or when the department or province name
        // has no case-insensitive match in it.
        val data = _uiState.value.jurisdiccionData ?: return
        val provObj = data.departamentos
            .find { it.departamento.equals(departamento, ignoreCase = true) }
            ?.provincias
            ?.find { it.provincia.equals(provincia, ignoreCase = true) } ?: return

        val keys = provObj.distritos.map { buildKey(departamento, provincia, it.distrito) }
        val current = _uiState.value.distritosSeleccionados.toMutableSet()
        // If every district of the province is already selected, the whole province is cleared.
        // Otherwise the missing districts are added, so a partly selected province becomes fully
        // selected. For a province with no districts, all() is true and the remove loop does
        // nothing.
        val allSelected = keys.all { it in current }
        if (allSelected) keys.forEach { current.remove(it) } else keys.forEach { current.add(it) }
        _uiState.value = _uiState.value.copy(formError = null, distritosSeleccionados = current.toSet())
    }

    /** Total de distritos seleccionados */
    fun totalDistritosSeleccionados(): Int = _uiState.value.distritosSeleccionados.size

    /**
     * Gives the checkbox state a province's districts imply. For example, 3 districts with 2 keys
     * selected gives INDETERMINATE. Data not loaded, names not found, or a province with no
     * districts all give OFF.
     */
    fun provinciaSeleccionStatus(depto: String, prov: String): TriStateStatus {
        val data = _uiState.value.jurisdiccionData ?: return TriStateStatus.OFF
        val keys = data.departamentos
            .find { it.departamento.equals(depto, ignoreCase = true) }
            ?.provincias
            ?.find { it.provincia.equals(prov, ignoreCase = true) }
            ?.distritos
            ?.map { buildKey(depto, prov, it.distrito) } ?: return TriStateStatus.OFF

        if (keys.isEmpty()) return TriStateStatus.OFF
        val count = keys.count { it in _uiState.value.distritosSeleccionados }
        return when {
            count == 0              -> TriStateStatus.OFF
            count == keys.size      -> TriStateStatus.ON
            else                    -> TriStateStatus.INDETERMINATE
        }
    }

    /**
     * Builds the same key as toggleDistrito, so the check ignores the case of its arguments.
     */
    fun distritoSeleccionado(depto: String, prov: String, dist: String): Boolean =
        _uiState.value.distritosSeleccionados.contains(buildKey(depto, prov, dist))

    // ─── Formulario ────────────────────────────────────────────

    fun toggleForm(show: Boolean, usuario: Usuario? = null) {
        // When editing, each field that is blank on the user falls back to the nested persona's
        // value, so data stored only on persona still shows. A non-blank user field always wins.
        val formBase = if (usuario != null) {
            val persona = usuario.persona
            // The persona fallback applies when provincia or distrito is null or blank. The base
            // values also seed the assigned fields below.
            val provinciaBase = if (usuario.provincia.isNullOrBlank()) persona?.provincia else usuario.provincia
            val distritoBase = if (usuario.distrito.isNullOrBlank()) persona?.distrito else usuario.distrito
            // provinciaAsignada and distritoAsignado fall back to the base values only when they
            // are null, not when they are blank.
            usuario.copy(
                dni = if (usuario.dni.isBlank()) persona?.dni ?: "" else usuario.dni,
                nombre = if (usuario.nombre.isBlank()) persona?.nombre ?: "" else usuario.nombre,
                apellidos = if (usuario.apellidos.isBlank()) persona?.apellidos ?: "" else usuario.apellidos,
                telefono1 = if (usuario.telefono1.isNullOrBlank()) persona?.telefono1 else usuario.telefono1,
                telefono2 = if (usuario.telefono2.isNullOrBlank()) persona?.telefono2 else usuario.telefono2,
                direccion = if (usuario.direccion.isNullOrBlank()) persona?.direccion else usuario.direccion,
                correo = if (usuario.correo.isNullOrBlank()) persona?.correo else usuario.correo,
                provincia = provinciaBase,
                distrito = distritoBase,
                provinciaAsignada = usuario.provinciaAsignada ?: provinciaBase,
                distritoAsignado = usuario.distritoAsignado ?: distritoBase
            )
        } else {
            // A new user starts with the ADMINISTRADOR role and Usuario's other defaults.
            Usuario(rol = "ADMINISTRADOR")
        }

        // Distritos seleccionados iniciales del formulario
        val seleccionInicial = if (usuario != null) {
            (usuario.distritos_asignados ?: emptyList()).map { d ->
                val dep = d.departamento ?: "LORETO"
                // A missing department defaults to "LORETO" and a missing province to the user's
                // provinciaAsignada. Entries that end up without both a province and a district
                // are dropped by filterNotNull.
                val prov = d.provincia ?: usuario.provinciaAsignada ?: ""
                val dist = d.distrito ?: ""
                if (prov.isNotBlank() && dist.isNotBlank()) buildKey(dep, prov, dist) else null
            }.filterNotNull().toSet()
        } else {
            // For a new user, the starting selection is one key under "LORETO" built from the
            // form's assigned province and district. This happens only when both are present and
            // rol is not exactly "SUPER_ADMIN"; otherwise the selection starts empty.
            if (formBase.rol != "SUPER_ADMIN" && !formBase.provinciaAsignada.isNullOrBlank() && !formBase.distritoAsignado.isNullOrBlank()) {
                setOf(buildKey("LORETO", formBase.provinciaAsignada, formBase.distritoAsignado))
            } else emptySet()
        }

        // Resets every form field in one copy, including the centre search and the chosen centre,
        // so nothing from an earlier opening carries over. The same reset runs when show is false.
        _uiState.value = _uiState.value.copy(
            showForm             = show,
            isEditing            = usuario != null,
            usuarioSeleccionado  = usuario,
            formData             = formBase,
            formError            = null,
            formSuccess          = false,
            showBuscarCentro     = false,
            centroSearchResults  = emptyList(),
            centroSeleccionado   = null,
            distritosSeleccionados = seleccionInicial
        )

        if (show) {
            // Jurisdiction data loads lazily the first time the form is shown, and the call does
            // nothing if it is already loaded or loading.
            cargarJurisdiccionSiFalta()
            // Si hay un centro asignado previamente, lo precargamos para mostrarlo
            if (usuario != null && formBase.id_centro_asignado != null && formBase.id_centro_asignado > 0) {
                // Only a positive centre id on a user being edited triggers the fetch, so a new
                // user or an id of 0 shows no preselected centre.
                cargarCentroAsignadoPorDefecto(formBase.id_centro_asignado)
            }
        }
    }

    private fun cargarCentroAsignadoPorDefecto(idCentro: Int) {
        // When getCentroById fails, nothing is written and centroSeleccionado stays null.
        viewModelScope.launch {
                centroRepository.getCentroById(idCentro)
                    .onSuccess { centro ->
                        // Only while the form still holds this centre and none was chosen since.
                        val s = _uiState.value
                        if (s.centroSeleccionado == null && s.formData.id_centro_asignado == idCentro) {
                            _uiState.value = s.copy(centroSeleccionado = centro)
                        }
                    }
        }
    }

    fun updateFormData(updated: Usuario) {
        // Si cambia a SUPER_ADMIN, limpiar distritos
        val prevRol = _uiState.value.formData.rol
        val newRol  = updated.rol
        // Only a change into SUPER_ADMIN clears the district selection. Moving away from it, or
        // keeping the same role, leaves the set as it is. The comparison ignores case.
        val limpiarDistritos = newRol.equals("SUPER_ADMIN", ignoreCase = true) &&
                               !prevRol.equals("SUPER_ADMIN", ignoreCase = true)
        // formError is cleared on every edit, so validation messages disappear once the user
        // changes a field.
        _uiState.value = _uiState.value.copy(
            formData = updated,
            formError = null,
            distritosSeleccionados = if (limpiarDistritos) emptySet() else _uiState.value.distritosSeleccionados
        )
    }

    // ─── Búsqueda de Centro de Votación ────────────────────────

    fun abrirBuscarCentro() {
        // Opening starts a fresh search with an empty query and no results. Closing clears the
        // results but keeps the query text.
        _uiState.value = _uiState.value.copy(
            showBuscarCentro = true,
            centroSearchQuery = "",
            centroSearchResults = emptyList(),
            centroSearchError = null
        )
    }

    fun cerrarBuscarCentro() {
        _uiState.value = _uiState.value.copy(
            showBuscarCentro = false,
            centroSearchResults = emptyList(),
            centroSearchError = null
        )
    }

    fun actualizarCentroSearchQuery(q: String) {
        // Only stores the text; no request is made until ejecutarBuscarCentros runs.
        _uiState.value = _uiState.value.copy(centroSearchQuery = q)
    }

    fun ejecutarBuscarCentros() {
        // The query is read and trimmed before the launch, so later typing does not change the
        // request already in flight.
        val q = _uiState.value.centroSearchQuery.trim()
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(centroSearchLoading = true, centroSearchError = null)
            // Si q está vacío, se envía un espacio como consulta
            val queryToUse = if (q.isBlank()) " " else q

            // No province or district is passed, so the form's jurisdiction does not narrow the
            // search.
            centroRepository.buscarCentros(q = queryToUse, provincia = null, distrito = null)
                .onSuccess { results ->
                    _uiState.value = _uiState.value.copy(centroSearchLoading = false, centroSearchResults = results)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        centroSearchLoading = false,
                        centroSearchError  = e.message ?: "Error al buscar centros"
                    )
                }
        }
    }

    /**
     * The chosen centre's id is written to the form. Its province and district overwrite both the
     * user's provincia/distrito and the assigned ones, and the search closes. The district
     * selection set is not changed.
     */
    fun seleccionarCentro(c: CentroVotacion) {
        val currentForm = _uiState.value.formData
        _uiState.value = _uiState.value.copy(
            formData             = currentForm.copy(
                id_centro_asignado = c.id_centro,
                provincia          = c.provincia,
                distrito           = c.distrito,
                provinciaAsignada  = c.provincia,
                distritoAsignado   = c.distrito
            ),
            showBuscarCentro     = false,
            centroSearchResults  = emptyList(),
            centroSeleccionado   = c
        )
    }

    // ─── Guardar usuario ───────────────────────────────────────

    private fun buildDistritosAsignadosBody(): List<Map<String, String>> {
        // Walks the loaded tree instead of splitting stored keys, so the body uses the tree's own
        // spelling and order. Selected keys with no match in the tree are left out, and everything
        // is left out when the tree is not loaded.
        val data = _uiState.value.jurisdiccionData ?: return emptyList()
        val body = mutableListOf<Map<String, String>>()
        for (depto in data.departamentos) {
            for (prov in depto.provincias) {
                for (dist in prov.distritos) {
                    val key = buildKey(depto.departamento, prov.provincia, dist.distrito)
                    if (key in _uiState.value.distritosSeleccionados) {
                        body.add(mapOf(
                            "departamento" to depto.departamento,
                            "provincia" to prov.provincia,
                            "distrito" to dist.distrito
                        ))
                    }
                }
            }
        }
        return body
    }

    fun saveUsuario() {
        // Checks run in order. The first failure sets formError on this snapshot and returns
        // before any request is made.
        val state = _uiState.value
        val form  = state.formData

        // Validaciones mínimas
        if (form.usuario.isBlank()) {
            _uiState.value = state.copy(formError = "El nombre de usuario es requerido")
            return
        }
        // A password is required only when creating. On edit, a blank password is simply not sent.
        if (!state.isEditing && (form.password.isNullOrBlank())) {
            _uiState.value = state.copy(formError = "La contraseña es requerida para usuarios nuevos")
            return
        }

        // ── Validaciones obligatorias según rol ───────────────────────────
        val esAdministrador  = form.rol.equals("ADMINISTRADOR",   ignoreCase = true)
        val esPersoneroCentro = form.rol.equals("PERSONERO_CENTRO", ignoreCase = true)
        val esPersoneroMesa   = form.rol.equals("PERSONERO_MESA",  ignoreCase = true)

        if (esPersoneroCentro) {
            // A centre id already on the form or a centre picked in the search is enough.
            val tieneCentro = form.id_centro_asignado != null || state.centroSeleccionado != null
            if (!tieneCentro) {
                _uiState.value = state.copy(
                    formError = "⚠️ Debe seleccionar un Centro de Votación para el rol Personero de Centro"
                )
                return
            }
        }

        if (esAdministrador && state.distritosSeleccionados.isEmpty()) {
            _uiState.value = state.copy(
                formError = "⚠️ Se requiere al menos 1 distrito asignado para el rol ADMINISTRADOR. Marca distritos en la sección 📍 Jurisdicción Asignada."
            )
            return
        }

        val distritos = buildDistritosAsignadosBody()

        // The selection can be non-empty while the built list is empty, for example when the tree
        // is not loaded or the keys do not match its names. This second check covers that case for
        // administrators.
        if (esAdministrador && distritos.isEmpty()) {
            _uiState.value = state.copy(
                formError = "⚠️ No se pudo construir la lista de distritos asignados. Intentalo nuevamente."
            )
            return
        }

        // ── Pre-validación: DNI duplicado (solo para nuevos usuarios) ──────
        if (!state.isEditing) {
            val dniAIngresar = form.dni.trim()
            if (dniAIngresar.isNotBlank()) {
                // Compares against the list from the last load, not the server. It matches both
                // the user's dni and persona's dni, trimmed and ignoring case.
                val dniExiste = state.usuarios.any { u ->
                    u.dni.trim().equals(dniAIngresar, ignoreCase = true) ||
                    u.persona?.dni?.trim()?.equals(dniAIngresar, ignoreCase = true) == true
                }
                if (dniExiste) {
                    _uiState.value = state.copy(
                        formError = "⚠️ Ya existe un usuario registrado con el DNI '$dniAIngresar'. Verifica los datos o edita el usuario existente."
                    )
                    return
                }
            }
            val usuarioAIngresar = form.usuario.trim()
            if (usuarioAIngresar.isNotBlank()) {
                // Usernames are matched trimmed and ignoring case, so "Juan " and "juan" count as
                // the same.
                val usuarioExiste = state.usuarios.any { u ->
                    u.usuario.trim().equals(usuarioAIngresar, ignoreCase = true)
                }
                if (usuarioExiste) {
                    _uiState.value = state.copy(
                        formError = "⚠️ El nombre de usuario '$usuarioAIngresar' ya está en uso. Elige otro nombre de usuario."
                    )
                    return
                }
            }
        }

        // Construir body de la petición
        val body = mutableMapOf<String, Any>()
        // dni, usuario, rol and estado are always sent. The other text fields are added only when
        // non-blank, so empty fields are left out of the body.
        body["dni"] = form.dni
        if (!form.nombre.isNullOrBlank())    body["nombre"]    = form.nombre
        if (!form.apellidos.isNullOrBlank()) body["apellidos"] = form.apellidos
        if (!form.telefono1.isNullOrBlank()) body["telefono1"] = form.telefono1
        if (!form.telefono2.isNullOrBlank()) body["telefono2"] = form.telefono2
        if (!form.direccion.isNullOrBlank()) body["direccion"] = form.direccion
        if (!form.correo.isNullOrBlank())    body["correo"]    = form.correo
        if (!form.provincia.isNullOrBlank()) body["provincia"] = form.provincia
        if (!form.distrito.isNullOrBlank())  body["distrito"]  = form.distrito
        body["usuario"] = form.usuario
        // A non-blank password is sent under both the "clave" and "password" keys.
        val passValue = form.password?.takeIf { it.isNotBlank() }
        if (passValue != null) {
            body["clave"] = passValue
            body["password"] = passValue
        }
        body["rol"]     = form.rol
        body["estado"]  = form.estado

        when {
            // Only the field for the role is added. PERSONERO_CENTRO gets a centre id, preferring
            // the one picked in the search over the form's id. PERSONERO_MESA gets a mesa id.
            // Other roles send neither.
            esPersoneroCentro -> {
                val idCentro = state.centroSeleccionado?.id_centro ?: form.id_centro_asignado
                if (idCentro != null) body["id_centro_asignado"] = idCentro
            }
            esPersoneroMesa -> {
                form.id_mesa_asignada?.let { body["id_mesa_asignada"] = it }
            }
        }

        // Districts are sent for any role whenever the list is non-empty, not only for
        // administrators.
        if (distritos.isNotEmpty()) {
            body["distritos_asignados"] = distritos
        }

        viewModelScope.launch {
            // This write starts from the snapshot taken when saveUsuario began, not from the
            // current value.
            _uiState.value = state.copy(isSaving = true, formError = null)
            // Update is used only when editing with a positive id. Editing a user whose idusuario
            // is 0 or less goes to create.
            val result = if (state.isEditing && form.idusuario > 0) {
                usuarioRepository.updateSuperAdminUsuario(form.idusuario, body)
            } else {
                usuarioRepository.createSuperAdminUsuario(body)
            }
            result
                .onSuccess {
                    // Success closes the form and sets formSuccess, which stays true until
                    // clearFormSuccess. The list is then reloaded.
                    _uiState.value = _uiState.value.copy(showForm = false, isSaving = false, formSuccess = true)
                    loadUsuarios()
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isSaving  = false,
                        formError = e.message ?: "Error al guardar"
                    )
                }
        }
    }

    fun deleteUsuario(usuarioId: Int) {
        viewModelScope.launch {
            // isDeleting holds the id being deleted. It is cleared once the repository call
            // returns, whichever branch ran. The reload started on success runs in its own
            // coroutine, so the clear does not wait for it.
            _uiState.value = _uiState.value.copy(isDeleting = usuarioId)
            usuarioRepository.deleteUsuario(usuarioId)
                .onSuccess { loadUsuarios() }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        errorMessage = e.message ?: "Error al eliminar"
                    )
                }
            _uiState.value = _uiState.value.copy(isDeleting = null)
        }
    }

    fun clearFormSuccess() {
        // Resets the one-time success flag that saveUsuario sets.
        _uiState.value = _uiState.value.copy(formSuccess = false)
    }

    fun consultarReniec() {
        val state = _uiState.value
        val dni = state.formData.dni.trim()
        // After trimming, the DNI must be exactly eight digits: "1234567" or "12345678a" set
        // reniecError and no request is made.
        if (!dni.matches(Regex("^\\d{8}$"))) {
            _uiState.value = state.copy(reniecError = "⚠️ Ingrese un DNI válido de 8 dígitos antes de consultar.")
            return
        }

        viewModelScope.launch {
            // Clears the previous result and error before the call.
            _uiState.value = state.copy(isConsultandoReniec = true, reniecResultado = null, reniecError = null)
            try {
                val response = RetrofitInstance.api.consultarReniecPorDni(dni)
                if (response.isSuccessful && response.body() != null) {
                    val reniecData = response.body()!!
                    // Only a successful reply whose ok flag is true fills the form. Any other
                    // outcome falls through to the error below.
                    if (reniecData.ok) {
                        val currentForm = _uiState.value.formData
                        // The name prefers a non-blank nombre, then first_name, then keeps the
                        // form's current value.
                        val finalNombre = if (!reniecData.nombre.isNullOrBlank()) reniecData.nombre else reniecData.first_name ?: currentForm.nombre
                        val finalApellidos = if (!reniecData.apellidos.isNullOrBlank()) {
                            reniecData.apellidos
                        } else {
                            // Surnames use a non-blank apellidos first. Otherwise the paternal and
                            // maternal surnames are joined with a space, skipping blanks, so "A"
                            // with null gives "A". If nothing remains, the form keeps its value.
                            listOfNotNull(reniecData.paternal_last_name, reniecData.maternal_last_name)
                                .filter { it.isNotBlank() }
                                .joinToString(" ")
                                .takeIf { it.isNotBlank() } ?: currentForm.apellidos
                        }
                        val finalDireccion = if (!reniecData.direccion.isNullOrBlank()) reniecData.direccion else currentForm.direccion

                        _uiState.value = _uiState.value.copy(
                            isConsultandoReniec = false,
                            formData = currentForm.copy(
                                nombre = finalNombre,
                                apellidos = finalApellidos,
                                direccion = finalDireccion
                            ),
                            reniecResultado = reniecData
                        )
                        // Leaves the coroutine so the error path below does not overwrite the
                        // filled form.
                        return@launch
                    }
                }

                // Si falla por cualquier razón (404, 401, o data.ok=false)
                val errorMsg = response.errorBody()?.string() ?: response.message()
                // The message carries only the HTTP status code, so a 200 reply with ok false
                // shows code 200.
                _uiState.value = _uiState.value.copy(
                    isConsultandoReniec = false,
                    reniecError = "❌ DNI no encontrado o error RENIEC. Código: ${response.code()}"
                )
            } catch (e: Exception) {
                // Connection and parsing failures end here, and the exception message is appended
                // as it is.
                _uiState.value = _uiState.value.copy(
                    isConsultandoReniec = false,
                    reniecError = "❌ Error de conexión al consultar RENIEC: ${e.message}"
                )
            }
        }
    }

    /**
     * Rol filter value that applyFilters matches against both PERSONERO_CENTRO and PERSONERO_MESA.
     */
    companion object {
        /**
         * applyFilters tests this value before its plain role comparison.
         */
        const val FILTRO_AMBOS_PERSONEROS = "FILTRO_AMBOS_PERSONEROS"
    }
}
