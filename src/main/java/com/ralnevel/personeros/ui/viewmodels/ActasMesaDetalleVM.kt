package com.ralnevel.personeros.ui.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnevel.personeros.data.models.EliminarActaResult
import com.ralnevel.personeros.data.repository.ActaEscrutinioRepository
import com.ralnevel.personeros.data.repository.SubirActaResult
import com.ralnevel.personeros.data.room.ActaEscrutinioEntity
import com.ralnevel.personeros.data.room.TipoActa
import com.ralnevel.personeros.data.room.UploadState
import com.ralnevel.personeros.utils.ValidacionResult
import com.ralnevel.personeros.workers.ActaUploadWorker
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

/**
 * Screen state for one mesa. Callers read it through ui; only this class writes _ui.
 */
class ActasMesaDetalleVM(app: Application) : AndroidViewModel(app) {
    private val repo = ActaEscrutinioRepository(app)
    private val _ui = MutableStateFlow(ActasMesaDetalleUiState())
    val ui = _ui.asStateFlow()

    /**
     * Records the mesa identity that the capture, upload and delete actions later read from ui.
     * The repository identifies the mesa by centroId and mesaNumero.
     */
    fun init(centroId: Int, mesaNumero: String, mesaNombre: String?, centroNombre: String?) {
        // Any failure still ends in the same state, plus an error text, and observation still
        // starts, so the user can continue or go back.
        try {
            // tryEmit on a MutableStateFlow never fails, so this always sets the value.
            _ui.tryEmit(_ui.value.copy(centroId = centroId, mesaNumero = mesaNumero, mesaNombre = mesaNombre, centroNombre = centroNombre, errorMensaje = null))
            observarPorMesa(centroId, mesaNumero)
        } catch (t: Throwable) { Log.e("ActasDetalleVM", "init crash catch", t); _ui.tryEmit(_ui.value.copy(centroId = centroId, mesaNumero = mesaNumero, mesaNombre = mesaNombre, centroNombre = centroNombre, errorMensaje = "Ocurrió un error al preparar la mesa. Puede continuar o volver.")); observarPorMesa(centroId, mesaNumero) }
    }

    // Por cada tipo de acta, guarda la última entidad de la mesa que tenga imagen local
    private fun observarPorMesa(centroId: Int, mesaNumero: String) { viewModelScope.launch(Dispatchers.IO) { try { repo.observePorMesa(centroId, mesaNumero).catch { t -> Log.e("ActasDetalleVM", "observarPorMesa catch flow", t); emit(emptyList()) }.collect { lista -> val mapa: Map<TipoActa, ActaEscrutinioEntity?> = TipoActa.values().associateWith { tipo -> runCatching { lista.lastOrNull { it.tipo_acta == tipo && !it.image_local_path.isNullOrBlank() } }.getOrNull() }; _ui.update { it.copy(entidadesPorTipo = mapa) } } } catch (t: Throwable) { Log.e("ActasDetalleVM", "observarPorMesa global catch", t); val mapa: Map<TipoActa, ActaEscrutinioEntity?> = TipoActa.values().associateWith { null }; _ui.update { it.copy(entidadesPorTipo = mapa, errorMensaje = t.message?.take(200)) } } } }

    /**
     * Setting a capture type also closes any open validation dialog. procesarJpegCapturado reads
     * this type to know which acta the photo belongs to.
     */
    fun iniciarCaptura(tipo: TipoActa) { _ui.tryEmit(_ui.value.copy(captureForTipo = tipo, showValidationDialog = null)) }
    fun cancelarCaptura() { _ui.tryEmit(_ui.value.copy(captureForTipo = null, showValidationDialog = null)) }

    // Devuelve false solo si el servidor confirma que el acta ya existe y no admite otra subida
    suspend fun prevalidarDuplicidadRemota(tipo: TipoActa): Boolean { val st = _ui.value; val centroId = st.centroId ?: return true; if (st.mesaNumero.isBlank()) return true; val res = runCatching { repo.existeActaRemoto(centroId, st.mesaNumero, tipo).getOrThrow() }.getOrNull(); if (res != null) { if (res.bloqueada || (!res.permite_subida && res.existe)) { val createdAt = res.info?.get("created_at") as? String; val whenStr = createdAt?.take(16)?.replace("T", " "); val tipoLbl = if (tipo == TipoActa.REGIONAL) "Regional" else "Provincial - Distrital"; _ui.update { it.copy(toastear = "🚫 Acta $tipoLbl mesa ${st.mesaNumero} YA FUE SUBIDA${whenStr?.let { " el $it" } ?: ""}. Para reemplazarla, el Administrador debe eliminarla primero desde la web oficial.") }; return false }; return true } else { _ui.update { it.copy(toastear = "⚠️ No se pudo validar duplicidad en el servidor. Revise internet.") }; return true } }

    /**
     * Returns (null, null) without touching state when no centroId or capture type is set. When
     * validation fails, the bytes and type are kept in the pending fields and captureForTipo is
     * cleared, so the dialog can retry or force-save the same image. Only a passing image enqueues
     * the upload worker.
     */
    suspend fun procesarJpegCapturado(bytes: ByteArray): Pair<ActaEscrutinioEntity?, ValidacionResult?> { val st = _ui.value; val centroId = st.centroId ?: return Pair(null, null); val tipo = st.captureForTipo ?: return Pair(null, null); return withContext(Dispatchers.IO) { val (entity, validation) = repo.guardarImagenEnLocal(jpegBytes = bytes, centroId = centroId, mesaNumero = st.mesaNumero, tipo = tipo, metadata = mapOf("captura_ts" to System.currentTimeMillis(), "captura_usuario" to "personero_centro")); if (!validation.ok) { _ui.update { it.copy(captureForTipo = null, showValidationDialog = validation to bytes, pendingIgnorarValidacionBytes = bytes, pendingIgnorarValidacionTipo = tipo, errorMensaje = validation.motivo) }; return@withContext Pair(null, validation) }; ActaUploadWorker.enqueue(getApplication()); _ui.update { it.copy(captureForTipo = null, showValidationDialog = null, pendingIgnorarValidacionBytes = null, pendingIgnorarValidacionTipo = null, errorMensaje = null, toastear = "✓ Acta ${tipo.name} guardada. En cola para enviar.") }; Pair(entity, validation) } }

    /**
     * The pending type comes first because a failed validation has already cleared captureForTipo.
     * Without it, repeating after a rejected photo would not reopen capture.
     */
    fun repetirCaptura() { val actual = _ui.value; val tipo = actual.pendingIgnorarValidacionTipo ?: actual.captureForTipo; _ui.tryEmit(actual.copy(showValidationDialog = null, pendingIgnorarValidacionBytes = null, pendingIgnorarValidacionTipo = null)); if (tipo != null) iniciarCaptura(tipo) }

    // Guarda la imagen rechazada por la validación local, dejando constancia del motivo original
    fun guardarConAvisoAunqueValidacionFallo() { val actual = _ui.value; val bytes = actual.pendingIgnorarValidacionBytes ?: actual.showValidationDialog?.second; val tipo = actual.pendingIgnorarValidacionTipo ?: actual.captureForTipo; val centroId = actual.centroId; val validacionOriginal = actual.showValidationDialog?.first; if (bytes == null || tipo == null || centroId == null) { _ui.update { it.copy(showValidationDialog = null, toastear = "No hay imagen para guardar. Repita la captura.") }; return }; _ui.update { it.copy(showValidationDialog = null) }; viewModelScope.launch { val (entity, validation) = repo.guardarImagenEnLocal(jpegBytes = bytes, centroId = centroId, mesaNumero = actual.mesaNumero, tipo = tipo, metadata = mapOf("captura_ts" to System.currentTimeMillis(), "captura_usuario" to "personero_centro", "ignorar_validacion_origen" to "dialogo_usuario_forzado", "validacion_original_motivo" to (validacionOriginal?.motivo ?: "desconocido")), guardarAunqueValidacionFalle = true); val ok = entity.id_local > 0 && !entity.image_local_path.isNullOrBlank(); ActaUploadWorker.enqueue(getApplication()); val okText = if (ok) "Guardado con aviso (${validacionOriginal?.motivo?.take(35) ?: validation.motivo.take(35)}). En cola para enviar." else "Error guardando imagen pese al aviso. Repita."; _ui.update { it.copy(pendingIgnorarValidacionBytes = null, pendingIgnorarValidacionTipo = null, errorMensaje = if (ok) null else "No se pudo guardar archivo de imagen", toastear = okText) } } }

    /**
     * The row is set to SUBIENDO at 10 before any progress arrives. Each progress callback starts
     * its own coroutine, so the callback never waits on the database write; those writes are joined
     * before the final state is written, so a late one cannot overwrite it. The stored error text
     * is cut to 180 characters and the message to 80.
     */
    fun reintentarUploadIndividual(entity: ActaEscrutinioEntity) { viewModelScope.launch { repo.updateEstado(entity.id_local, UploadState.SUBIENDO, 10); val progresos = mutableListOf<Job>(); val res = repo.uploadActaRemota(entity) { progress -> progresos += viewModelScope.launch { repo.updateEstado(entity.id_local, UploadState.SUBIENDO, progress) } }; progresos.joinAll(); when (res) { is SubirActaResult.Success -> { repo.marcarEnviado(entity.id_local, res.actaIdRemoto); _ui.update { it.copy(toastear = "✓ Acta subida correctamente.") } }; is SubirActaResult.Error -> { repo.updateEstado(entity.id_local, UploadState.FALLO, 0, res.message.take(180)); _ui.update { it.copy(errorMensaje = res.message, toastear = "Fallo subida: ${res.message.take(80)}") } }; else -> {} } } }

    // Tras la confirmación del usuario, elimina el acta del servidor y luego su registro e imagen locales
    fun eliminar(entity: ActaEscrutinioEntity, solicitarConfirmacion: (() -> Unit) -> Unit) { solicitarConfirmacion { viewModelScope.launch { val idRemoto = entity.id_acta_remoto ?: 0L; if (idRemoto <= 0L) { _ui.update { it.copy(toastear = "Acta no enviada aún; no puede eliminarse del servidor.") }; return@launch }; val res = repo.eliminarActaRemota(idRemoto); if (res !is EliminarActaResult.Success) { if (res is EliminarActaResult.Error) { _ui.update { it.copy(errorMensaje = res.message, toastear = "Fallo eliminación: ${res.message.take(70)}") } }; return@launch }; runCatching { repo.eliminarPorIdLocal(entity.id_local); val f = File(entity.image_local_path!!); if (f.exists()) runCatching { f.delete() } }; val mensajeFinal = buildString { append("✓ Acta eliminada") ; if (res.alreadyDeleted) append(" (previamente eliminada)") ; append(" correctamente"); append(" (${res.metodo}).") }; _ui.update { it.copy(captureForTipo = null, showValidationDialog = null, pendingIgnorarValidacionBytes = null, pendingIgnorarValidacionTipo = null, toastear = mensajeFinal) } } } }

    /**
     * Clearing toastear after each use matters because a StateFlow skips an emission equal to its
     * current value. Without the reset, the same message text set twice in a row would not be
     * shown again.
     */
    fun consumirToast() { _ui.tryEmit(_ui.value.copy(toastear = null)) }
    /**
     * Clears only errorMensaje. Any pending capture data and toastear are left as they are.
     */
    fun limpiarError() { _ui.tryEmit(_ui.value.copy(errorMensaje = null)) }
}
