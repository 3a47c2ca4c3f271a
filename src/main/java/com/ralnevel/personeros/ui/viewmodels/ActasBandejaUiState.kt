package com.ralnevel.personeros.ui.viewmodels

import com.ralnevel.personeros.data.room.ActaEscrutinioEntity
import com.ralnevel.personeros.data.room.UploadState

/**
 * Estado de la bandeja de actas de escrutinio para la UI.
 *
 * @property items
 *   Lista cruda de actas almacenadas localmente.
 * @property filtro
 *   Filtro activo sobre [items]. Por defecto [ActasBandejaFiltro.TODOS].
 * @property wifiOnly
 *   Refleja la preferencia “Subir solo con Wi-Fi”.
 * @property sincronizando
 *   true mientras se muestra el indicador de sincronización.
 * @property toastear
 *   Mensaje transitorio para mostrar y luego consumir.
 */
data class ActasBandejaUiState(
    val items: List<ActaEscrutinioEntity> = emptyList(),
    val filtro: ActasBandejaFiltro = ActasBandejaFiltro.TODOS,
    val wifiOnly: Boolean = true,
    val sincronizando: Boolean = false,
    val toastear: String? = null
) {
    /** Lista filtrada según [filtro]. */
    val itemsFiltrados: List<ActaEscrutinioEntity>
        get() = items.filter {
            when (filtro) {
                ActasBandejaFiltro.TODOS -> true
                ActasBandejaFiltro.PENDIENTES -> it.upload_state == UploadState.PENDIENTE
                ActasBandejaFiltro.SUBIENDO -> it.upload_state == UploadState.SUBIENDO
                ActasBandejaFiltro.ENVIADOS -> it.upload_state == UploadState.ENVIADO
                ActasBandejaFiltro.FALLARON -> it.upload_state == UploadState.FALLO
            }
        }
}
