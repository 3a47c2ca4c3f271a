/*
 * Keeps the login screen's state in one StateFlow and drives it from AuthRepository and
 * SolicitudRepository. On construction it reads the stored token once and marks the session as
 * logged in without a network call when the token is present and passes JWTUtils.isValid. login
 * and enviarSolicitudPersonero each launch a coroutine in viewModelScope that sets a loading flag,
 * calls a repository and folds the Result into either success state or an error message. logout
 * clears the state first and then asks the repository to log out. The login fields and the
 * solicitud fields are separate, so one flow's progress never overwrites the other's.
 */
package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.models.Persona
import com.ralnevel.personeros.data.models.SolicitudPersonero
import com.ralnevel.personeros.data.models.TokenData
import com.ralnevel.personeros.data.repository.AuthRepository
import com.ralnevel.personeros.data.repository.SolicitudRepository
import com.ralnevel.personeros.utils.JWTUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Estado de la sesión y del formulario público de solicitud. loginSuccess con tokenData lleva a la
 * pantalla de inicio del rol.
 */
data class LoginUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val loginSuccess: Boolean = false,
    val tokenData: TokenData? = null,
    val solicitudLoading: Boolean = false,
    val solicitudError: String? = null
)

/**
 * AndroidViewModel supplies the application context that AuthRepository needs; both repositories
 * are created once per ViewModel instance.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val authRepository = AuthRepository(application.applicationContext)
    private val solicitudRepository = SolicitudRepository()

    /**
     * Every update copies the current value, so fields an update does not name keep what they
     * held.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Runs once per instance, before any login call.
     */
    init {
        restoreSession()
    }

    /**
     * Restaura la sesión guardada; un token vencido no se restaura.
     */
    private fun restoreSession() {
        viewModelScope.launch {
            // first() takes the stored value at this moment and stops collecting, so later changes
            // to tokenData do not restore anything.
            val guardado = authRepository.tokenData.first()
            val token = guardado.accessToken
            // Any failed condition leaves the default state; for example, isLoggedIn true with an
            // expired token keeps loginSuccess false and the form stays on screen.
            if (!guardado.isLoggedIn || token == null || !JWTUtils.isValid(token)) return@launch
            // The repository receives the token before loginSuccess becomes true.
            authRepository.restoreSession(token)
            _uiState.value = _uiState.value.copy(loginSuccess = true, tokenData = guardado)
        }
    }

    fun login(username: String, password: String) {
        viewModelScope.launch {
            // Clearing error here stops a message from an earlier attempt from staying up while
            // the new one runs.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // Success reads the stored session back instead of trusting the response; failure
            // shows the exception's message or a fixed text.
            authRepository.login(username, password).fold(
                onSuccess = { respuesta ->
                    // The repository stores the session only when the response carries a token.
                    val guardado = authRepository.tokenData.first()
                    _uiState.value = if (guardado.isLoggedIn && guardado.accessToken != null) {
                        _uiState.value.copy(isLoading = false, loginSuccess = true, tokenData = guardado)
                    } else {
                        // A successful call that stored no token still counts as a failed login,
                        // shown with the server's message or a fallback.
                        _uiState.value.copy(isLoading = false, error = respuesta.message ?: "No se pudo iniciar sesión")
                    }
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message ?: "Error al iniciar sesión")
                }
            )
        }
    }

    fun logout() {
        // The state is reset at once, so the screens leave the session before the server answers.
        _uiState.value = LoginUiState()
        // The repository call runs in viewModelScope, so it is cancelled if the ViewModel is
        // cleared first.
        viewModelScope.launch { authRepository.logout() }
    }

    /**
     * Envía la solicitud pública para ser personero (POST api/public/solicitud-personero).
     */
    fun enviarSolicitudPersonero(
        dni: String,
        nombres: String,
        apellidos: String,
        telefono: String,
        whatsapp: String?,
        provincia: String,
        distrito: String,
        correo: String?,
        experiencia: String?,
        disponibilidad: String?
    ) {
        // Only the solicitud fields change; isLoading and error are left as they are.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(solicitudLoading = true, solicitudError = null)
            // fecha_registro is today's date in the device time zone as yyyy-MM-dd, with Locale.US
            // so the digits are ASCII. Required text is trimmed; optional fields stay null when
            // null, and an empty whatsapp stays an empty string.
            val solicitud = SolicitudPersonero(
                fecha_registro = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()),
                persona = Persona(
                    dni = dni.trim(),
                    nombre = nombres.trim(),
                    apellidos = apellidos.trim(),
                    telefono1 = telefono.trim(),
                    telefono2 = whatsapp?.trim(),
                    provincia = provincia,
                    distrito = distrito,
                    correo_real = correo?.trim()
                ),
                experiencia_real = experiencia?.trim(),
                disponibilidad_real = disponibilidad
            )
            // Success leaves solicitudLoading false and solicitudError null, with no other field
            // to mark it.
            solicitudRepository.createSolicitud(solicitud).fold(
                onSuccess = { _uiState.value = _uiState.value.copy(solicitudLoading = false) },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(solicitudLoading = false, solicitudError = e.message ?: "Error al enviar la solicitud")
                }
            )
        }
    }
}
