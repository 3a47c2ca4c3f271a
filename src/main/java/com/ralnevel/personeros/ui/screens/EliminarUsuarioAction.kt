/*
 * Callback bound to one Usuario that reads its idusuario each time it runs and passes that id to
 * deleteUsuario.
 */
package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.data.models.Usuario
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

internal class EliminarUsuarioAction(private val viewModel: SuperAdminVM, private val usuario: Usuario) : () -> Unit {
    override fun invoke() = viewModel.deleteUsuario(usuario.idusuario)
}
