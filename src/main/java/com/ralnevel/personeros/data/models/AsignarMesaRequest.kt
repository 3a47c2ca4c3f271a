/*
 * Holds a JSON body whose keys Gson maps from @SerializedName. It carries nullable integer ids for
 * mesa, solicitud, usuario and centro, each under camelCase and snake_case keys, with an
 * all-lowercase spelling for usuario. It also carries id_solicitud_personero_mesa,
 * id_centro_votacion and free-text observaciones.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * All properties default to null, so an instance can be built with named arguments for only the
 * keys a given call fills, leaving every other key at null.
 */
data class AsignarMesaRequest(
    @SerializedName("idMesa")
    val idMesa: Int? = null,
    @SerializedName("id_mesa")
    val id_mesa: Int? = null,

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


    @SerializedName("idCentro")
    val idCentro: Int? = null,
    @SerializedName("id_centro")
    val id_centro: Int? = null,

    @SerializedName("id_solicitud_personero_mesa")
    val id_solicitud_personero_mesa: Int? = null,
    @SerializedName("id_centro_votacion")
    val id_centro_votacion: Int? = null,
    @SerializedName("observaciones")
    val observaciones: String? = null
)
