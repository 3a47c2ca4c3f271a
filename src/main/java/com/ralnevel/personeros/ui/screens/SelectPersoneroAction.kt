package com.ralnevel.personeros.ui.screens

import com.ralnevel.personeros.data.models.PersoneroDisponible
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM

// Acción al elegir un personero disponible de la lista
fun selectPersoneroAction(viewModel: PersoneroCentroVM, p: PersoneroDisponible): () -> Unit = {
    viewModel.selectPersonero(p)
}
