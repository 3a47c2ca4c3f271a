/*
 * Binds a Mesa to a callback as a no-argument function that passes only its id_mesa.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.data.models.Mesa

class DesasignarMesaAction(private val onDesasignarMesa: (Int) -> Unit,private val mesa: Mesa): () -> Unit{
    override fun invoke(){
        onDesasignarMesa(mesa.id_mesa)
    }
}
