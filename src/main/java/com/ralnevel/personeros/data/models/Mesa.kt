/*
 * Holds one mesa as read by Gson from the JSON keys given in each SerializedName. Its derived
 * properties work out occupancy and personero details, preferring the flat API field and falling
 * back to the nested personero object when that field is null.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

data class Mesa(
    @SerializedName("id_mesa") val id_mesa: Int = 0,
    @SerializedName("num_mesa") val num_mesa: String? = null,
    @SerializedName("cod_local") val cod_local: String? = null,
    @SerializedName("codi_ubigeo") val codi_ubigeo: String? = null,
    @SerializedName("nombre_local") val nombre_local: String? = null,
    @SerializedName("direccion_local") val direccion_local: String? = null,
    @SerializedName("departamento") val departamento: String? = null,
    @SerializedName("provincia") val provincia: String? = null,
    @SerializedName("distrito") val distrito: String? = null,
    @SerializedName("estado") val estadoApi: String? = null,
    @SerializedName("personero") val personero: PersoneroMini? = null,
    @SerializedName("id_centro_asignado") val id_centro_asignado: Int? = null,
    @SerializedName("asignada") val asignada_api: Boolean? = null,
    @SerializedName("personero_nombre") val personero_nombre_api: String? = null,
    @SerializedName("personero_dni") val personero_dni_api: String? = null,
    @SerializedName("personero_idusuario") val personero_idusuario_api: Int? = null
) {

    fun getId(): Int? = id_mesa

    /**
     * These getters turn a null field into an empty string, so callers never need null checks.
     */
    fun getNumMesaSeguro(): String = num_mesa ?: ""
    fun getCodLocalSeguro(): String = cod_local ?: ""
    fun getNombreLocalSeguro(): String = nombre_local ?: ""

    val nombreCompleto: String get() = getNumMesaSeguro()

    val totalElectores: Int get() = 0

    val estado: String get() {
        // Usa el estado de la API si está disponible, sino lo calcula a partir de la asignación y del personero.
        return estadoApi ?: if (asignada_api == true || personero?.let {
                // Example: with estadoApi and asignada_api both null, a personero whose only
                // non-null id is id_solicitud still makes the mesa "OCUPADA".
                it.idusuario != null || it.idusuario_id != null || it.id_solicitud != null
            } ?: false) "OCUPADA" else "LIBRE"
    }

    /**
     * The match is exact, so any other estado value, including a lowercase "ocupada" from the API,
     * counts as free.
     */
    val estaLibre: Boolean get() = estado != "OCUPADA"

    val asignada: Boolean get() {
        // An explicit asignada_api of false wins even when estado is "OCUPADA".
        return asignada_api ?: (estado == "OCUPADA")
    }

    /**
     * The API name is returned even if blank; only the fallback name is dropped when blank.
     */
    val personeroNombre: String? get() = personero_nombre_api ?: personero?.nombreCompleto?.takeIf { it.isNotBlank() }
    fun getPersoneroDni(): String? = personero_dni_api ?: personero?.dni
    /**
     * Fallback order is personero_idusuario_api, then personero.idusuario, then
     * personero.idusuario_id.
     */
    fun getPersoneroId(): Int? = personero_idusuario_api ?: personero?.idusuario ?: personero?.idusuario_id

    // Siempre devuelve null.
    fun getUsuario(): Usuario? = null
}
