/*
 * Immutable state holding loading and error flags, the assigned centro, a page of mesas with
 * paging counters, and the whole local escrutinio queue. The counters below are recomputed from
 * localColaTodos on each read, so copying the state with a new queue updates them.
 */
package com.ralnevel.personeros.ui.viewmodels

import com.ralnevel.personeros.data.models.ActaCentroInfo
import com.ralnevel.personeros.data.models.ActaMesaItem
import com.ralnevel.personeros.data.room.ActaEscrutinioEntity
import com.ralnevel.personeros.data.room.UploadState

data class ActasInicioUiState(
    val cargando: Boolean = true,
    val error: String? = null,
    val centroAsignado: ActaCentroInfo? = null,
    val centroAsignadoId: Int? = null,
    val mesas: List<ActaMesaItem> = emptyList(),
    val localColaTodos: List<ActaEscrutinioEntity> = emptyList(),
    val buscadorMesa: String = "",
    val wifiOnly: Boolean = true,
    val ultimaSync: Long? = null,
    val esJurisdiccional: Boolean = false,
    val titulo: String? = null,
    val pageActual: Int = 0,
    val pageSize: Int = 50,
    val totalPages: Int = 0,
    val hasMore: Boolean = false,
    val cargandoMasPaginas: Boolean = false,
    val totalMesasRemotas: Int = 0
) {
    val mesasFiltradas: List<ActaMesaItem> get() = mesas
    val totalRegistradasLocal: Int get() = localColaTodos.size
    /**
     * Uploads still in progress count as pending, so a queue in states PENDIENTE, SUBIENDO,
     * ENVIADO, FALLO gives 2 pending, 1 sent and 1 failed out of a total of 4.
     */
    val pendientesLocal: Int get() = localColaTodos.count { it.upload_state == UploadState.PENDIENTE || it.upload_state == UploadState.SUBIENDO }
    val enviadosLocal: Int get() = localColaTodos.count { it.upload_state == UploadState.ENVIADO }
    val fallidosLocal: Int get() = localColaTodos.count { it.upload_state == UploadState.FALLO }
}
