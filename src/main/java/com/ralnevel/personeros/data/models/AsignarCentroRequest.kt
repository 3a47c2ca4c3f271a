/*
 * Holds a JSON body whose keys Gson maps from the @SerializedName annotations. It carries a centro
 * id, a solicitud id and a usuario id, each under more than one key spelling, plus optional
 * free-text observaciones.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a caller sets only the key variants it
 * needs, using named arguments.
 */
data class AsignarCentroRequest(
    @SerializedName("idCentro")
    val idCentro: Int? = null,
    @SerializedName("id_centro")
    val id_centro: Int? = null,

    @SerializedName("idSolicitud")
    val idSolicitud: Int? = null,
    @SerializedName("id_solicitud")
    val id_solicitud: Int? = null,

    @SerializedName("idUsuario")
    val idUsuario: Int? = null,
    @SerializedName("id_usuario")
    val id_usuario: Int? = null,
    @SerializedName("idusuario")
    val idusuario: Int? = null,

    @SerializedName("observaciones")
    val observaciones: String? = null
)
