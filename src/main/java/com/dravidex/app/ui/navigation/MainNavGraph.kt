package com.dravidex.app.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.dravidex.app.ui.screens.profile.AccountSecurityScreen
import com.dravidex.app.ui.screens.profile.GaSetupScreen
import com.dravidex.app.ui.screens.profile.MyReferralsScreen
import com.dravidex.app.ui.screens.profile.ProfileScreen
import com.dravidex.app.ui.screens.profile.SecurityPwdScreen
import com.dravidex.app.ui.screens.signin.SignInScreen

/**
 * Logout goes through the caller's onLogout, so the caller decides where to go after signing out.
 */
fun NavGraphBuilder.mainNavGraph(navController: NavHostController, onLogout: () -> Unit) {
    composable(BottomNavItem.Home.route) { homeContent(navController) }
    composable(BottomNavItem.Trade.route) { tradeContent(navController) }
    composable(BottomNavItem.Positions.route) { positionsContent() }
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
    composable(Screen.SecurityPwd.route) {
        SecurityPwdScreen(
            onBack = { navController.popBackStack() }
        )
    }
    composable(Screen.AccountSecurity.route) {
        AccountSecurityScreen(
            onBack = { navController.popBackStack() },
            onGoogleAuthClick = { navController.navigate(Screen.GaSetup.route) }
        )
    }
    // Both success and back pop this screen, so either way the user returns to AccountSecurity,
    // which pushed it.
    composable(Screen.GaSetup.route) {
        GaSetupScreen(
            onBack = { navController.popBackStack() },
            onSetupSuccess = { navController.popBackStack() }
        )
    }
    composable(Screen.MyReferrals.route) {
        MyReferralsScreen(
            onBack = { navController.popBackStack() }
        )
    }
    // Back pops the stack, returning to whichever screen opened sign-in.
    composable(Screen.SignIn.route) {
        SignInScreen(onBack = { navController.popBackStack() })
    }
    // The argument name "type" must match the placeholder in Screen.WalletDetail.route, or
    // Navigation will not bind the path segment to this argument.
    composable(
        Screen.WalletDetail.route,
        arguments = listOf(navArgument("type") { type = NavType.StringType })
    ) { walletDetailContent(navController) }
    composable(Screen.Deposit.route) { depositContent(navController) }
    composable(Screen.Withdraw.route) { withdrawContent(navController) }
    composable(Screen.ProjectRules.route) { projectRulesContent(navController) }
    composable(Screen.Language.route) { languageContent(navController) }
    // Same rule as WalletDetail: "coinId" must match the placeholder in Screen.Market.route.
    composable(
        Screen.Market.route,
        arguments = listOf(navArgument("coinId") { type = NavType.StringType })
    ) { marketContent(navController) }
}
