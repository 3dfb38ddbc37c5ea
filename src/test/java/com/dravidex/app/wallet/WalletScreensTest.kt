/*
 * Each wallet check is built from a few helpers. signUp registers through the UI. repositories()
 * then opens a second data layer on the session the app stored, so fund can seed balances through
 * the backend. walletOf chains these and opens the Wallet tab. Every UI wait goes through await,
 * which idles Compose before each poll, so loads and navigation settle without sleeps. The two
 * view-model tests skip the UI: they register users through the data layer and take
 * activity-scoped view models, which they reload after a second user is made.
 */
package com.dravidex.app.wallet

import android.app.Application
import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.MainActivity
import com.dravidex.app.auth.AppDriver
import com.dravidex.app.data.local.DraviDexDatabase
import com.dravidex.app.data.repository.UserRepositoryImpl
import com.dravidex.app.data.repository.VkWalletRepositoryImpl
import com.dravidex.app.di.AppModule
import com.dravidex.app.domain.model.KlineInterval
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.screens.wallet.WalletDetailViewModel
import com.dravidex.app.ui.screens.wallet.WithdrawViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The wallet jobs from MainActivity through the app's own navigation (Wallet tab, card, detail,
 * action dialog, Deposit and Withdraw) against the stand-in backend, on Robolectric's default
 * screen. Each test signs up its own user and funds it through the data layer with the app's
 * stored session.
 */
@RunWith(AndroidJUnit4::class)
class WalletScreensTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * AppDriver wraps this same rule, so its waits and clicks act on the activity and Compose tree
     * that the rule's own finders use.
     */
    private val app = AppDriver(rule)

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Created on the first repositories() call and reused by later calls, so one database serves
     * the whole test and closeDatabase closes it. It stays null when a test never reaches the data
     * layer.
     */
    private var db: DraviDexDatabase? = null

    @After
    fun closeDatabase() {
        db?.close()
    }

    /** The data layer over the session the app has stored. */
    private fun repositories(): Pair<UserRepositoryImpl, VkWalletRepositoryImpl> {
        // Each call builds a fresh API client from the app's own AppModule providers and context.
        // Its requests therefore carry whatever session the app has stored by then.
        val api = AppModule.provideBackendApi(AppModule.provideBackendRetrofit(AppModule.provideOkHttpClient(context)))
        val database = db ?: AppModule.provideDatabase(context).also { db = it }
        val users = UserRepositoryImpl(context, AppModule.provideUserDao(database), AppModule.provideWalletDao(database), api)
        // The wallet repository is built over this users repository, so both act for the same
        // stored account.
        return users to VkWalletRepositoryImpl(api, users)
    }

    /** [usdt] deposited, a security password set, [toVk] USDT exchanged and [principal] VK locked. */
    private fun fund(wallet: VkWalletRepositoryImpl, usdt: Double, securityPwd: Boolean = true, toVk: Double = 0.0, principal: Double = 0.0) =
        runBlocking {
            // Order matters. The deposit pays for the exchange. The security password must exist
            // before exchange and transferIn, which both take PWD. VK must be bought before it can
            // go into the principal. For example, usdt 1000, toVk 100 and principal 50 leave 900
            // USDT and put 50 of the bought VK into the principal.
            if (usdt > 0) wallet.deposit(usdt, "TSenderAddress").getOrThrow()
            if (securityPwd) wallet.setSecurityPwd(LOGIN_PWD, PWD, PWD).getOrThrow()
            if (toVk > 0) wallet.exchange("to_vk", toVk, PWD).getOrThrow()
            if (principal > 0) wallet.transferIn(principal, PWD).getOrThrow()
        }

    /** Signs up through the app; Main shows with the launch sign-in dialog still open. */
    private fun signUp(): VkWalletRepositoryImpl {
        app.register(AppDriver.newUsername("wallet"), LOGIN_PWD)
        app.waitForMain()
        // Waiting for the launch dialog's text means sign-up has finished before repositories()
        // reads the stored session.
        app.waitFor(L10n.t("signin_launch_desc"))
        return repositories().second
    }

    /** Signs up, closes the launch dialog, funds the account and opens the Wallet tab. */
    private fun walletOf(usdt: Double = 0.0, securityPwd: Boolean = true, toVk: Double = 0.0, principal: Double = 0.0): VkWalletRepositoryImpl {
        val wallet = signUp()
        // walletOf closes the launch dialog first. signInCreditsTheDailyRewardOnThePrincipal calls
        // signUp directly instead, so the dialog stays open for its sign-in button.
        app.closeSignDialog()
        fund(wallet, usdt, securityPwd, toVk, principal)
        openWalletTab()
        return wallet
    }

    private fun openWalletTab() {
        app.tab(L10n.t("nav_wallet")).performClick()
        // The total-assets heading shows once the Wallet tab has opened its overview.
        app.waitFor(L10n.t("wallet_total_assets"))
    }

    /** A user registered through the data layer alone, for the view-model checks. */
    private fun newUser(usdt: Double, securityPwd: Boolean) = runBlocking {
        val (users, wallet) = repositories()
        // The name ends in nanoTime modulo one billion, so registrations made at different moments
        // get different names.
        users.register("wallet" + System.nanoTime() % 1_000_000_000, LOGIN_PWD, "", "").getOrThrow()
        wallet
    }.also { fund(it, usdt, securityPwd) }

    /**
     * waitForIdle before each poll lets pending recomposition run, so the condition sees the
     * current tree.
     */
    private fun await(condition: () -> Boolean) = app.await { rule.waitForIdle(); condition() }

    private fun awaitText(text: String, substring: Boolean = false) =
        await { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Waits until the Wallet tab's lazy list can scroll a node that [matcher] matches into view. */
    private fun awaitInList(matcher: SemanticsMatcher) = await {
        try {
            // onNode requires exactly one container that can scroll to a node. performScrollToNode
            // throws AssertionError while no item matches, for instance before the list has
            // loaded, and that counts as "not yet".
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)
            true
        } catch (_: AssertionError) {
            false
        }
    }

    private fun awaitInList(text: String) = awaitInList(hasText(text))

    /**
     * Takes the first clickable match and scrolls it into view before clicking, since the label
     * may sit below the screen's edge.
     */
    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performScrollTo().performClick()

    private fun field(label: String): SemanticsNodeInteraction =
        rule.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onFirst()

    /**
     * ViewModelProvider on the activity gives back the same instance for the same type for as long
     * as the activity lives. A second call therefore returns the view model already holding the
     * earlier state.
     */
    private inline fun <reified T : ViewModel> viewModel(): T = ViewModelProvider(rule.activity)[T::class.java]

    /**
     * Four decimals with the default locale's grouping: 900.0 gives "900.0000", and 100000.0 gives
     * "100,000.0000" under an English locale.
     */
    private fun money(value: Double) = "%,.4f".format(value)

    /**
     * Back is found by its content description, the localized trade_back string.
     */
    private fun back() = rule.onNodeWithContentDescription(L10n.t("trade_back")).performClick()

    /** Opens a wallet card from the Wallet tab; the overview has left once the page shows. */
    private fun openCard(title: String) {
        awaitInList(hasText(title) and hasClickAction())
        rule.onAllNodes(hasText(title) and hasClickAction()).onFirst().performClick()
        // Waiting for the overview's heading to disappear proves the card navigated, not just that
        // it received the click.
        app.waitGone(L10n.t("wallet_total_assets"))
    }

    /**
     * True while any dialog is present in the semantics tree.
     */
    private fun dialogShown() = rule.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty()

    /**
     * Opens an action's dialog, titled [title]; until the page has loaded the account, the button
     * asks for a security password instead.
     */
    private fun openDialog(button: String, title: String) {
        // Clicks the button again on each poll until a dialog shows. let { false } drops the
        // click's result so the wait continues.
        await { dialogShown() || click(button).let { false } }
        // Checks that the dialog now open is this action's own, by its title inside the dialog.
        rule.onNode(hasText(title) and hasAnyAncestor(isDialog())).assertExists()
    }

    /** Fills and confirms the wallet action dialog. */
    private fun confirmDialog(amountLabel: String, amount: String, pwd: String = PWD) {
        // Fills the amount, then the security password, then confirms; field matches the amount
        // field by its label.
        field(amountLabel).performTextInput(amount)
        field(L10n.t("wallet_sec_pwd_label")).performTextInput(pwd)
        rule.onNodeWithText(L10n.t("wallet_confirm")).performClick()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, so that long labels wrap
    fun overviewShowsEveryBalanceAndWholeQuickActionLabels() {
        // Depositing 1000, exchanging 100 and locking 50 leaves 900 USDT available. The next steps
        // wait for that figure before measuring labels.
        val wallet = walletOf(usdt = 1000.0, toVk = 100.0, principal = 50.0)
        // The account as the backend reports it, used for the VK available figure, which depends
        // on the exchange price.
        val info = runBlocking { wallet.getInfo().getOrThrow() }

        awaitText(money(900.0), substring = true)
        // The quick actions wrap on a narrow screen; each label lays out whole.
        for (key in listOf("wallet_deposit_usdt", "wallet_exchange_to_vk", "wallet_transfer_in")) {
            val layout = mutableListOf<TextLayoutResult>()
            // GetTextLayoutResult's action fills the list with the node's current layout. single()
            // also fails the test unless there is exactly one.
            rule.onNodeWithText(L10n.t(key)).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
            // didOverflowHeight is true when the text needs more height than the label has,
            // meaning part of it would be cut off.
            assertFalse(key, layout.single().didOverflowHeight)
        }
        // The available line is the localized label, a space, then the amount, e.g. "900.0000".
        awaitInList("${L10n.t("wallet_available")} ${money(900.0)}")
        awaitInList(money(info.vkAvailable.toDouble()))
        awaitInList(money(50.0))
        awaitInList(L10n.t("wallet_redeemable"))
        // money(100000.0) gives "100,000.0000" under an English locale.
        awaitInList(money(100000.0))
    }

    @Test
    fun aFailedLoadsMessageGoesOnceTheWalletLoads() {
        // Funded while the launch dialog is still open and with no security password, since this
        // test only needs a USDT balance to appear.
        fund(signUp(), usdt = 1000.0, securityPwd = false)
        app.closeSignDialog()
        // The stand-in drops the session for a while: the Wallet tab's load fails with its message.
        val backend = StubServers.backend
        // The token the app stored, read through the data layer. !! fails the test if none was
        // stored.
        val token = runBlocking { repositories().first.getToken() }!!
        // Synchronizing on the backend object keeps this map edit from overlapping other code that
        // locks it. The removed user is kept to put back later. !! fails if the token was not
        // known.
        val user = synchronized(backend) { backend.tokens.remove(token)!! }
        openWalletTab()
        awaitText("Please log in first")

        // After the token is restored, leaving for Profile and coming back makes the Wallet tab
        // load again, this time successfully.
        synchronized(backend) { backend.tokens[token] = user }
        app.tab(L10n.t("nav_profile")).performClick()
        openWalletTab()
        awaitText("${money(1000.0)} USDT")
        // Once the balances show, the earlier failure's message must be gone.
        assertFalse(app.shown("Please log in first"))
    }

    @Test
    fun eachCardOpensItsDetailWithItsTransactions() {
        walletOf(usdt = 1000.0, toVk = 100.0, principal = 50.0)

        openCard(L10n.t("wallet_usdt_title"))
        awaitText(L10n.t("tx_type_deposit"))
        awaitText(L10n.t("tx_type_exchange_u_to_vk"))
        // The 1000 deposit from walletOf, shown with two decimals and a sign.
        awaitText("+1000.00 USDT")
        back()
        openCard(L10n.t("wallet_vk_available_title"))
        awaitText(L10n.t("tx_type_fund_to_vk"))
        awaitText(L10n.t("wallet_vk_trend"))
        back()
        openCard(L10n.t("wallet_vk_principal_title"))
        // The 50 locked by walletOf.
        awaitText("50.00 VidPrincipal")
        back()
        openCard(L10n.t("wallet_vk_promo_title"))
        awaitText(L10n.t("wallet_promo_auto"))
        back()
        openCard(L10n.t("wallet_demo"))
        awaitText(L10n.t("wallet_demo_only"))
        // The demo card shows only its notice and an empty transaction list.
        awaitText(L10n.t("wallet_no_tx"))
    }

    @Test
    fun exchangesUsdtToVkAndBack() {
        // 500 USDT with the default security password set and no VK yet.
        val wallet = walletOf(usdt = 500.0)
        openCard(L10n.t("wallet_vk_available_title"))

        openDialog(L10n.t("wallet_exchange_to_vk"), L10n.t("wallet_dlg_exchange_to_vk"))
        confirmDialog(L10n.t("wallet_amt_exchange_vk"), "200")
        // The dialog closes once the exchange succeeds; the result is then read from the backend
        // rather than from the screen.
        await { !dialogShown() }
        val afterToVk = runBlocking { wallet.getInfo().getOrThrow() }
        // 500 − 200 leaves 300 USDT.
        assertEquals(300.0, afterToVk.available.toDouble(), 1e-6)
        // The VK received depends on the price, so the expected text is built from the backend's
        // figure with two decimals.
        awaitText("%.2f VidAvailable".format(afterToVk.vkAvailable.toDouble()))

        openDialog(L10n.t("wallet_exchange_to_usdt"), L10n.t("wallet_dlg_exchange_to_usdt"))
        confirmDialog(L10n.t("wallet_amt_exchange_usdt"), "10")
        // The swap row appears once the second exchange has gone through.
        awaitText(L10n.t("tx_type_vk_swap"))
        val afterToUsdt = runBlocking { wallet.getInfo().getOrThrow() }
        // Exactly 10 VK leave. USDT grows by 10 times the VK price, which is checked only as
        // rising above 300.
        assertEquals(afterToVk.vkAvailable.toDouble() - 10, afterToUsdt.vkAvailable.toDouble(), 1e-6)
        assertTrue(afterToUsdt.available.toDouble() > 300.0)

        back()
        openCard(L10n.t("wallet_usdt_title"))
        awaitText(L10n.t("tx_type_exchange_u_to_vk"))
        // The USDT page shows the balance left after both exchanges.
        awaitText("%.2f USDT".format(afterToUsdt.balance.toDouble()))
    }

    @Test
    fun transfersPrincipalInAndOut() {
        // No security password, so actions that need one must be refused.
        val wallet = walletOf(usdt = 200.0, securityPwd = false)
        openCard(L10n.t("wallet_vk_principal_title"))

        // Without a security password the action does not open.
        click(L10n.t("wallet_transfer_in"))
        awaitText(L10n.t("wallet_sec_pwd_needed"))
        // Only the message shows; no dialog opens.
        assertFalse(dialogShown())

        // Sets the password and buys 100 VK through the data layer, so there is VK available to
        // transfer in.
        runBlocking {
            wallet.setSecurityPwd(LOGIN_PWD, PWD, PWD).getOrThrow()
            wallet.exchange("to_vk", 100.0, PWD).getOrThrow()
        }
        // Leaving and reopening the card makes the page load the changed account.
        back()
        openCard(L10n.t("wallet_vk_principal_title"))

        openDialog(L10n.t("wallet_transfer_in"), L10n.t("wallet_dlg_transfer_in"))
        confirmDialog(L10n.t("wallet_amt_transfer_in"), "50")
        awaitText("50.00 VidPrincipal")
        awaitText(L10n.t("tx_type_fund_to_vk"))

        openDialog(L10n.t("wallet_transfer_out"), L10n.t("wallet_dlg_transfer_out"))
        confirmDialog(L10n.t("wallet_amt_transfer_out"), "20")
        // 50 − 20 leaves 30, checked on screen and then through the backend.
        awaitText("30.00 VidPrincipal")
        assertEquals(30.0, runBlocking { wallet.getInfo().getOrThrow() }.vkPrincipal.toDouble(), 1e-6)

        back()
        openCard(L10n.t("wallet_vk_available_title"))
        // The transfer out is listed on the VK available page as a principal unlock.
        awaitText(L10n.t("tx_type_principal_unlock"))
    }

    @Test
    fun vkChartChangesInterval() {
        // Defaults: no balances, only a security password.
        walletOf()
        openCard(L10n.t("wallet_vk_available_title"))
        awaitText(L10n.t("wallet_vk_trend"))
        val candles = { interval: KlineInterval -> L10n.t("chart_candle_count", "\u0001", interval.label()).substringAfter("\u0001") }
        // The chart is expected to open on H1 before the chip is changed.
        awaitText(candles(KlineInterval.H1), substring = true)
        // The chips' row sits below the screen's edge: bring it up, then tap.
        rule.onNode(hasScrollAction() and hasAnyChild(hasText(KlineInterval.M5.label()))).performScrollTo()
        click(KlineInterval.M5.label())
        awaitText(candles(KlineInterval.M5), substring = true)
    }

    @Test
    fun signInCreditsTheDailyRewardOnThePrincipal() {
        // signUp rather than walletOf, so the launch sign-in dialog stays open for its button.
        val wallet = signUp()
        // 1000 USDT, of which 500 is exchanged to VK, and 200 of that VK goes into the principal.
        fund(wallet, usdt = 1000.0, toVk = 500.0, principal = 200.0)
        val before = runBlocking { wallet.getInfo().getOrThrow() }.vkAvailable.toDouble()

        app.click(L10n.t("signin_button"))
        app.waitFor(L10n.t("signin_succeeded", 1))
        app.click(L10n.t("dismiss"))
        openWalletTab()

        // 0.5% of the principal of 200, today and in total, into VK available.
        awaitInList(L10n.t("wallet_today_interest"))
        // 0.5% of 200 is 1.0, shown as "+1.0000" twice: today's reward and the total.
        await { rule.onAllNodesWithText("+1.0000").fetchSemanticsNodes().size == 2 }
        // VK available has grown by exactly that 1.0.
        awaitInList(money(before + 1.0))
    }

    @Test
    fun depositFromTheUsdtPageShowsAddressQrAndRecordsAndCopies() {
        val wallet = walletOf(usdt = 50.0)
        // The address the backend hands out, read through the data layer so it can be compared
        // with the screen and the clipboard.
        val address = runBlocking { wallet.getRechargeAddress().getOrThrow() }.masterAddress
        openCard(L10n.t("wallet_usdt_title"))
        click(L10n.t("wallet_deposit_usdt"))

        awaitText(address)
        await { rule.onAllNodes(hasContentDescription(L10n.t("deposit_qr_cd"))).fetchSemanticsNodes().isNotEmpty() }
        // The 50 USDT deposited by walletOf, listed as a confirmed record.
        awaitText("50 USDT")
        awaitText(L10n.t("deposit_status_confirmed"))

        click(L10n.t("deposit_copy_address"))
        awaitText(L10n.t("deposit_copied"))
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)
        // The clipboard's first item must be exactly the address.
        assertEquals(address, clipboard!!.primaryClip?.getItemAt(0)?.text.toString())
    }

    @Test
    fun withdrawFromTheUsdtPageWithNetworkAndPercentagesEndsPending() {
        val wallet = walletOf(usdt = 300.0)
        openCard(L10n.t("wallet_usdt_title"))
        click(L10n.t("wallet_withdraw_usdt"))
        // The form has loaded once its submit button shows.
        awaitText(L10n.t("withdraw_submit"))
        // Each lambda queries again on every use, so it acts on the current nodes after
        // recomposition. The indexes assume the editable fields come as address, amount, then
        // security password.
        val address = { rule.onAllNodes(hasSetTextAction())[0] }
        val amount = { rule.onAllNodes(hasSetTextAction())[1] }
        val pwd = { rule.onAllNodes(hasSetTextAction())[2] }
        val submit = { click(L10n.t("withdraw_submit")) }

        click("TRC20")
        // With the choices open, TRC20 appears more than once; onLast takes the last match rather
        // than the first.
        rule.onAllNodesWithText("TRC20").onLast().performClick()

        // Percentages of what the balance covers once the 4.5 fee is paid (from the balance once loaded).
        await { click("25%"); app.shown("73.87") }
        // 73.87 is below the 100.00 minimum.
        submit(); awaitText(L10n.t("wallet_withdraw_min_hint", "100.00"))
        // 50% of 295.5 is exactly 147.75.
        click("50%"); awaitText("147.75")
        // 75% of 295.5 is 221.625, expected as 221.62.
        click("75%"); awaitText("221.62")
        // 221.62 passes the minimum, so the missing address is reported next.
        submit(); awaitText(L10n.t("wallet_err_address"))
        address().performTextInput("TWithdrawTarget")
        // With an address given, the missing security password is reported next.
        submit(); awaitText(L10n.t("wallet_sec_pwd_required"))
        pwd().performTextInput(PWD)
        amount().performTextReplacement("296")
        // 296 + 4.5 = 300.50, more than the 300 balance; the message quotes that total and the
        // fee.
        submit(); awaitText(L10n.t("wallet_withdraw_insufficient", "300.50", "4.50"))

        // MAX gives 300 − 4.5 = 295.50, all that the balance covers once the fee is paid.
        click("MAX"); awaitText("295.50")
        submit()
        // Back on the USDT page once the request is in.
        app.waitGone(L10n.t("withdraw_submit"))
        awaitText(L10n.t("wallet_fund_mgmt"))
        // single() fails unless exactly one USDT withdrawal was recorded; it must be pending
        // (status 0) for 295.5.
        val pending = runBlocking { wallet.getTransactions("WITHDRAW", "USDT").getOrThrow() }.single()
        assertEquals(0, pending.status)
        assertEquals(295.5, pending.amount.toDouble(), 1e-6)
        // 295.5 plus the 4.5 fee is the whole 300, leaving 0 available.
        assertEquals(0.0, runBlocking { wallet.getInfo().getOrThrow() }.available.toDouble(), 1e-6)
    }

    @Test
    fun withdrawViewModelRejectsBeforeAnyRequest() {
        newUser(usdt = 300.0, securityPwd = false)
        val vm = viewModel<WithdrawViewModel>()
        // The view model has loaded the first user's 300 USDT.
        await { vm.state.value.available == 300.0 }

        vm.setAmount("150"); vm.setAddress("TWithdrawTarget"); vm.setSecurityPwd(PWD)
        vm.submit()
        // Without a security password the submit is refused, even though amount and address are
        // valid.
        assertEquals(L10n.t("wallet_sec_pwd_needed"), vm.state.value.error)

        newUser(usdt = 300.0, securityPwd = true)
        // The second user has a security password; load() makes the same view model read that
        // account.
        vm.load()
        await { vm.state.value.securityPwdSet && !vm.state.value.isLoading }
        // Empty, non-numeric, zero and negative amounts each give the same quantity error.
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
        // Waits until the USDT page's load has finished with the 300 funded.
        await { !vm.state.value.loading && vm.state.value.usdtBalance == 300.0 }

        // Only deposit opens without a security password.
        vm.openAction("withdraw")
        assertEquals(L10n.t("wallet_sec_pwd_needed"), vm.state.value.detailMsg)
        // The refused withdraw leaves no action open.
        assertNull(vm.state.value.activeAction)
        vm.openAction("deposit")
        assertEquals("deposit", vm.state.value.activeAction)
        vm.submit()
        // An empty amount is refused first.
        assertEquals(L10n.t("wallet_err_valid_qty"), vm.state.value.errorMsg)
        vm.setAmount("10")
        vm.submit()
        // Deposit also needs an address, which is checked after the amount.
        assertEquals(L10n.t("wallet_err_address"), vm.state.value.errorMsg)

        newUser(usdt = 300.0, securityPwd = true)
        vm.load("USDT")
        await { vm.state.value.securityPwdSet }
        vm.openAction("withdraw")
        vm.setAmount("150"); vm.setAddress("TWithdrawTarget")
        vm.submit()
        // Amount and address are valid, so the empty security password is what gets reported.
        assertEquals(L10n.t("wallet_sec_pwd_required"), vm.state.value.errorMsg)

        // A wrong password reaches the stand-in; its message shows in the dialog, which stays open.
        vm.setSecurityPwd("000000")
        vm.submit()
        // Waits until the request has finished and a message has been set.
        await { !vm.state.value.submitting && vm.state.value.errorMsg != null }
        assertEquals("Incorrect security password", vm.state.value.errorMsg)
        assertEquals("withdraw", vm.state.value.activeAction)
    }

    companion object {
        /**
         * LOGIN_PWD is the account's login password; PWD is the six-digit security password that
         * fund and the dialogs use.
         */
        private const val LOGIN_PWD = "secret123"
        private const val PWD = "654321"

        @BeforeClass
        @JvmStatic
        fun startStandIns() = StubServers.start()
    }
}
