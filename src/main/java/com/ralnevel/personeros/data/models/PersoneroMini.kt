/*
 * Holds a compact personero record read by Gson, where any field may be missing. The helpers
 * rebuild first name, surnames and full name from the separate fields, or else from
 * nombre_completo.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

data class PersoneroMini(
    @SerializedName("idusuario") val idusuario: Int? = null,
    @SerializedName("idusuario_id") val idusuario_id: Int? = null,
    @SerializedName("id_solicitud") val id_solicitud: Int? = null,
    
    // Campos separados
    @SerializedName("nombre") val nombre: String? = null,
    @SerializedName("apellidos") val apellidos: String? = null,
    
    // Campo combinado (respaldo)
    @SerializedName("nombre_completo") val nombre_completo: String? = null,
    
    @SerializedName("dni") val dni: String? = null,
    @SerializedName("telefono1") val telefono1: String? = null
) {
    // Helpers para obtener datos seguros
    fun getNombreSeguro(): String = nombre ?: nombre_completo?.split(" ")?.firstOrNull() ?: ""
    /**
     * Splits only at the first space, so "Ana María Pérez" gives "María Pérez". A single word
     * gives "".
     */
    fun getApellidosSeguro(): String = apellidos ?: (nombre_completo?.split(" ", limit = 2)?.getOrNull(1) ?: "")
    /**
     * The trim drops the joining space when one part is empty. For example, nombre "Ana" alone
     * gives "Ana". This is never null.
     */
    val nombreCompleto: String? get() = nombre_completo ?: "${getNombreSeguro()} ${getApellidosSeguro()}".trim()
}
