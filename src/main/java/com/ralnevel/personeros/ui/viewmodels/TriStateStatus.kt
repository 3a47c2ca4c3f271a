/*
 * Models a status with two definite values plus an undecided third.
 */
package com.ralnevel.personeros.ui.viewmodels

enum class TriStateStatus {
    ON,
    OFF,
    INDETERMINATE
}
