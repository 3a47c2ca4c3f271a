/*
 * Acta status reply whose total and items default to zero and empty when omitted.
 */
package com.ralnevel.personeros.data.models

data class ActaEstadoResponse(
    val ok: Boolean? = null,
    val total: Int = 0,
    val items: List<ActaEstadoItem> = emptyList()
)
