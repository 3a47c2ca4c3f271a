package com.ralnevel.personeros.data.repository

/** Result of one acta upload, as ActaEscrutinioRepository.uploadActaRemota builds it. */
sealed class SubirActaResult {
    data class Success(
        val actaIdRemoto: Long?,
        val sha256: String?,
        val sizeBytes: Long?,
        val httpCode: Int
    ) : SubirActaResult()

    data class Error(
        val message: String,
        val httpCode: Int? = null
    ) : SubirActaResult()
}
