/*
 * One page of mesas for a centro, with totals and paging fields telling whether more pages follow.
 */
package com.ralnevel.personeros.data.models

data class ActaMesaResponse(
    val ok: Boolean? = null,
    val centro: ActaCentroInfo? = null,
    val total_mesas: Int = 0,
    val mesas: List<ActaMesaItem> = emptyList(),
    val page: Int = 0,
    val size: Int = 50,
    val total_pages: Int = 0,
    val has_more: Boolean = false
)
