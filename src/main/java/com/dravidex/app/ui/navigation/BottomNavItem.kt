/*
 * Defines the fixed set of bottom navigation tabs. Each tab pairs a route string with a label read
 * from L10n and with a filled and an outlined icon, one for each selection state.
 */
package com.dravidex.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.Wallet
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.ShowChart
import androidx.compose.material.icons.outlined.Wallet
import androidx.compose.ui.graphics.vector.ImageVector
import com.dravidex.app.ui.i18n.L10n

/**
 * Because the class is sealed, every tab is one of the five objects below, so a when over
 * BottomNavItem can cover every case without an else branch.
 */
sealed class BottomNavItem(
    val route: String,
    val title: () -> String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    /**
     * The route is "home", but the label comes from the key nav_market.
     */
    object Home : BottomNavItem(
        route = "home",
        title = { L10n.t("nav_market") },
        selectedIcon = Icons.Filled.Home,
        unselectedIcon = Icons.Outlined.Home
    )
    object Trade : BottomNavItem(
        route = "trade",
        title = { L10n.t("nav_trade") },
        selectedIcon = Icons.Filled.ShowChart,
        unselectedIcon = Icons.Outlined.ShowChart
    )
    object Positions : BottomNavItem(
        route = "positions",
        title = { L10n.t("nav_positions") },
        selectedIcon = Icons.Filled.AccountBalanceWallet,
        unselectedIcon = Icons.Outlined.AccountBalanceWallet
    )
    object Wallet : BottomNavItem(
        route = "wallet",
        title = { L10n.t("nav_wallet") },
        selectedIcon = Icons.Filled.Wallet,
        unselectedIcon = Icons.Outlined.Wallet
    )
    object Profile : BottomNavItem(
        route = "profile",
        title = { L10n.t("nav_profile") },
        selectedIcon = Icons.Filled.Person,
        unselectedIcon = Icons.Outlined.Person
    )
}
