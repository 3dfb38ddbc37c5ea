package com.dravidex.app.auth

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.dravidex.app.MainActivity
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.L10n
import stubs.Backend

/** Drives the running app through its screens the way a person would, with the app's own labels. */
internal class AppDriver(val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>) {
    private var relaunched: ActivityScenario<MainActivity>? = null

    fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Waits up to 15 s for [condition]; on a timeout the failure prints what is on screen. */
    fun await(what: String = "condition", condition: () -> Boolean) {
        try {
            compose.waitUntil(15_000, condition)
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("$what not met; on screen:\n" + compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
        }
    }

    fun waitFor(text: String) {
        await("\"$text\" shown") { shown(text) }
        compose.waitForIdle()
    }

    fun waitGone(text: String) = compose.waitUntil(15_000) { !shown(text) }

    /** Scrolls the node into the (small) Robolectric screen first where it sits in a scrolling column. */
    fun click(text: String) {
        val node = compose.onNodeWithText(text)
        try { node.performScrollTo() } catch (_: AssertionError) { }
        node.performClick()
        compose.waitForIdle()
    }

    /** A row of a lazy list, which composes only the rows on screen. */
    fun clickListRow(text: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        click(text)
    }

    /** A bottom-bar tab (its label is also some screens' title). */
    fun tab(label: String) = compose.onNode(hasText(label) and isSelectable())

    fun type(label: String, value: String) = compose.onNodeWithText(label).performTextInput(value)

    fun retype(label: String, value: String) {
        compose.onNodeWithText(label).performTextClearance()
        type(label, value)
    }

    fun register(username: String, password: String, referralCode: String = "") {
        waitFor(L10n.t("auth_no_account"))
        click(L10n.t("auth_no_account"))
        waitFor(L10n.t("auth_register_title"))
        if (username.isNotEmpty()) type(L10n.t("auth_username"), username)
        if (password.isNotEmpty()) type(L10n.t("auth_password"), password)
        if (referralCode.isNotEmpty()) type(L10n.t("auth_referral_code"), referralCode)
        click(L10n.t("auth_register_button"))
    }

    fun login(username: String, password: String) {
        waitFor(L10n.t("auth_login_title"))
        type(L10n.t("auth_username"), username)
        type(L10n.t("auth_password"), password)
        click(L10n.t("auth_login_button"))
    }

    /** Closes the sign-in dialog that Main opens while today is not signed in. */
    fun closeSignDialog() {
        waitFor(L10n.t("signin_launch_desc"))
        click(L10n.t("close"))
        waitGone(L10n.t("signin_launch_desc"))
    }

    /** Main is up once its bottom bar is. */
    fun waitForMain() = waitFor(L10n.t("nav_wallet"))

    /** Profile tab, then its log-out button, back on Login. */
    fun logOut() {
        tab(L10n.t("nav_profile")).performClick()
        clickListRow(L10n.t("profile_logout"))
        waitFor(L10n.t("auth_login_title"))
        settle()
    }

    /** Lets work off the main thread (network replies, storage) land and the screen follow. */
    fun settle() = repeat(10) {
        Thread.sleep(100)
        compose.waitForIdle()
    }

    /** A new activity over the same process, as after the app is closed and opened again. */
    fun relaunch() {
        (relaunched ?: compose.activityRule.scenario).close()
        relaunched = ActivityScenario.launch(MainActivity::class.java)
    }

    fun close() = relaunched?.close()

    companion object {
        fun newUsername(prefix: String) = prefix + System.nanoTime() % 1_000_000_000

        fun backendUser(username: String): Backend.User = synchronized(StubServers.backend) {
            StubServers.backend.users.values.first { it.username == username }
        }
    }
}
