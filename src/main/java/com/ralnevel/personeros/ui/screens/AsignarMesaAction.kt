package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.data.models.Mesa

// Clase externa para manejo de lógica de asignación de mesa
class AsignarMesaAction(private val onAsignarMesa: (Mesa) -> Unit,private val mesa: Mesa): () -> Unit{
    /**
     * Forwards the whole captured Mesa to the callback on every call.
     */
    override fun invoke(){
        onAsignarMesa(mesa)
    }
}
