package com.ralnevel.personeros.ui.viewmodels

enum class ActasBandejaFiltro {
    TODOS, PENDIENTES, SUBIENDO, ENVIADOS, FALLARON
}
