/*
 * Builds the app's Compose navigation. A top-level NavHost starts on Main or Login depending on
 * AuthViewModel.isLoggedIn and maps each route to a destination wrapper that shares one
 * AuthViewModel and the outer controller. A LaunchedEffect on twoFactorUsername pushes the
 * two-factor route, and leaving that screen calls twoFactorClosed so the value resets. MainScreen
 * places a second, separate NavHost for the bottom tabs inside a Scaffold. It overlays a sign-in
 * dialog and an update dialog driven by MainViewModel state, and the update dialog cannot be
 * dismissed while forceUpdate is true.
 */
package com.dravidex.app.ui.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dravidex.app.domain.model.AppVersion
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.screens.auth.AuthViewModel
import com.dravidex.app.ui.screens.auth.LoginScreen
import com.dravidex.app.ui.screens.auth.RegisterScreen
import com.dravidex.app.ui.screens.auth.TwoFactorLoginScreen
import com.dravidex.app.ui.screens.main.MainState
import com.dravidex.app.ui.screens.main.MainViewModel
import com.dravidex.app.ui.screens.market.MarketScreen
import com.dravidex.app.ui.screens.profile.LanguageScreen
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.gold

// ─── Login → 2FA ──────────────────────────

@Composable
fun DraviDexNavHost() {
    val navController = rememberNavController()
    // This single instance is passed to every auth destination rather than each destination
    // calling hiltViewModel. Inside a composable destination, hiltViewModel would scope a new
    // instance to that back-stack entry, and Login, 2FA and Register would stop sharing one state
    // flow.
    val authVm: AuthViewModel = hiltViewModel()
    val authState by authVm.state.collectAsState()

    // This is re-read on every authState emission: isLoggedIn true starts on Main, false on Login.
    val startDestination = if (authState.isLoggedIn) Screen.Main.route else Screen.Login.route

    /** Observe twoFactorUsername; navigate to TwoFactorLogin */
    LaunchedEffect(authState.twoFactorUsername) {
        // Runs when twoFactorUsername changes; the 2FA screen clears it when it leaves, so a second
        // attempt with the same name navigates again. A null value does nothing.
        authState.twoFactorUsername?.let { username ->
            navController.navigate(Screen.TwoFactorLogin.createRoute(username)) {
                // Non-inclusive popUpTo removes anything stacked above Login, such as Register,
                // but keeps Login. Back from the 2FA screen therefore lands on Login.
                popUpTo(Screen.Login.route) { inclusive = false }
            }
        }
    }

    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.Login.route) {
            LoginDestination(authViewModel = authVm, navController = navController)
        }
        // The "username" key declared here must match the key read in TwoFactorLoginDestination,
        // and createRoute must place the value where the route pattern expects it.
        composable(
            Screen.TwoFactorLogin.route,
            arguments = listOf(navArgument("username") { type = NavType.StringType })
        ) {
            TwoFactorLoginDestination(authViewModel = authVm, navController = navController)
        }
        composable(Screen.Register.route) {
            RegisterDestination(authViewModel = authVm, navController = navController)
        }
        composable(Screen.Main.route) {
            MainDestination(authViewModel = authVm, navController = navController)
        }
        composable(
            Screen.Market.route,
            arguments = listOf(navArgument("coinId") { type = NavType.StringType })
        ) {
            MarketDestination(navController = navController)
        }
        composable(Screen.Language.route) {
            LanguageDestination(navController = navController)
        }
    }
}

@Composable
fun MainScreen(onLogout: () -> Unit) {
    // This controller is separate from the one in DraviDexNavHost, so tab navigation keeps its
    // own back stack.
    val navController = rememberNavController()
    // MainScreen is composed inside the outer Main destination, so this ViewModel is scoped to
    // that back-stack entry. It is cleared when logout pops Main inclusively.
    val mainVm: MainViewModel = hiltViewModel()
    val mainState by mainVm.state.collectAsState()
    // Captured so updateAction can start the browser intent.
    val ctx = LocalContext.current

    // List order sets the left-to-right tab order. Home is also the inner start destination.
    val bottomNavItems = listOf(
        BottomNavItem.Home,
        BottomNavItem.Trade,
        BottomNavItem.Positions,
        BottomNavItem.Wallet,
        BottomNavItem.Profile
    )

    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = VickoinTheme.colors.surface) {
                BottomNavRow(navController = navController, items = bottomNavItems)
            }
        },
        containerColor = VickoinTheme.colors.bg
    ) { paddingValues ->
        NavHost(
            navController = navController,
            startDestination = BottomNavItem.Home.route,
            modifier = Modifier.padding(paddingValues)
        ) {
            // onLogout is forwarded into the tab graph, and invoking it runs MainDestination's
            // lambda on the outer controller, not on this inner one.
            mainNavGraph(navController, onLogout)
        }

        // Giriş dialogu
        if (mainState.showSignDialog) {
            // Shown only while showSignDialog is true. The click lambdas are rebuilt on each
            // recomposition.
            LaunchSignDialog(
                isLoading = mainState.signingIn,
                msg = mainState.signMsg,
                msgSuccess = mainState.signSuccess,
                onSignIn = signInAction(mainVm),
                onDismiss = signDismissAction(mainVm)
            )
        }

        // Versiyon uyarı dialogu
        mainState.appUpdate?.let { ver ->
            if (mainState.showUpdateDialog) {
                // Shown only when appUpdate is non-null and showUpdateDialog is true. updateAction
                // receives the mainState of this recomposition, whereas updateDismissAction reads
                // mainVm.state.value at click time.
                LaunchUpdateDialog(
                    version = ver,
                    onUpdate = updateAction(ctx, mainVm, mainState),
                    onDismiss = updateDismissAction(mainVm)
                )
            }
        }
    }
}

private fun openUrl(context: Context, url: String) {
    // A blank URL returns without starting any intent, so the button does nothing.
    if (url.isBlank()) return
    // Any exception from startActivity is caught and ignored, for example when no app can handle
    // the URI. The click then has no visible effect.
    try {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context passed in
                // is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    } catch (e: Exception) {
    }
}

// Sign-in dialog shown on launch.
@Composable
private fun LaunchSignDialog(
    isLoading: Boolean,
    msg: String?,
    msgSuccess: Boolean,
    onSignIn: () -> Unit,
    onDismiss: () -> Unit
) {
    // isDark selects contrasting text, spinner and container colours throughout the dialog.
    val dark = VickoinTheme.colors.isDark
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (msgSuccess) {
                // After a successful sign-in, the confirm slot becomes a plain dismiss button and
                // the dismiss slot is set to null, so only one button remains.
                TextButton(onClick = onDismiss) { Text(L10n.t("dismiss"), color = gold, fontWeight = FontWeight.Bold) }
            } else {
                // Disabled while loading, so repeated taps cannot start another sign-in before the
                // current one reports back.
                Button(
                    onClick = onSignIn,
                    enabled = !isLoading
                ) {
                    // The spinner replaces the label while loading and uses a colour that
                    // contrasts with the button in either theme.
                    if (isLoading) CircularProgressIndicator(Modifier.size(16.dp), color = if (dark) Color.Black else Color.White, strokeWidth = 2.dp)
                    else Text(L10n.t("signin_button"), fontWeight = FontWeight.Bold)
                }
            }
        },
        dismissButton = if (!msgSuccess) {
            {
                TextButton(onClick = onDismiss) { Text(L10n.t("close")) }
            }
        } else null,
        title = {
            Text(
                L10n.t("signin_title"),
                color = if (dark) Color.White else Color.Black,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            Column(Modifier.fillMaxWidth()) {
                Text(
                    L10n.t("signin_launch_desc"),
                    color = if (dark) Color.White.copy(0.85f) else Color.DarkGray,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The message line appears only when msg is non-null. It is gold when msgSuccess
                // is true and uses the theme error colour otherwise: msg "x" with msgSuccess false
                // shows "x" in red.
                if (msg != null) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        msg,
                        color = if (msgSuccess) gold else MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        },
        containerColor = if (dark) VickoinTheme.colors.surface else Color.White
    )
}

// Versiyon uyarı dialogu (mecburi güncelleme veya isteğe bağlı)
@Composable
private fun LaunchUpdateDialog(
    version: AppVersion,
    onUpdate: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val dark = VickoinTheme.colors.isDark
    // onDismissRequest is wired even for forced updates. updateDismissAction ignores it when
    // forceUpdate is true, so tapping outside or pressing back leaves the dialog open.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onUpdate(version.downloadUrl) }
            ) {
                // The text colour is flipped against the theme so the label stays readable on the
                // button.
                Text(L10n.t("update_button"), color = if (dark) Color.Black else Color.White, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = if (!version.forceUpdate) {
            {
                // The "later" button exists only for optional updates. With forceUpdate true the
                // slot is null and the update button is the only action.
                TextButton(onClick = onDismiss) {
                    Text(L10n.t("later"))
                }
            }
        } else null,
        title = {
            Text(
                L10n.t("update_title", version.versionName),
                color = if (dark) Color.White else Color.Black,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            Column(Modifier.fillMaxWidth()) {
                // The forced-update tip and its spacer are added only when forceUpdate is true.
                if (version.forceUpdate) {
                    Text(
                        L10n.t("update_force_tip"),
                        color = gold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(8.dp))
                }
                // Blank release notes are skipped, so the body can be empty for an optional update
                // with no notes.
                if (version.notes.isNotBlank()) {
                    Text(
                        version.notes,
                        color = if (dark) Color.White.copy(0.85f) else Color.DarkGray,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        },
        containerColor = if (dark) VickoinTheme.colors.surface else Color.White
    )
}

// ─── Auth / Main destinations ──────────────────────────

@Composable
private fun LoginDestination(authViewModel: AuthViewModel, navController: NavHostController) {
    val state by authViewModel.state.collectAsState()
    // The Login screen reads the same shared state that drives startDestination and the 2FA
    // LaunchedEffect.
    LoginScreen(
        state = state,
        onLogin = authViewModel::login,
        onRegisterClick = {
            authViewModel.clearError()
            navController.navigate(Screen.Register.route)
        }
    )
}

@Composable
private fun TwoFactorLoginDestination(authViewModel: AuthViewModel, navController: NavHostController) {
    val state by authViewModel.state.collectAsState()
    // remember reads the argument once, on first composition, when the top entry is this 2FA
    // entry. If the argument is absent, orEmpty falls back to an empty string instead of null.
    val username = remember { navController.currentBackStackEntry?.arguments?.getString("username").orEmpty() }
    // Leaving this screen (back, or success) clears twoFactorUsername, so logging in again with
    // the same name opens it again.
    DisposableEffect(Unit) { onDispose { authViewModel.twoFactorClosed() } }
    // onBack pops back to Login, and that pop disposes this destination, which triggers
    // twoFactorClosed.
    TwoFactorLoginScreen(
        username = username,
        state = state,
        onVerify = authViewModel::loginWithGa,
        onBack = { navController.popBackStack() }
    )
}

@Composable
private fun RegisterDestination(authViewModel: AuthViewModel, navController: NavHostController) {
    val state by authViewModel.state.collectAsState()
    // Register was pushed on top of Login, so popBackStack returns to the existing Login entry
    // instead of creating a new one.
    RegisterScreen(
        state = state,
        onRegister = authViewModel::register,
        onLoginClick = {
            authViewModel.clearError()
            navController.popBackStack()
        }
    )
}

@Composable
private fun MainDestination(authViewModel: AuthViewModel, navController: NavHostController) {
    // logout runs before navigating. Popping Main inclusively removes it from the stack, so back
    // from Login cannot return to Main, and its MainViewModel is cleared.
    MainScreen(onLogout = {
        authViewModel.logout()
        navController.navigate(Screen.Login.route) {
            popUpTo(Screen.Main.route) { inclusive = true }
        }
    })
}

@Composable
private fun MarketDestination(navController: NavHostController) {
    // Market and Language only pop the outer stack on back and take no other callbacks.
    MarketScreen(onBack = { navController.popBackStack() })
}

@Composable
private fun LanguageDestination(navController: NavHostController) {
    LanguageScreen(onBack = { navController.popBackStack() })
}

// One item per tab; the selected one is the tab whose route is on top of the tab back stack.
@Composable
private fun RowScope.BottomNavRow(navController: NavHostController, items: List<BottomNavItem>) {
    // Collecting the back-stack entry as state makes the row recompose after each tab navigation,
    // so the selection follows the stack.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    items.forEach { item ->
        val selected = currentRoute == item.route
        NavigationBarItem(
            selected = selected,
            onClick = { navigateToTab(navController, item.route) },
            icon = { Icon(if (selected) item.selectedIcon else item.unselectedIcon, contentDescription = null) },
            label = { Text(item.title()) },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = gold,
                selectedTextColor = gold,
                unselectedIconColor = VickoinTheme.colors.textSecondary,
                unselectedTextColor = VickoinTheme.colors.textSecondary,
                indicatorColor = VickoinTheme.colors.surfaceVariant
            )
        )
    }
}

/**
 * This lambda and the one below only forward the clicks to MainViewModel.
 */
private fun signInAction(mainVm: MainViewModel): () -> Unit = { mainVm.signIn() }

private fun signDismissAction(mainVm: MainViewModel): () -> Unit = { mainVm.dismissDialog() }

/** Opens the download page; an optional update's dialog then closes, a forced one stays. */
private fun updateAction(context: Context, mainVm: MainViewModel, mainState: MainState): (String) -> Unit = { url ->
    openUrl(context, url)
    if (mainState.appUpdate?.forceUpdate != true) mainVm.dismissUpdateDialog()
}

/** A forced update cannot be put off. */
private fun updateDismissAction(mainVm: MainViewModel): () -> Unit = {
    if (mainVm.state.value.appUpdate?.forceUpdate != true) mainVm.dismissUpdateDialog()
}
