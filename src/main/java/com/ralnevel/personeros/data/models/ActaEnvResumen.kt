/*
 * Optional id, creation time, SHA-256 digest and byte size of an acta.
 */
package com.ralnevel.personeros.data.models

data class ActaEnvResumen(
val id: Long? = null,
val created_at: String? = null,
val sha256: String? = null,
val size_bytes: Long? = null
)
