/*
 * Lists the navigation destinations by route. Routes that contain a placeholder in braces pair the
 * pattern used to register them with a createRoute helper that fills the placeholder in.
 */
package com.dravidex.app.ui.navigation

sealed class Screen(val route: String) {
    object Login : Screen("login")
    object SignIn : Screen("signin")
    object Register : Screen("register")
    object TwoFactorLogin : Screen("twofactor/{username}") {
        /**
         * The username is inserted unencoded, so createRoute("ann") gives "twofactor/ann", which
         * binds username to ann.
         */
        fun createRoute(username: String) = "twofactor/$username"
    }
    object Main : Screen("main")
    object Market : Screen("market/{coinId}") {
        fun createRoute(coinId: String) = "market/$coinId"
    }
    object Deposit    : Screen("deposit")
    object Withdraw   : Screen("withdraw")
    /**
     * type is inserted as is, so it must be a single path segment to match walletdetail/{type}.
     */
    object WalletDetail : Screen("walletdetail/{type}") {
        fun createRoute(type: String) = "walletdetail/$type"
    }
    object MyReferrals    : Screen("myreferrals")
    object ProjectRules   : Screen("projectrules")
    object SecurityPwd    : Screen("securitypwd")
    object AccountSecurity : Screen("accountsecurity")
    object GaSetup        : Screen("gasetup")
    object Language       : Screen("language")
}
