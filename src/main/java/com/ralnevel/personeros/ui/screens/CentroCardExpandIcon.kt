/*
 * Draws a card's expand or collapse arrow, tinted with primaryCleanBlue.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ralnevel.personeros.ui.theme.primaryCleanBlue

@Composable
fun CentroCardExpandIcon(
    isExpanded: Boolean
) {
    // Shows ExpandLess while isExpanded is true and ExpandMore otherwise; with no
    // contentDescription, accessibility services skip it.
    Icon(
        imageVector = if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
        contentDescription = null,
        tint = primaryCleanBlue
    )
}
