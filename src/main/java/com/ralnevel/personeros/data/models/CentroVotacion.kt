/*
 * Holds one voting center parsed from a backend JSON response, with each field mapped to its JSON
 * key and given a default when the key is missing. Some facts can arrive under more than one key,
 * so the derived getters pick the first non-null source in a fixed order and otherwise fall back
 * to zero or a computed value. Every getter recomputes on each access from the constructor values.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * The nullable _api fields tell an absent key apart from a real zero or false. For example, with
 * total_mesas 10, mesas_asignadas 4 and no libres key, mesasLibres is 6; with 12 assigned it is
 * clamped to 0.
 */
data class CentroVotacion(
    // ── Campos del backend ──────────────────────────
    @SerializedName("id_centro") val id_centro: Int = 0,
    @SerializedName("codigo_local") val codigo_local: String = "",
    @SerializedName("ubigeo") val ubigeo: String = "",
    @SerializedName("nombre_local") val nombre_local: String = "",
    @SerializedName("direccion_local") val direccion_local: String = "",
    @SerializedName("departamento") val departamento: String = "",
    @SerializedName("provincia") val provincia: String = "",
    @SerializedName("distrito") val distrito: String = "",
    @SerializedName("total_mesas") val total_mesas_api: Int? = null,
    @SerializedName("mesas_asignadas") val mesas_asignadas_api: Int? = null,
    @SerializedName("personero_centro_id") val personero_centro_id_api: Int? = null,
    @SerializedName("personero_centro_nombre") val personero_centro_nombre_api: String? = null,
    @SerializedName("personeroCentroId") val personeroCentroIdAlt: Int? = null,
    @SerializedName("personeroCentroNombre") val personeroCentroNombreAlt: String? = null,
    @SerializedName("tiene_personero") val tiene_personero_api: Boolean? = null,
    @SerializedName("personero_nombre") val personero_nombre_api: String? = null,
    @SerializedName("personero_idusuario") val personero_idusuario_api: Int? = null,
    @SerializedName("num_mesas_total") val num_mesas_total_api: Int? = null,
    @SerializedName("num_mesas_asignadas") val num_mesas_asignadas_api: Int? = null,
    @SerializedName("num_mesas_libres") val num_mesas_libres_api: Int? = null
) {
    // ── Propiedades derivadas ───────
    val id: Int? get() = id_centro
    val nombre: String get() = nombre_local
    val codigo: String get() = codigo_local

    /**
     * TOTAL de mesas que tiene ESTE centro de votación.
     */
    val totalMesas: Int get() = num_mesas_total_api ?: total_mesas_api ?: 0

    /**
     * Mesas que ya tienen personero asignado.
     */
    val mesasAsignadas: Int get() = num_mesas_asignadas_api ?: mesas_asignadas_api ?: 0

    /**
     * Mesas libres (sin personero todavía).
     */
    val mesasLibres: Int get() = num_mesas_libres_api ?: (totalMesas - mesasAsignadas).coerceAtLeast(0)

    // Equals mesasAsignadas, so it counts tables that have a personero, not distinct people.
    val personerosAsignados: Int get() = mesasAsignadas
    val totalElectores: Int get() = 0

    // Tries personero_idusuario first, then personero_centro_id, then personeroCentroId. If the
    // first is null and the second is 7, the result is 7.
    val personeroCentroId: Int? get() = personero_idusuario_api ?: personero_centro_id_api ?: personeroCentroIdAlt
    // Chosen separately from the id, so the name and the id may come from different keys.
    val personeroCentroNombre: String? get() = personero_nombre_api ?: personero_centro_nombre_api ?: personeroCentroNombreAlt
    // An explicit tiene_personero wins, even false. Without it, a non-null id with a blank name
    // such as "  " gives false.
    val tienePersonero: Boolean get() = tiene_personero_api ?: (personeroCentroId != null && !personeroCentroNombre.isNullOrBlank())
}
