/*
 * Hosts the whole app in one Compose navigation graph that starts at the login screen and then
 * switches to a home screen chosen from the role in the login token. MainActivity creates four
 * activity-scoped view models and hands them to ElectoralPersonerosApp, which collects
 * LoginViewModel's state. When a login succeeds, an effect navigates to the role's home route,
 * clears the back stack and copies the assigned province and district into AdminVM. The same role
 * picks the bottom bar items, and an item with an empty route resolves to that role's home route.
 * Each destination wraps a route object or screen, and FallbackMesaDetalleNoData is a standalone
 * screen for a mesa whose data is missing.
 */
package com.ralnevel.personeros

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AssignmentInd
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ralnevel.personeros.data.repository.ActaEscrutinioRepository
import com.ralnevel.personeros.data.repository.MesaDetalleArgs
import com.ralnevel.personeros.ui.screens.ActasInicioScreen
import com.ralnevel.personeros.ui.screens.LoginScreen
import com.ralnevel.personeros.ui.theme.CleanBlueColorTheme
import com.ralnevel.personeros.ui.viewmodels.ActasInicioVM
import com.ralnevel.personeros.ui.viewmodels.AdminVM
import com.ralnevel.personeros.ui.viewmodels.LoginViewModel
import com.ralnevel.personeros.ui.viewmodels.PersoneroCentroVM
import com.ralnevel.personeros.ui.viewmodels.SuperAdminVM

/**
 * Holds the view models at activity scope so that every destination in the graph shares the same
 * instances, and they outlive configuration changes such as rotation.
 */
class MainActivity : ComponentActivity() {

    /**
     * The same LoginViewModel is passed to the login screen and to most routes, so all of them see
     * one session state.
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
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The view models are passed explicitly rather than being looked up inside
                    // each destination, which keeps one instance per activity.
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

/**
 * The role is uppercased before matching, so "administrador" and "ADMINISTRADOR" both get four
 * items. A null role, "PERSONERO_MESA" and any unknown value fall to the last branch with three
 * items. The admin and super admin "Inicio" items use an empty route, which the bottom bar
 * replaces with homeRouteFor at click time.
 */
private fun bottomNavItemsFor(rol: String?): List<BottomNavItem> = when (rol?.uppercase()) {
    "ADMINISTRADOR" -> listOf(
        BottomNavItem("", "Inicio", Icons.Default.Home),
        BottomNavItem(Screen.ActasInicioJurisdiccional.route, "Actas", Icons.Default.EditNote),
        BottomNavItem(Screen.PersoneroCentro.route, "Asignaciones", Icons.Default.AssignmentInd),
        BottomNavItem(Screen.Perfil.route, "Perfil", Icons.Default.Person)
    )
    "SUPER_ADMIN" -> listOf(
        BottomNavItem("", "Inicio", Icons.Default.Home),
        BottomNavItem(Screen.Solicitudes.route, "Solicitudes", Icons.Default.CalendarMonth),
        BottomNavItem(Screen.PersoneroCentro.route, "Asignaciones", Icons.Default.AssignmentInd),
        BottomNavItem(Screen.Perfil.route, "Perfil", Icons.Default.Person)
    )
    "PERSONERO_CENTRO" -> listOf(
        BottomNavItem(Screen.InicioPersoneroCentro.route, "Inicio", Icons.Default.Home),
        BottomNavItem(Screen.PersoneroCentro.route, "Asignaciones", Icons.Default.AssignmentInd),
        BottomNavItem(Screen.Perfil.route, "Perfil", Icons.Default.Person)
    )
    else -> listOf(
        BottomNavItem(Screen.InicioPersoneroMesa.route, "Inicio", Icons.Default.Home),
        BottomNavItem(Screen.ManualPersonero.route, "Manual", Icons.Default.MenuBook),
        BottomNavItem(Screen.Perfil.route, "Perfil", Icons.Default.Person)
    )
}

/**
 * The "PERSONERO_MESA" branch and the fallback give the same route, so a null or unknown role
 * still lands on the mesa home screen.
 */
private fun homeRouteFor(rol: String?): String = when (rol?.uppercase()) {
    "SUPER_ADMIN" -> Screen.SuperAdmin.route
    "ADMINISTRADOR" -> Screen.AdminDashboard.route
    "PERSONERO_CENTRO" -> Screen.InicioPersoneroCentro.route
    "PERSONERO_MESA" -> Screen.InicioPersoneroMesa.route
    else -> Screen.InicioPersoneroMesa.route
}

/**
 * All four home screens are treated as one tab, so the "Inicio" item stays highlighted whichever
 * home screen is showing.
 */
private fun isHomeRoute(route: String?): Boolean = route in setOf(
    Screen.SuperAdmin.route,
    Screen.AdminDashboard.route,
    Screen.InicioPersoneroCentro.route,
    Screen.InicioPersoneroMesa.route
)

@Composable
fun ElectoralPersonerosApp(
    loginViewModel: LoginViewModel,
    superAdminVM: SuperAdminVM,
    adminVM: AdminVM,
    personeroCentroVM: PersoneroCentroVM
) {
    val navController = rememberNavController()
    val loginState by loginViewModel.uiState.collectAsState()
    // This stays null until the NavHost has placed its start destination, and both the login
    // effect and the bottom bar test for that.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // Null before login. The routes below receive it as an empty string through orEmpty().
    val currentRol = loginState.tokenData?.rol

    // Keyed on both the success flag and the role, so it runs again if the role changes after
    // login, not only on the first success. It also waits for the NavHost to place its first
    // destination: a session restored at start can arrive before the graph is set.
    LaunchedEffect(loginState.loginSuccess, loginState.tokenData?.rol, currentRoute != null) {
        // Both checks are needed: navigating before the graph is set would have no destination to
        // start from.
        if (loginState.loginSuccess && currentRoute != null) {
            val destination = homeRouteFor(loginState.tokenData?.rol)
            navController.navigate(destination) {
                // popUpTo(0) with inclusive removes every entry, Login included, so pressing back
                // from the home screen does not return to the login form.
                popUpTo(0) { inclusive = true }
            }

            // Only non-null token fields are forwarded, so AdminVM keeps whatever values it
            // already had when the token lacks them.
            loginState.tokenData?.provinciaAsignada?.let { adminVM.setProvinciaAsignada(it) }
            loginState.tokenData?.distritoAsignado?.let { adminVM.setDistritoAsignado(it) }
        }
    }

    // Hides the bar on the login screen and during the first frame, before any destination exists.
    val showBottomNav = currentRoute != null && currentRoute != Screen.Login.route
    val bottomNavItems = bottomNavItemsFor(currentRol)

    Scaffold(
        bottomBar = {
            if (showBottomNav) {
                NavigationBar(containerColor = Color.White) {
                    bottomNavItems.forEach { item ->
                        // An empty route stands for the role's own home screen
                        val targetRoute = item.route.ifEmpty { homeRouteFor(currentRol) }
                        // Example: for an admin, "Inicio" targets AdminDashboard, which is a home
                        // route, so it is selected while currentRoute is any of the four home
                        // routes. "Actas" targets a non-home route and is selected only on an
                        // exact match.
                        val selected = if (isHomeRoute(targetRoute)) isHomeRoute(currentRoute) else currentRoute == targetRoute
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                navController.navigate(targetRoute) {
                                    // launchSingleTop stops repeated taps on the current tab from
                                    // stacking copies of the same destination.
                                    launchSingleTop = true
                                    if (isHomeRoute(targetRoute)) {
                                        restoreState = false
                                    }
                                }
                            },
                            icon = { Icon(item.icon, contentDescription = item.label) },
                            label = { Text(item.label) }
                        )
                    }
                }
            }
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Login.route,
            modifier = Modifier.padding(innerPadding)
        ) {
            // Login
            composable(Screen.Login.route) {
                // Login has no callback to leave the screen. Leaving it happens only through the
                // loginSuccess effect above.
                LoginScreen(viewModel = loginViewModel)
            }

            // Super Admin
            composable(Screen.SuperAdmin.route) {
                // Route objects are built on each composition and invoked with the
                // AnimatedContentScope receiver and the back stack entry.
                SuperAdminRoute(superAdminVM, loginViewModel, navController)(this, it)
            }

            composable(Screen.Solicitudes.route) {
                SolicitudesRoute(adminVM, navController, loginViewModel)(this, it)
            }

            // Admin Dashboard
            composable(Screen.AdminDashboard.route) {
                // A null role reaches the admin route as an empty string.
                AdminDashboardRoute(adminVM, currentRol.orEmpty(), loginViewModel, navController)(this, it)
            }

            // Personero Centro
            composable(Screen.InicioPersoneroCentro.route) {
                // Unlike most route objects, this one and ActasInicioRoute are rendered through
                // their Content member.
                InicioPersoneroCentroRoute(loginViewModel, navController).Content(this, it)
            }

            // Personero Mesa
            composable(Screen.InicioPersoneroMesa.route) {
                InicioPersoneroMesaRoute(loginViewModel, navController)(this, it)
            }

            // Asignaciones
            composable(Screen.PersoneroCentro.route) {
                PersoneroCentroRoute(personeroCentroVM, adminVM, currentRol.orEmpty(), navController, loginViewModel)(this, it)
            }

            // Manual
            composable(Screen.ManualPersonero.route) {
                ManualPersoneroRoute(navController, loginViewModel)(this, it)
            }

            // Perfil
            composable(Screen.Perfil.route) {
                ProfileRoute(currentRol.orEmpty(), navController, loginViewModel)(this, it)
            }

            // Actas
            composable(Screen.ActasInicio.route) {
                ActasInicioRoute(currentRol, navController).Content(this, it)
            }

            // Actas of the jurisdiction: the view model belongs to this entry, where
            // EscanearCodigoRoute looks it up. The list of districts, when the token has one,
            // stands for the single district (its first one).
            composable(Screen.ActasInicioJurisdiccional.route) {
                // viewModel() inside a composable destination is scoped to that back stack entry.
                // The instance therefore lives while this entry stays on the stack and is cleared
                // when the entry is popped.
                val actasVm: ActasInicioVM = viewModel()
                // Keyed on the view model, so it runs once for each new instance. The
                // esJurisdiccional check skips the load when the view model already holds
                // jurisdiction data.
                LaunchedEffect(actasVm) {
                    val t = loginState.tokenData
                    // Example: a token with distritoAsignado D and distritosAsignados [A, B]
                    // passes distrito = null together with the list. The same token with an empty
                    // or null list passes D as distrito.
                    if (!actasVm.ui.value.esJurisdiccional) actasVm.cargarJurisdiccionYMesas(
                        provincia = t?.provinciaAsignada,
                        distrito = t?.distritoAsignado?.takeIf { t.distritosAsignados.isNullOrEmpty() },
                        distritosAsignados = t?.distritosAsignados,
                    )
                }
                // centroAsignadoId is 0 because the jurisdiction view spans many centres instead
                // of one assigned centre.
                ActasInicioScreen(
                    centroAsignadoId = 0,
                    esJurisdiccional = true,
                    vmExterno = actasVm,
                    onNavigateToMesaDetalle = { idMesa, cId, mesaNum, mesaNombre, centroNombre ->
                        ActaEscrutinioRepository.putUltimoDetalleMesa(idMesa, MesaDetalleArgs(cId, mesaNum, mesaNombre, centroNombre))
                        navController.navigate(Screen.ActasMesaDetalle.routeFor(idMesa))
                    },
                    onNavigateToBandeja = { navController.navigate(Screen.ActasBandeja.route) },
                    onNavigateToEscanearCodigo = { navController.navigate(Screen.ActasEscanearCodigo.routeFor(0)) },
                    onVolver = { navController.popBackStack() },
                    onReintentar = { actasVm.recargar() },
                    onCargarMasJurisdiccion = { actasVm.cargarSiguientePaginaJurisdiccion() },
                )
            }

            composable(Screen.ActasBandeja.route) {
                // These three routes are called as plain composables that take the back stack
                // entry, not as route objects.
                ActasBandejaRoute(it, navController)
            }

            composable(Screen.ActasMesaDetalle.route) {
                // Receives the nullable role directly, without orEmpty().
                ActasMesaDetalleRoute(it, currentRol, navController)
            }

            composable(Screen.ActasEscanearCodigo.route) {
                // The jurisdiction scan screen is opened from the ActasInicioJurisdiccional entry,
                // whose view model this route looks up.
                EscanearCodigoRoute(it, navController)
            }
        }
    }
}

// Shown when the mesa detail has no data to display
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FallbackMesaDetalleNoData(onVolver: () -> Unit) {
    // The back arrow and the button both call onVolver, so the caller decides where "back" leads.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Detalle de mesa") },
                navigationIcon = {
                    IconButton(onClick = onVolver) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.tertiaryContainer
                )
            )
        }
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon is decorative, so contentDescription is null and screen readers skip it.
            // The text below carries the message.
            Icon(
                Icons.Default.BrokenImage,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = Color(0xFFE65100)
            )
            Spacer(Modifier.height(14.dp))
            Text(
                "Información de la mesa no disponible",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.height(8.dp))
            // The message tells the user to pick the mesa again from the list, which refills the
            // stored details before the detail screen reads them.
            Text(
                "Puede que la sesión se haya reiniciado después de abrir la app en segundo plano. Por favor vuelva al listado y seleccione nuevamente la mesa.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(20.dp))
            Button(onClick = onVolver) {
                Text("Volver al listado")
            }
        }
    }
}
