package com.ralnevel.personeros

import androidx.navigation.NavOptionsBuilder

/** Clears the whole back stack before navigating. */
val popUpToInclusive: NavOptionsBuilder.() -> Unit = {
        popUpTo(0) { inclusive = true }
    }
