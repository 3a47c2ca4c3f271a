/*
 * Read-only state for one mesa's detail screen: the centre and mesa identifiers and names, one
 * optional ActaEscrutinioEntity per TipoActa, and the pending validation, error and toast values.
 */
package com.ralnevel.personeros.ui.viewmodels

import com.ralnevel.personeros.data.room.ActaEscrutinioEntity
import com.ralnevel.personeros.data.room.TipoActa
import com.ralnevel.personeros.utils.ValidacionResult

/**
 * entidadesPorTipo starts with every TipoActa key mapped to null, so lookups by type find a key
 * before any acta loads. The generated equals compares ByteArray fields by reference, not by
 * content.
 */
data class ActasMesaDetalleUiState(
    val centroId: Int? = null,
    val mesaNumero: String = "",
    val mesaNombre: String? = null,
    val centroNombre: String? = null,
    val entidadesPorTipo: Map<TipoActa, ActaEscrutinioEntity?> = TipoActa.values().associateWith { null },
    val captureForTipo: TipoActa? = null,
    val showValidationDialog: Pair<ValidacionResult, ByteArray>? = null,
    val pendingIgnorarValidacionBytes: ByteArray? = null,
    val pendingIgnorarValidacionTipo: TipoActa? = null,
    val errorMensaje: String? = null,
    val toastear: String? = null
)
