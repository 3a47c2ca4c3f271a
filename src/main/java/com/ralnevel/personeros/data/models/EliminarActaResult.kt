/*
 * Outcome of deleting an acta as either Success or Error, which a when expression can match
 * exhaustively.
 */
package com.ralnevel.personeros.data.models

/**
 * Resultado del borrado.
 */
sealed class EliminarActaResult {
    /**
     * idEliminada, metodo and alreadyDeleted are non-null here, unlike their nullable counterparts
     * in EliminarActaResponse.
     */
    data class Success(
        val idEliminada: Long,
        val metodo: String,
        val alreadyDeleted: Boolean,
        val deletedAt: String?
    ) : EliminarActaResult()

    data class Error(
        val message: String,
        val codigoHttp: Int = 0
    ) : EliminarActaResult()
}
