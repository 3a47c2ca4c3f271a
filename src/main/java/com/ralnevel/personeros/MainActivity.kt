package com.ralnevel.personeros

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.ralnevel.personeros.ui.theme.CleanBlueColorTheme
import com.ralnevel.personeros.ui.viewmodels.AdminVM
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

class MainActivity : ComponentActivity() {

    /**
     * Each delegate creates its ViewModel lazily on first access and keeps it across configuration
     * changes such as rotation, so state survives the activity being recreated.
     */
    private val loginViewModel: LoginViewModel by viewModels()
    private val superAdminVM: SuperAdminVM by viewModels()
    private val adminVM: AdminVM by viewModels()
    private val personeroCentroVM: PersoneroCentroVM by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Aplicamos el tema específico de Limpio Azul
            CleanBlueColorTheme {
                // Fills the window with the theme background so no screen shows an unpainted area.
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The same activity-scoped instances go to every screen, so all screens share
                    // one state per role.
                    ElectoralPersonerosApp(
                        loginViewModel = loginViewModel,
                        superAdminVM = superAdminVM,
                        adminVM = adminVM,
                        personeroCentroVM = personeroCentroVM
                    )
                }
            }
        }
    }
}
