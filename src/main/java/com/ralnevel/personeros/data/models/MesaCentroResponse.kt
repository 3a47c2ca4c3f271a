package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Un elemento de la lista de mesas de un centro de votación.
 */
data class MesaCentroResponse(
    @SerializedName("id_mesa")
    val id_mesa: Int = 0,

    @SerializedName("num_mesa")
    val num_mesa: String? = null,

    @SerializedName("cod_local")
    val cod_local: String? = null,

    @SerializedName("codi_ubigeo")
    val codi_ubigeo: String? = null,

    @SerializedName("nombre_local")
    val nombre_local: String? = null,

    @SerializedName("direccion_local")
    val direccion_local: String? = null,

    @SerializedName("departamento")
    val departamento: String? = null,

    @SerializedName("provincia")
    val provincia: String? = null,

    @SerializedName("distrito")
    val distrito: String? = null,

    @SerializedName("estado")
    val estado: String? = null,  // "LIBRE", "OCUPADA" (si no viene, estadoSeguro infiere desde personero)

    @SerializedName("personero")
    val personero: PersoneroMini? = null,

    @SerializedName("asignada")
    val asignada_api: Boolean? = null,

    @SerializedName("personero_nombre")
    val personero_nombre_api: String? = null,  // Fallback de la API (nombre del personero asignado)

    @SerializedName("personero_dni")
    val personero_dni_api: String? = null,     // Fallback de la API (DNI del personero)

    @SerializedName("personero_idusuario")
    val personero_idusuario_api: Int? = null   // Fallback del ID de usuario del personero
) {
    /**
     * Determina si la mesa está libre (sin personero asignado).
     * Prioriza el flag de la API; si no viene, un estado OCUPADA la marca como asignada
     * y en otro caso se infiere desde el objeto personero.
     */
    val estaLibre: Boolean
        get() {
            // The API flag wins over estado, so asignada=false with estado "OCUPADA" still counts
            // as free. Unlike asignada, an estado such as "LIBRE" does not stop the personero
            // check below.
            val estaAsignada = asignada_api
                ?: if (estado == "OCUPADA") true
                else (personero?.let { 
                    // Any one of the three ids marks the personero as assigned. A personero with
                    // all three null counts as free.
                    it.idusuario != null || it.idusuario_id != null || it.id_solicitud != null 
                } ?: false)

            return !estaAsignada
        }

    /**
     * Estado seguro de la mesa para UI:
     * - Usa estado explícito del backend si existe.
     * - Si no viene estado, intenta inferir OCUPADA/LIBRE desde personero/flag.
     */
    val estadoSeguro: String
        get() {
            // Any non-null estado is returned unchanged, even a value other than "LIBRE" or
            // "OCUPADA".
            estado?.let { return it }
            // A missing flag counts the same as false here.
            val ocupadaPorFlag = asignada_api == true
            val ocupadaPorPersonero = personero?.let { 
                it.idusuario != null || it.idusuario_id != null || it.id_solicitud != null 
            } ?: false
            return if (ocupadaPorFlag || ocupadaPorPersonero) "OCUPADA" else "LIBRE"
        }

    /**
     * Indica si la mesa está asignada/ocupada.
     * Prioriza el flag de la API y usa estadoSeguro como fallback.
     */
    val asignada: Boolean
        get() {
            // An explicit false returns false even when estado is "OCUPADA".
            asignada_api?.let { return it }
            return estadoSeguro == "OCUPADA"
        }

    /**
     * Obtiene el nombre del personero con fallback entre objeto personero y campos directos de la API.
     */
    fun getPersoneroNombre(): String? {
        // The API name wins even if blank. Only the nested name is filtered for blank.
        return personero_nombre_api ?: personero?.nombreCompleto?.takeIf { !it.isNullOrBlank() }
    }

    /**
     * Obtiene el DNI del personero con fallback entre objeto personero y campos directos de la API.
     */
    fun getPersoneroDni(): String? {
        return personero_dni_api ?: personero?.dni
    }

    /**
     * Obtiene el ID de usuario del personero con fallback entre objeto personero y campos directos de la API.
     */
    fun getPersoneroIdUsuario(): Int? {
        // Order: API field, then idusuario, then idusuario_id. id_solicitud is never used here.
        return personero_idusuario_api ?: (personero?.idusuario ?: personero?.idusuario_id)
    }
}
