package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.data.room.ActaEscrutinioEntity
import com.ralnevel.personeros.data.room.TipoActa

/** Estado del diálogo de confirmación para eliminar el acta de una mesa. */
data class ActasMesaDetalleDialogEliminarState(
    val tipo: TipoActa? = null,
    val entity: ActaEscrutinioEntity? = null,
    val fechaSubida: String? = null,
    val errorActa: String? = null,
    val mesaNumero: String? = null,
    val centroNombre: String? = null,
)
