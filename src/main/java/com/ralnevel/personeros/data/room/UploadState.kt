package com.ralnevel.personeros.data.room

/**
 * Stored by name; ActaDao SQL compares PENDIENTE, FALLO and ENVIADO as literal strings.
 */
enum class UploadState {
    PENDIENTE,   // Capturada, esperando subida
    SUBIENDO,    // En progreso
    ENVIADO,     // Éxito — guardado en backend
    FALLO,       // Error — reintentable
}
