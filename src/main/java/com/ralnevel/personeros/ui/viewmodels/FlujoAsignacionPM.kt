/*
 * Closed set of two assignment flows; an exhaustive when over it needs no else.
 */
package com.ralnevel.personeros.ui.viewmodels

enum class FlujoAsignacionPM {
    DNI_PM_ONPE,

    MESA_MANUAL_RENIEC
}
