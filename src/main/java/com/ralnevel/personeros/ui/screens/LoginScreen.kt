/*
 * Sign-in screen. Usuario and password live in local state and reach LoginViewModel only when the
 * button calls login; the view model's uiState then drives the error line and the loading spinner.
 * A text button sets mostrarSolicitud, which shows RegistroSolicitudModal on top of the form,
 * using the same view model.
 */
package com.ralnevel.personeros.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.ralnevel.personeros.ui.theme.primaryCleanBlue
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel

/** Sign-in form; the backend checks the credentials. It also opens the public personero request. */
@Composable
fun LoginScreen(viewModel: LoginViewModel) {
    val state by viewModel.uiState.collectAsState()
    // Plain remember, so typed text is lost if the activity is recreated; nothing is sent to the
    // view model while typing.
    var usuario by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var mostrarSolicitud by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Personeros Loreto", color = primaryCleanBlue, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(24.dp))
        // singleLine keeps Enter from adding a newline to the user name.
        OutlinedTextField(value = usuario, onValueChange = { usuario = it }, label = { Text("Usuario") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = password, onValueChange = { password = it }, label = { Text("Contraseña") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth()
        )
        // The error text comes only from the view model's state; this form does no local checks.
        state.error?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(20.dp))
        // Empty fields are passed as they are; rejecting them is left to login and the backend.
        Button(
            onClick = { viewModel.login(usuario, password) },
            enabled = !state.isLoading,
            colors = ButtonDefaults.buttonColors(containerColor = primaryCleanBlue),
            modifier = Modifier.fillMaxWidth().height(48.dp)
        ) {
            // The button's fixed 48dp height keeps its size the same when the spinner replaces the
            // label.
            if (state.isLoading) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(22.dp))
            else Text("Ingresar")
        }
        Spacer(Modifier.height(12.dp))
        TextButton(onClick = { mostrarSolicitud = true }) { Text("Quiero ser personero") }
    }

    // Placed after the Column so the modal draws over the form; its onDismiss clears the flag,
    // which removes it.
    if (mostrarSolicitud) {
        RegistroSolicitudModal(viewModel = viewModel, onDismiss = { mostrarSolicitud = false })
    }
}
