/*
 * Shows the current RENIEC error message as padded body text in the errorCleanBlue color.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralnevel.personeros.ui.theme.errorCleanBlue

@Composable
fun ColumnScope.ReniecErrorText(
    reniecError: MutableState<String?>
) {
    Text(
        text = reniecError.value!!,
        modifier = Modifier.padding(12.dp),
        color = errorCleanBlue,
        style = MaterialTheme.typography.bodyMedium
    )
}
