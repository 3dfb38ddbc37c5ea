/*
 * Registers the app's main destinations on a NavGraphBuilder: the five bottom-bar tabs, profile
 * sub-screens, wallet flows, sign-in, rules, language and a per-coin market screen. Most screens
 * get callbacks that either push a route on the shared NavHostController or pop the back stack, so
 * their back action returns to whichever screen opened them. Routes that carry a value declare it
 * as a string navArgument. In-screen jumps to a tab go through navigateToTab, so tab stacks are
 * saved and restored instead of stacked twice.
 */
package com.dravidex.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.dravidex.app.ui.screens.home.HomeScreen
import com.dravidex.app.ui.screens.market.MarketScreen
import com.dravidex.app.ui.screens.profile.AccountSecurityScreen
import com.dravidex.app.ui.screens.profile.GaSetupScreen
import com.dravidex.app.ui.screens.profile.LanguageScreen
import com.dravidex.app.ui.screens.profile.MyReferralsScreen
import com.dravidex.app.ui.screens.profile.ProfileScreen
import com.dravidex.app.ui.screens.profile.SecurityPwdScreen
import com.dravidex.app.ui.screens.rules.ProjectRulesScreen
import com.dravidex.app.ui.screens.signin.SignInScreen
import com.dravidex.app.ui.screens.wallet.DepositScreen
import com.dravidex.app.ui.screens.wallet.WalletDetailScreen
import com.dravidex.app.ui.screens.wallet.WalletScreen
import com.dravidex.app.ui.screens.wallet.WithdrawScreen

/**
 * The caller supplies onLogout, and only the Profile tab receives it.
 */
fun NavGraphBuilder.mainNavGraph(navController: NavHostController, onLogout: () -> Unit) {
    composable(BottomNavItem.Home.route) { homeContent(navController) }
    composable(BottomNavItem.Trade.route) { tradeContent(navController) }
    // Unlike the other tabs, Positions is handed its back stack entry rather than the controller.
    composable(BottomNavItem.Positions.route) { positionsContent(it) }
    composable(BottomNavItem.Wallet.route) { walletContent(navController) }
    composable(BottomNavItem.Profile.route) {
        ProfileScreen(
            onLogout = onLogout,
            onSecurityPwdClick = { navController.navigate(Screen.SecurityPwd.route) },
            onAccountSecurityClick = { navController.navigate(Screen.AccountSecurity.route) },
            onMyReferralsClick = { navController.navigate(Screen.MyReferrals.route) },
            onLanguageClick = { navController.navigate(Screen.Language.route) }
        )
    }
    // Security password is pushed from both Profile and WalletDetail, so popBackStack lands on
    // whichever of the two opened it.
    composable(Screen.SecurityPwd.route) {
        SecurityPwdScreen(
            onBack = { navController.popBackStack() }
        )
    }
    composable(Screen.AccountSecurity.route) {
        AccountSecurityScreen(
            onBack = { navController.popBackStack() },
            onNavigateToGaSetup = { navController.navigate(Screen.GaSetup.route) }
        )
    }
    // Both finishing and backing out pop one entry, returning to AccountSecurity, which pushed
    // this screen.
    composable(Screen.GaSetup.route) {
        GaSetupScreen(
            onBack = { navController.popBackStack() },
            onFinished = { navController.popBackStack() }
        )
    }
    composable(Screen.MyReferrals.route) {
        MyReferralsScreen(
            onBack = { navController.popBackStack() }
        )
    }
    composable(Screen.SignIn.route) {
        SignInScreen(onBack = { navController.popBackStack() })
    }
    // The "type" key declared here is the same key walletDetailContent reads back from the entry's
    // arguments.
    composable(
        Screen.WalletDetail.route,
        arguments = listOf(navArgument("type") { type = NavType.StringType })
    ) { walletDetailContent(navController, it) }
    composable(Screen.Deposit.route) { depositContent(navController) }
    composable(Screen.Withdraw.route) { withdrawContent(navController) }
    composable(Screen.ProjectRules.route) { projectRulesContent(navController) }
    composable(Screen.Language.route) { languageContent(navController) }
    composable(
        Screen.Market.route,
        arguments = listOf(navArgument("coinId") { type = NavType.StringType })
    ) { marketContent(navController) }
}

/** Tab switch: one copy of each tab, the tab's own stack kept and restored. */
internal fun navigateToTab(navController: NavHostController, route: String) {
    navController.navigate(route) {
        // Everything above the graph's start destination is popped, and saveState keeps that
        // popped stack so it can be brought back. For example, Home → Market, then tapping Wallet
        // pops Market with its state saved.
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        // Tapping the tab that is already on top reuses that entry instead of pushing a second
        // copy.
        launchSingleTop = true
        // Brings back any stack saved for this route by an earlier popUpTo, so the tab reopens
        // where the user left it.
        restoreState = true
    }
}

@Composable
private fun homeContent(navController: NavHostController) {
    // A coin tap builds a route that carries coinId via Screen.Market.createRoute.
    HomeScreen(
        onCoinClick = { coinId -> navController.navigate(Screen.Market.createRoute(coinId)) },
        onSignInClick = { navController.navigate(Screen.SignIn.route) },
        onRulesClick = { navController.navigate(Screen.ProjectRules.route) }
    )
}

// The Trade tab is the market screen for the default coin, without a back arrow.
@Composable
private fun tradeContent(navController: NavHostController) {
    MarketScreen()
}

@Composable
private fun walletContent(navController: NavHostController) {
    // The type chosen on the wallet screen is put into the route by createRoute, and
    // walletDetailContent later reads it back as the "type" argument.
    WalletScreen(onNavigateToDetail = { type -> navController.navigate(Screen.WalletDetail.createRoute(type)) })
}

@Composable
private fun walletDetailContent(navController: NavHostController, entry: NavBackStackEntry) {
    // orEmpty passes "" when the entry has no "type" argument, so the screen never receives null.
    // The trade action uses navigateToTab, so it acts like a bottom-bar tap and saves the wallet
    // stack.
    WalletDetailScreen(
        walletType = entry.arguments?.getString("type").orEmpty(),
        onBack = { navController.popBackStack() },
        onNavigateToSecurityPwd = { navController.navigate(Screen.SecurityPwd.route) },
        onNavigateToDeposit = { navController.navigate(Screen.Deposit.route) },
        onNavigateToWithdraw = { navController.navigate(Screen.Withdraw.route) },
        onNavigateToTrade = { navigateToTab(navController, BottomNavItem.Trade.route) }
    )
}

/**
 * Deposit is pushed from WalletDetail, so popping returns there.
 */
@Composable
private fun depositContent(navController: NavHostController) {
    DepositScreen(onBack = { navController.popBackStack() })
}

@Composable
private fun withdrawContent(navController: NavHostController) {
    WithdrawScreen(onBack = { navController.popBackStack() })
}

@Composable
private fun projectRulesContent(navController: NavHostController) {
    ProjectRulesScreen(onBack = { navController.popBackStack() })
}

@Composable
private fun languageContent(navController: NavHostController) {
    LanguageScreen(onBack = { navController.popBackStack() })
}

@Composable
private fun marketContent(navController: NavHostController) {
    // Popping returns to the screen that pushed the market route, such as Home after a coin tap.
    MarketScreen(onBack = { navController.popBackStack() })
}
