/*
 * Packages a RENIEC lookup as a no-argument function that can be passed directly as a click
 * handler; each call launches a coroutine in the given scope that calls consultarReniecRegistro
 * with the current DNI and setter lambdas.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.runtime.MutableState

import com.ralnevel.personeros.data.models.ReniecResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RegistroConsultaLauncher(
    private val scope: CoroutineScope,
    private val dni: MutableState<String>,
    private val reniecConsultando: MutableState<Boolean>,
    private val reniecError: MutableState<String?>,
    private val reniecResultado: MutableState<ReniecResponse?>,
    private val nombres: MutableState<String>,
    private val apellidos: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            consultarReniecRegistro(
                dni = dni.value,
                setConsultando = { reniecConsultando.value = it },
                setError = { reniecError.value = it },
                setResultado = { reniecResultado.value = it },
                setNombres = { nombres.value = it },
                setApellidos = { apellidos.value = it }
            )
        }
    }
}
