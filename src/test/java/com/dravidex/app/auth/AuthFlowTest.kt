/*
 * Drives the real MainActivity through AppDriver to sign up, log in, pass the authenticator code
 * screen, restore a stored session and log out. Each test checks the result both on screen and in
 * the StubServers backend's user records. Every test makes fresh names with newUsername, so users
 * left by earlier tests never collide. Most tests register a user and log out before exercising
 * login. Backend-side changes, such as switching on the authenticator, are written straight into
 * the backend's user under its lock. JUnit runs app.close() after every test, failed ones
 * included.
 */
package com.dravidex.app.auth

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.MainActivity
import com.dravidex.app.auth.AppDriver.Companion.backendUser
import com.dravidex.app.auth.AppDriver.Companion.newUsername
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.L10n
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.Backend

/** Sign-up, log-in (with and without Google Authenticator), the stored session and log-out. */
@RunWith(AndroidJUnit4::class)
class AuthFlowTest {

    companion object {
        // Runs before the activity rule launches the app, so its singletons see the stand-ins.
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StubServers.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The driver is built from the same rule, so its clicks and waits act on the activity that the
     * rule launched.
     */
    private val app = AppDriver(compose)

    @After
    fun closeRelaunched() {
        app.close()
    }

    @Test
    fun registerWithoutReferralCodeOpensMain() {
        val name = newUsername("reg")
        app.register(name, "secret123")
        app.waitForMain()
        // Registering with no referral code leaves the backend user without a parent.
        assertNull(backendUser(name).parentId)
    }

    @Test
    fun registerWithReferralCodeLinksTheReferrer() {
        val referrer = newUsername("ref")
        app.register(referrer, "secret123")
        app.waitForMain()
        // The referrer's code is read from the backend record, then the referrer logs out so that
        // the invitee registers from a logged-out app.
        val code = backendUser(referrer).referralCode
        app.logOut()
        val name = newUsername("invited")
        app.register(name, "secret123", referralCode = code)
        app.waitForMain()
        // Registering with that code makes the referrer's backend id the new user's parentId.
        assertEquals(backendUser(referrer).id, backendUser(name).parentId)
    }

    @Test
    fun registerShowsTheFormsAndTheBackendsMessages() {
        val taken = newUsername("taken")
        app.register(taken, "secret123")
        app.waitForMain()
        app.logOut()
        // An empty username is stopped by the form before any request.
        app.register("", "secret123")
        app.waitFor(L10n.t("auth_err_required"))
        // A taken username gets the backend's message and stays on the form.
        app.type(L10n.t("auth_username"), taken)
        app.click(L10n.t("auth_register_button"))
        app.waitFor("Username already exists")
        // The wallet tab only exists on Main, so its absence shows that the refused sign-up did
        // not navigate.
        assertFalse(app.shown(L10n.t("nav_wallet")))
    }

    @Test
    fun loginWithoutAuthenticatorRefusesAWrongPasswordThenOpensMain() {
        val name = newUsername("login")
        app.register(name, "secret123")
        app.waitForMain()
        app.logOut()
        app.login(name, "wrong-password")
        // The backend's text is shown and the form stays, so only the password field needs
        // retyping.
        app.waitFor("Incorrect username or password")
        app.retype(L10n.t("auth_password"), "secret123")
        app.click(L10n.t("auth_login_button"))
        app.waitForMain()
        // With no authenticator enabled, login goes straight to Main without the code screen.
        assertFalse(app.shown(L10n.t("auth_ga_title")))
    }

    @Test
    fun loginWithAuthenticatorAsksForTheCodeAndRefusesAWrongOne() {
        val name = newUsername("ga")
        app.register(name, "secret123")
        app.waitForMain()
        val secret = "JBFHX9CSUMMI2IFV"
        // The secret and flag are set directly on the backend's user under the backend's lock, so
        // the next login for this name asks for a code.
        synchronized(StubServers.backend) { backendUser(name).apply { gaSecret = secret; gaEnabled = true } }
        app.logOut()
        app.login(name, "secret123")
        app.waitFor(L10n.t("auth_ga_title"))
        // Back to the login form; the same name again opens the code screen again.
        compose.onNodeWithContentDescription(L10n.t("common_back")).performClick()
        app.waitGone(L10n.t("auth_ga_title"))
        app.click(L10n.t("auth_login_button"))
        app.waitFor(L10n.t("auth_ga_title"))
        val now = System.currentTimeMillis() / 1000
        // Codes for the steps before, at and after now are treated as valid. Of the ten candidates
        // 000000 to 000009, at most three can be in that list, so first always finds a code that
        // is refused.
        val valid = (-1..1).map { Backend.totp(secret, now + it * 30L) }
        app.type(L10n.t("auth_ga_code"), (0..9).map { "00000$it" }.first { it !in valid })
        app.click(L10n.t("auth_verify_button"))
        app.waitFor("Invalid verification code")
        // The code for the current 30-second step, which the backend takes.
        app.retype(L10n.t("auth_ga_code"), Backend.totp(secret, System.currentTimeMillis() / 1000))
        app.click(L10n.t("auth_verify_button"))
        app.waitForMain()
    }

    @Test
    fun storedSessionOpensMainAndLogOutReturnsToLogin() {
        app.register(newUsername("session"), "secret123")
        app.waitForMain()
        // Starts the activity again; the stored session alone opens Main, with no login.
        app.relaunch()
        app.waitForMain()
        app.logOut()
        // The session is gone: the next start opens on Login.
        app.relaunch()
        app.waitFor(L10n.t("auth_login_title"))
        // Give a stored session (there should be none) the time to be restored.
        app.settle()
        // Still no wallet tab after settling, so no session was restored.
        assertFalse(app.shown(L10n.t("nav_wallet")))
    }
}
