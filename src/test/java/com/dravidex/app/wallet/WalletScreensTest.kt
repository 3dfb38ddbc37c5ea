package com.dravidex.app.wallet

import android.app.Application
import android.content.ClipboardManager
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.MainActivity
import com.dravidex.app.data.local.DraviDexDatabase
import com.dravidex.app.data.repository.UserRepositoryImpl
import com.dravidex.app.data.repository.VkWalletRepositoryImpl
import com.dravidex.app.di.AppModule
import com.dravidex.app.domain.model.KlineInterval
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.screens.wallet.DepositScreen
import com.dravidex.app.ui.screens.wallet.WalletDetailScreen
import com.dravidex.app.ui.screens.wallet.WalletDetailViewModel
import com.dravidex.app.ui.screens.wallet.WalletScreen
import com.dravidex.app.ui.screens.wallet.WithdrawScreen
import com.dravidex.app.ui.screens.wallet.WithdrawViewModel
import com.dravidex.app.ui.theme.VickoinTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The wallet screens as the app joins them (Hilt ViewModels in MainActivity, Retrofit, DataStore
 * session) against the stand-in backend. Each test registers its own user through the data layer.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class WalletScreensTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private var db: DraviDexDatabase? = null

    @After
    fun closeDatabase() {
        db?.close()
    }

    /** A new logged-in user with [usdt] deposited, [toVk] USDT exchanged and [principal] VK locked. */
    private fun newUser(usdt: Double = 0.0, securityPwd: Boolean = true, toVk: Double = 0.0, principal: Double = 0.0) =
        runBlocking {
            val api = AppModule.provideBackendApi(AppModule.provideBackendRetrofit(AppModule.provideOkHttpClient()))
            val database = AppModule.provideDatabase(context).also { db = it }
            val users = UserRepositoryImpl(context, AppModule.provideUserDao(database), AppModule.provideWalletDao(database), api)
            users.register("wallet" + System.nanoTime() % 1_000_000_000, LOGIN_PWD, "", "").getOrThrow()
            val wallet = VkWalletRepositoryImpl(api, users)
            if (usdt > 0) wallet.deposit(usdt, "TSenderAddress").getOrThrow()
            if (securityPwd) wallet.setSecurityPwd(LOGIN_PWD, PWD, PWD).getOrThrow()
            if (toVk > 0) wallet.exchange("to_vk", toVk, PWD).getOrThrow()
            if (principal > 0) wallet.transferIn(principal, PWD).getOrThrow()
            wallet
        }

    private fun show(content: @Composable () -> Unit) {
        rule.runOnUiThread { rule.activity.setContent { VickoinTheme { content() } } }
        rule.waitForIdle()
    }

    private fun await(condition: () -> Boolean) = rule.waitUntil(15_000) { rule.waitForIdle(); condition() }

    private fun awaitText(text: String, substring: Boolean = false) =
        await { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performScrollTo().performClick()

    private fun field(label: String): SemanticsNodeInteraction =
        rule.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onFirst()

    private inline fun <reified T : ViewModel> viewModel(): T = ViewModelProvider(rule.activity)[T::class.java]

    private fun money(value: Double) = "%,.4f".format(value)

    /** Fills and confirms the wallet action dialog. */
    private fun confirmDialog(amountLabel: String, amount: String, pwd: String = PWD) {
        field(amountLabel).performTextInput(amount)
        field(L10n.t("wallet_security_pwd")).performTextInput(pwd)
        rule.onNodeWithText(L10n.t("common_confirm")).performClick()
    }

    @Test
    fun overviewShowsEveryBalanceOfTheStandIn() {
        val wallet = newUser(usdt = 1000.0, toVk = 100.0, principal = 50.0)
        val info = runBlocking { wallet.getInfo().getOrThrow() }
        show { WalletScreen(onNavigateToDetail = {}) }

        awaitText(money(900.0))
        awaitText("${L10n.t("wallet_available")} ${money(900.0)}")
        awaitText(money(info.vkAvailable.toDouble()))
        awaitText(money(50.0))
        awaitText(money(100000.0))
        // Promotion principal (0 at the stand-in) and the lock badge: no lock time is set.
        awaitText(money(0.0))
        awaitText(L10n.t("wallet_redeemable"))
        awaitText(L10n.t("wallet_total_assets"))
    }

    @Test
    fun eachCardOpensItsDetailWithItsTransactions() {
        newUser(usdt = 1000.0, toVk = 100.0, principal = 50.0)
        var detail by mutableStateOf<String?>(null)
        show {
            val type = detail
            if (type == null) WalletScreen(onNavigateToDetail = { detail = it })
            else WalletDetailScreen(walletType = type, onBack = { detail = null })
        }
        val back = { rule.onNodeWithContentDescription(L10n.t("trade_back")).performClick(); awaitText(money(100000.0)) }

        awaitText(money(900.0))
        click(L10n.t("wallet_usdt_title"))
        awaitText(L10n.t("tx_type_deposit"))
        awaitText(L10n.t("tx_type_exchange_u_to_vk"))
        awaitText("+1000.00 USDT")
        back()
        click(L10n.t("wallet_vk_available_title"))
        awaitText(L10n.t("tx_type_fund_to_vk"))
        awaitText(L10n.t("wallet_vk_trend"))
        back()
        click(L10n.t("wallet_vk_principal_title"))
        awaitText("50.00 VidPrincipal")
        awaitText(L10n.t("tx_type_fund_to_vk"))
        back()
        click(L10n.t("wallet_vk_promo_title"))
        awaitText(L10n.t("wallet_promo_auto"))
        back()
        click(L10n.t("wallet_demo"))
        awaitText(L10n.t("wallet_demo_only"))
        awaitText(L10n.t("wallet_no_tx"))
    }

    @Test
    fun exchangesUsdtToVkAndBack() {
        val wallet = newUser(usdt = 500.0)
        var type by mutableStateOf("VK_AVAILABLE")
        show { WalletDetailScreen(walletType = type, onBack = {}) }
        await { viewModel<WalletDetailViewModel>().state.value.usdtBalance == 500.0 }

        click(L10n.t("wallet_exchange_to_vk"))
        confirmDialog(L10n.t("wallet_amt_exchange_vk"), "200")
        await { viewModel<WalletDetailViewModel>().state.value.usdtBalance == 300.0 }
        val afterToVk = runBlocking { wallet.getInfo().getOrThrow() }
        assertEquals(300.0, afterToVk.available.toDouble(), 1e-6)
        awaitText("%.2f VidAvailable".format(afterToVk.vkAvailable.toDouble()))

        click(L10n.t("wallet_exchange_to_usdt"))
        confirmDialog(L10n.t("wallet_amt_exchange_usdt"), "10")
        awaitText(L10n.t("tx_type_vk_swap"))
        val afterToUsdt = runBlocking { wallet.getInfo().getOrThrow() }
        assertEquals(afterToVk.vkAvailable.toDouble() - 10, afterToUsdt.vkAvailable.toDouble(), 1e-6)
        assertTrue(afterToUsdt.available.toDouble() > 300.0)

        type = "USDT"
        awaitText(L10n.t("tx_type_exchange_u_to_vk"))
        awaitText("%.2f USDT".format(afterToUsdt.balance.toDouble()))
    }

    @Test
    fun transfersPrincipalInAndOut() {
        val wallet = newUser(usdt = 200.0, securityPwd = false)
        var type by mutableStateOf("VK_PRINCIPAL")
        var shown by mutableStateOf(true)
        show { if (shown) WalletDetailScreen(walletType = type, onBack = {}) }
        awaitText(L10n.t("wallet_transfer_in"))

        // Without a security password the action does not open.
        click(L10n.t("wallet_transfer_in"))
        awaitText(L10n.t("wallet_sec_pwd_needed"))
        assertNull(viewModel<WalletDetailViewModel>().state.value.activeAction)

        runBlocking {
            wallet.setSecurityPwd(LOGIN_PWD, PWD, PWD).getOrThrow()
            wallet.exchange("to_vk", 100.0, PWD).getOrThrow()
        }
        shown = false
        rule.waitForIdle()
        shown = true
        await { viewModel<WalletDetailViewModel>().state.value.securityPwdSet }

        click(L10n.t("wallet_transfer_in"))
        confirmDialog(L10n.t("wallet_amt_transfer_in"), "50")
        awaitText("50.00 VidPrincipal")
        awaitText(L10n.t("tx_type_fund_to_vk"))

        click(L10n.t("wallet_transfer_out"))
        confirmDialog(L10n.t("wallet_amt_transfer_out"), "20")
        awaitText("30.00 VidPrincipal")
        assertEquals(30.0, runBlocking { wallet.getInfo().getOrThrow() }.vkPrincipal.toDouble(), 1e-6)

        type = "VK_AVAILABLE"
        awaitText(L10n.t("tx_type_principal_unlock"))
    }

    @Test
    fun vkChartChangesInterval() {
        newUser()
        show { WalletDetailScreen(walletType = "VK_AVAILABLE", onBack = {}) }
        val vm = viewModel<WalletDetailViewModel>()
        await { vm.state.value.klines.size > 1 }

        click(KlineInterval.M5.label())
        await {
            val k = vm.state.value.klines
            vm.state.value.selectedInterval == KlineInterval.M5 && k.size > 1 && k[1].openTime - k[0].openTime == 300_000L
        }
    }

    @Test
    fun depositShowsAddressQrAndRecordsAndCopies() {
        val wallet = newUser(usdt = 50.0)
        val address = runBlocking { wallet.getRechargeAddress().getOrThrow() }.masterAddress
        show { DepositScreen(onBack = {}) }

        awaitText(address)
        await { rule.onAllNodes(hasContentDescription(L10n.t("deposit_qr_cd"))).fetchSemanticsNodes().isNotEmpty() }
        awaitText("50 USDT")
        awaitText(L10n.t("deposit_status_confirmed"))

        click(L10n.t("deposit_copy_address"))
        awaitText(L10n.t("deposit_copied"))
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)
        assertEquals(address, clipboard!!.primaryClip?.getItemAt(0)?.text.toString())
    }

    @Test
    fun withdrawWithNetworkAndPercentagesEndsPending() {
        val wallet = newUser(usdt = 300.0)
        var closed = false
        show { WithdrawScreen(onBack = { closed = true }) }
        await { viewModel<WithdrawViewModel>().state.value.available == 300.0 }
        val address = { rule.onAllNodes(hasSetTextAction())[0] }
        val amount = { rule.onAllNodes(hasSetTextAction())[1] }
        val pwd = { rule.onAllNodes(hasSetTextAction())[2] }
        val submit = { click(L10n.t("withdraw_submit")) }

        click("TRC20")
        rule.onAllNodesWithText("TRC20").onLast().performClick()
        assertEquals("TRC20", viewModel<WithdrawViewModel>().state.value.network)

        // Percentages of what the balance covers once the 4.5 fee is paid.
        click("25%"); awaitText("73.87")
        submit(); awaitText(L10n.t("wallet_withdraw_min_hint", "100.00"))
        click("50%"); awaitText("147.75")
        click("75%"); awaitText("221.62")
        submit(); awaitText(L10n.t("wallet_err_address"))
        address().performTextInput("TWithdrawTarget")
        submit(); awaitText(L10n.t("wallet_sec_pwd_required"))
        pwd().performTextInput(PWD)
        amount().performTextReplacement("296")
        submit(); awaitText(L10n.t("wallet_withdraw_insufficient", "300.50", "4.50"))

        click("MAX"); awaitText("295.50")
        submit()
        awaitText(L10n.t("wallet_withdraw_submitted"))
        await { closed }
        val pending = runBlocking { wallet.getTransactions("WITHDRAW", "USDT").getOrThrow() }.single()
        assertEquals(0, pending.status)
        assertEquals(295.5, pending.amount.toDouble(), 1e-6)
        assertEquals(0.0, runBlocking { wallet.getInfo().getOrThrow() }.available.toDouble(), 1e-6)
    }

    @Test
    fun withdrawViewModelRejectsBeforeAnyRequest() {
        newUser(usdt = 300.0, securityPwd = false)
        val vm = viewModel<WithdrawViewModel>()
        await { vm.state.value.available == 300.0 }

        vm.setAmount("150"); vm.setAddress("TWithdrawTarget"); vm.setSecurityPwd(PWD)
        vm.submit()
        assertEquals(L10n.t("wallet_sec_pwd_needed"), vm.state.value.error)

        newUser(usdt = 300.0)
        vm.load()
        await { vm.state.value.securityPwdSet && !vm.state.value.isLoading }
        for (bad in listOf("", "abc", "0", "-5")) {
            vm.setAmount(bad)
            vm.submit()
            assertEquals(L10n.t("wallet_err_valid_qty"), vm.state.value.error)
        }
    }

    @Test
    fun walletDetailViewModelValidatesActions() {
        newUser(usdt = 300.0, securityPwd = false)
        val vm = viewModel<WalletDetailViewModel>()
        vm.load("USDT")
        await { !vm.state.value.loading && vm.state.value.usdtBalance == 300.0 }

        // Only deposit opens without a security password.
        vm.openAction("withdraw")
        assertEquals(L10n.t("wallet_sec_pwd_needed"), vm.state.value.detailMsg)
        assertNull(vm.state.value.activeAction)
        vm.openAction("deposit")
        assertEquals("deposit", vm.state.value.activeAction)
        vm.submit()
        assertEquals(L10n.t("wallet_err_valid_qty"), vm.state.value.errorMsg)
        vm.setAmount("10")
        vm.submit()
        assertEquals(L10n.t("wallet_err_address"), vm.state.value.errorMsg)

        newUser(usdt = 300.0)
        vm.load("USDT")
        await { vm.state.value.securityPwdSet }
        vm.openAction("withdraw")
        vm.setAmount("150"); vm.setAddress("TWithdrawTarget")
        vm.submit()
        assertEquals(L10n.t("wallet_sec_pwd_required"), vm.state.value.errorMsg)

        // A wrong password reaches the stand-in; its message shows in the dialog, which stays open.
        vm.setSecurityPwd("000000")
        vm.submit()
        await { !vm.state.value.submitting && vm.state.value.errorMsg != null }
        assertEquals("Incorrect security password", vm.state.value.errorMsg)
        assertEquals("withdraw", vm.state.value.activeAction)
    }

    companion object {
        private const val LOGIN_PWD = "secret123"
        private const val PWD = "654321"

        @BeforeClass
        @JvmStatic
        fun startStandIns() = StubServers.start()
    }
}
