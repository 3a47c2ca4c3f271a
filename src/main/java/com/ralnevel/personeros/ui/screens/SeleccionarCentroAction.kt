/*
 * Callback bound to one CentroVotacion and passed unchanged to seleccionarCentro on every
 * invocation, so each centre needs its own instance.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class SeleccionarCentroAction(private val viewModel: SuperAdminVM, private val centro: CentroVotacion) : () -> Unit {
    override fun invoke() = viewModel.seleccionarCentro(centro)
}
