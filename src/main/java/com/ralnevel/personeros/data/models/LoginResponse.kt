/*
 * Login reply that can hold the token and user under both snake_case and camelCase JSON keys;
 * every field has a default, so any key may be absent.
 */
package com.ralnevel.personeros.data.models

import com.google.gson.annotations.SerializedName

/**
 * When this is built in Kotlin without the aliases, accessToken and tokenType take the
 * access_token and token_type values given earlier in the same list.
 */
data class LoginResponse(
    @SerializedName("access_token")
    val access_token: String? = null,

    @SerializedName("token_type")
    val token_type: String? = "Bearer",

    @SerializedName("user")
    val user: UserResponseData? = null,

    // Estado/compat
    @SerializedName("success")
    val success: Boolean = true,

    @SerializedName("message")
    val message: String? = null,

    // --- Alias de access_token / token_type ---
    @SerializedName("accessToken")
    val accessToken: String? = access_token,

    @SerializedName("tokenType")
    val tokenType: String? = token_type,

    @SerializedName("refreshToken")
    val refreshToken: String? = null,

    @SerializedName("expiresIn")
    val expiresIn: Int? = null,

    @SerializedName("usuario")
    val usuario: Usuario? = null
)
