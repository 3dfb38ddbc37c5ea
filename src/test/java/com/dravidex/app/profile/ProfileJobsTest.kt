/*
 * Drives the Profile tab and the screens it opens through AppDriver and Compose finders, checking
 * both what is shown and what the StubServers backend stored for the user. Most tests start with
 * signUp, which registers a fresh user and dismisses the launch sign-in dialog. They then call
 * openProfile and scroll the wanted row into view before clicking it. Authenticator codes come
 * from the local totp helper, using either a fixed secret written into the backend's user under
 * its lock or the secret that secretShown reads off the setup screen. The backend's data
 * properties are reached by reflection, and the version code that one test changes is restored
 * after each test.
 */
package com.dravidex.app.profile

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.MainActivity
import com.dravidex.app.auth.AppDriver
import com.dravidex.app.auth.AppDriver.Companion.backendUser
import com.dravidex.app.auth.AppDriver.Companion.newUsername
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.screens.profile.GaViewModel
import com.dravidex.app.ui.theme.ThemePrefs
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.util.Properties
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.Backend

/**
 * Profile and what it opens: security password, Google Authenticator, referrals, theme, version,
 * contact. Most tests take a phone-sized screen (the default 320x470 dp leaves the lower buttons of
 * the forms off screen); the one that types into a dialog keeps the default, where it settles.
 */
@RunWith(AndroidJUnit4::class)
class ProfileJobsTest {

    companion object {
        private const val PASSWORD = "secret123"
        private const val PHONE = "w411dp-h891dp"

        // Runs before the activity rule launches the app, so its singletons see the stand-ins.
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StubServers.start()

        /**
         * Reads the backend's private data field by reflection, which returns the same Properties
         * object, so writes reach the running backend.
         */
        private fun standInData(): Properties =
            Backend::class.java.getDeclaredField("data").apply { isAccessible = true }.get(StubServers.backend) as Properties

        /** RFC 6238 code (HMAC-SHA1, 30 s steps, 6 digits) of a base32 secret. */
        fun totp(secret: String, epochSeconds: Long = System.currentTimeMillis() / 1000): String {
            // Each base32 character contributes five bits, its index in the alphabet. Bits gather
            // in buffer, and a byte is written whenever at least eight are held; for example, two
            // characters give 10 bits, so one byte goes out and 2 bits stay. Padding '=' is
            // trimmed first.
            val key = ByteArrayOutputStream()
            var buffer = 0
            var bits = 0
            for (c in secret.uppercase().trimEnd('=')) {
                buffer = (buffer shl 5) or "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c)
                bits += 5
                if (bits >= 8) { key.write((buffer shr (bits - 8)) and 0xff); bits -= 8 }
            }
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
            // The counter is the number of whole 30-second steps since the epoch as 8 big-endian
            // bytes, ByteBuffer's default order; 89 s gives step 2 and 90 s gives step 3.
            val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(epochSeconds / 30).array())
            // The low four bits of the last of the 20 HMAC-SHA1 bytes pick an offset from 0 to 15.
            // The four bytes from there, with the sign bit masked off, form a 31-bit number.
            val offset = hash[19].toInt() and 0xf
            val binary = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
            // Keeps the last six decimal digits, zero-padded, so 123 becomes 000123.
            return "%06d".format(binary % 1_000_000)
        }

        /** A code outside the window of codes the stand-in accepts now. */
        fun wrongCode(secret: String): String {
            val now = System.currentTimeMillis() / 1000
            // Codes for the previous, current and next step are all treated as accepted. Of 000000
            // to 000009 at most three can match, so first always finds a refused code.
            val valid = (-1..1).map { totp(secret, now + it * 30L) }
            return (0..9).map { "00000$it" }.first { it !in valid }
        }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(compose)
    /**
     * Read once per test instance, before any test changes it, and written back in restore.
     */
    private val savedVersionCode = standInData().getProperty("version.code")
    /**
     * A getter, so each use asks ApplicationProvider again.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun restore() {
        app.close()
        standInData().setProperty("version.code", savedVersionCode)
    }

    private fun scrollTo(text: String) {
        // onNode needs exactly one scrollable container on screen; it is scrolled until a node
        // with the text is laid out.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.waitForIdle()
    }

    /** Signs up a new user and closes the launch sign-in dialog; Main is showing. */
    private fun signUp(prefix: String): String {
        val name = newUsername(prefix)
        app.register(name, PASSWORD)
        app.waitForMain()
        app.closeSignDialog()
        return name
    }

    /** Clicks a node inside a scrolling column, scrolling it into view first. */
    private fun tap(text: String) {
        compose.onNodeWithText(text).performScrollTo().performClick()
        compose.waitForIdle()
    }

    private fun openProfile() {
        app.tab(L10n.t("nav_profile")).performClick()
        app.waitFor(L10n.t("profile_security_pwd"))
    }

    /** Someone else registers with [code], straight at the stand-in. */
    private fun registerInvitee(code: String): String {
        val name = newUsername("invitee")
        // Posts a form-encoded registration straight to the backend, without the app, with the
        // code URL-encoded.
        val connection = URL(System.getProperty("dravidex.backend.url") + "api/auth/register").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { out ->
            out.write("username=$name&password=$PASSWORD&referral_code=${URLEncoder.encode(code, "UTF-8")}".toByteArray())
        }
        // Any status other than 200 fails the test before the invitee's name is used.
        assertEquals(200, connection.responseCode)
        connection.disconnect()
        return name
    }

    private fun secretShown(): String {
        // Formats ga_secret with a marker character in place of the argument, so the text before
        // and after the marker is the fixed wording around the secret.
        val template = L10n.t("ga_secret", "\u0001")
        val prefix = template.substringBefore("\u0001")
        compose.waitUntil(15_000) { app.shown(prefix, substring = true) }
        // Joins the text parts of the node and strips the fixed wording from both ends, leaving
        // just the secret.
        val text = compose.onNode(hasText(prefix, substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString("") { it.text }
        return text.removePrefix(prefix).removeSuffix(template.substringAfter("\u0001"))
    }

    /**
     * Variant of shown that can also match part of a text.
     */
    private fun AppDriver.shown(text: String, substring: Boolean) =
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()

    @Test
    @Config(qualifiers = PHONE)
    fun profileShowsTheUserAndTheReferralCount() {
        val name = signUp("profile")
        registerInvitee(backendUser(name).referralCode)
        openProfile()
        // The count reads 1 once the invitee has registered with this user's code.
        app.waitFor(L10n.t("profile_referral_count", 1))
        assertTrue(app.shown(name))
        assertTrue(app.shown(L10n.t("profile_referral_code", backendUser(name).referralCode)))
    }

    @Test
    @Config(qualifiers = PHONE)
    fun securityPasswordChecksEachFieldThenIsSetAndChanged() {
        val name = signUp("secpwd")
        openProfile()
        scrollTo(L10n.t("profile_security_pwd"))
        app.click(L10n.t("profile_security_pwd"))
        app.waitFor(L10n.t("secpwd_title_set"))
        tap(L10n.t("secpwd_btn_set"))
        // Pressing set with every field empty first asks for the login password.
        app.waitFor(L10n.t("secpwd_err_fill_login"))
        app.type(L10n.t("secpwd_login_pwd"), PASSWORD)
        app.type(L10n.t("secpwd_new_pwd_hint"), "12345")
        tap(L10n.t("secpwd_btn_set"))
        // Five digits give the length error; the six-digit value below passes that check.
        app.waitFor(L10n.t("secpwd_err_len"))
        app.retype(L10n.t("secpwd_new_pwd_hint"), "654321")
        app.type(L10n.t("secpwd_confirm_pwd_label"), "654320")
        tap(L10n.t("secpwd_btn_set"))
        // A confirmation that differs in its last digit gives the mismatch error.
        app.waitFor(L10n.t("secpwd_err_not_match"))
        app.retype(L10n.t("secpwd_confirm_pwd_label"), "654321")
        tap(L10n.t("secpwd_btn_set"))
        app.waitFor(L10n.t("secpwd_success"))
        app.waitFor(L10n.t("profile_security_pwd"))
        // The backend stored the new value for this user.
        assertEquals("654321", synchronized(StubServers.backend) { backendUser(name).securityPwd })

        // Once set, the old one is asked for, and the backend refuses a wrong one.
        scrollTo(L10n.t("profile_security_pwd"))
        app.click(L10n.t("profile_security_pwd"))
        app.waitFor(L10n.t("secpwd_title_edit"))
        app.type(L10n.t("secpwd_login_pwd"), PASSWORD)
        app.type(L10n.t("secpwd_new_pwd_hint"), "777777")
        tap(L10n.t("secpwd_btn_change"))
        // Once a security password exists, changing it also requires the old one.
        app.waitFor(L10n.t("secpwd_err_fill_old"))
        app.type(L10n.t("secpwd_old_pwd"), "000000")
        tap(L10n.t("secpwd_btn_change"))
        app.waitFor("Incorrect old security password")
        app.retype(L10n.t("secpwd_old_pwd"), "654321")
        tap(L10n.t("secpwd_btn_change"))
        app.waitFor(L10n.t("profile_security_pwd"))
        assertEquals("777777", synchronized(StubServers.backend) { backendUser(name).securityPwd })
    }

    @Test
    @Config(qualifiers = PHONE)
    fun authenticatorSetupRefusesAWrongCodeThenEnablesAndLoginAsksForIt() {
        val name = signUp("gasetup")
        openProfile()
        scrollTo(L10n.t("account_security_title"))
        app.click(L10n.t("account_security_title"))
        app.waitFor(L10n.t("ga_not_bound"))
        app.click(L10n.t("bind_now"))
        val secret = secretShown()
        // Also waits for the QR image, so the setup screen has finished loading before typing.
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasContentDescription(L10n.t("deposit_qr_cd"))).fetchSemanticsNodes().isNotEmpty()
        }
        app.type(L10n.t("ga_input_code"), wrongCode(secret))
        tap(L10n.t("ga_verify_open"))
        app.waitFor("Invalid verification code")
        app.retype(L10n.t("ga_input_code"), totp(secret))
        tap(L10n.t("ga_verify_open"))
        app.waitFor(L10n.t("ga_enabled_full"))
        // Every recovery code the backend generated is shown on the screen.
        synchronized(StubServers.backend) { backendUser(name).recoveryCodes.toList() }.forEach { assertTrue(app.shown(it)) }
        // Done needs the acknowledgement; then Account security shows the bound state.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        tap(L10n.t("common_done"))
        app.waitFor(L10n.t("ga_bound"))
        compose.onNodeWithContentDescription(L10n.t("common_back")).performClick()
        app.logOut()
        app.login(name, PASSWORD)
        // Logging in again now stops at the code screen.
        app.waitFor(L10n.t("auth_ga_title"))
    }

    /** Waits for a view model's state; idling lets its coroutines resume on the main thread. */
    private fun waitForState(condition: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); condition() }

    @Test
    @Config(qualifiers = PHONE)
    fun authenticatorViewModelRefusesWhatTheBackendRefuses() {
        val name = signUp("gavm")
        // ViewModelProvider on the activity returns the activity-scoped instance, creating it if
        // absent.
        val viewModel = ViewModelProvider(compose.activity)[GaViewModel::class.java]
        // Verifying before any setup is refused and gives no recovery codes.
        viewModel.verify("123456")
        // Waits until the verify call has come back with an error.
        waitForState { viewModel.state.value.error != null }
        assertEquals("Please set up Google Authenticator first", viewModel.state.value.error)
        assertNull(viewModel.state.value.recoveryCodes)
        // A new setup over an enabled authenticator is refused and leaves no setup info.
        synchronized(StubServers.backend) { backendUser(name).apply { gaSecret = "JBFHX9CSUMMI2IFV"; gaEnabled = true } }
        // Clearing the first error lets the next wait see only the new one.
        viewModel.clearError()
        viewModel.startSetup()
        waitForState { viewModel.state.value.error != null }
        assertEquals("Google Authenticator is already enabled", viewModel.state.value.error)
        assertNull(viewModel.state.value.setupInfo)
        // Loading ends even though setup was refused.
        assertFalse(viewModel.state.value.isLoading)
    }

    @Test
    fun authenticatorDisablesThroughItsDialogWithTheCurrentCode() {
        val secret = "JBFHX9CSUMMI2IFV"
        val name = signUp("gaoff")
        synchronized(StubServers.backend) { backendUser(name).apply { gaSecret = secret; gaEnabled = true } }
        openProfile()
        scrollTo(L10n.t("account_security_title"))
        app.click(L10n.t("account_security_title"))
        app.waitFor(L10n.t("ga_bound"))
        // Matches the clickable Disable inside the dialog, not the row with the same text behind
        // it.
        val confirm = hasText(L10n.t("ga_disable")) and hasClickAction() and hasAnyAncestor(isDialog())

        // A wrong code leaves it on.
        app.click(L10n.t("ga_disable"))
        app.waitFor(L10n.t("ga_disable_prompt"))
        app.type(L10n.t("ga_dynamic_code"), wrongCode(secret))
        compose.onNode(confirm).performClick()
        app.waitFor("Invalid verification code")
        // Still bound after the refused code.
        assertTrue(app.shown(L10n.t("ga_bound")))

        app.click(L10n.t("ga_disable"))
        app.waitFor(L10n.t("ga_disable_prompt"))
        app.type(L10n.t("ga_dynamic_code"), totp(secret))
        compose.onNode(confirm).performClick()
        app.waitFor(L10n.t("ga_not_bound"))
        // The backend's flag confirms the disable.
        assertFalse(synchronized(StubServers.backend) { backendUser(name).gaEnabled })
    }

    @Test
    @Config(qualifiers = PHONE)
    fun myReferralsListsInviteesAndCopiesAndSharesMyLink() {
        val name = signUp("referrer")
        val code = backendUser(name).referralCode
        val invitee = registerInvitee(code)
        openProfile()
        scrollTo(L10n.t("my_referrals"))
        app.click(L10n.t("my_referrals"))
        app.waitFor(L10n.t("referral_my_code"))
        val link = "https://referral.example/register.html?ref=$code"
        scrollTo(link)
        // Picks the Copy that sits beside Share, on the link row.
        compose.onNode(hasText(L10n.t("copy")) and hasAnySibling(hasText(L10n.t("common_share")))).performClick()
        compose.waitForIdle()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard holds the link, and a toast confirms the copy.
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(L10n.t("referral_link_copied"), ShadowToast.getTextOfLatestToast())
        app.click(L10n.t("common_share"))
        // Share starts a chooser whose wrapped intent carries the link as its text; the typed
        // getParcelableExtra is deprecated, hence the suppression.
        val chooser = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals(link, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // The invitee list heading, formatted with count 1, may appear only after loading, so
        // scrolling to it is retried until it succeeds.
        compose.waitUntil(15_000) { runCatching { scrollTo(L10n.t("referral_my_list", 1)) }.isSuccess }
        scrollTo(invitee)
    }

    @Test
    @Config(qualifiers = PHONE)
    fun themeChoiceAppliesAndSurvivesARestart() {
        signUp("theme")
        openProfile()
        scrollTo(L10n.t("profile_theme"))
        app.click(L10n.t("profile_theme"))
        app.click(L10n.t("profile_theme_light"))
        // Waits until the stored mode reads light.
        compose.waitUntil(15_000) { ThemePrefs.themeMode.value == "light" }
        // What a new process reads back.
        ThemePrefs.load(context)
        assertEquals("light", ThemePrefs.themeMode.value)
        // After the relaunch the theme row still shows Light.
        app.relaunch()
        app.waitForMain()
        app.closeSignDialog()
        openProfile()
        scrollTo(L10n.t("profile_theme"))
        assertTrue(app.shown(L10n.t("profile_theme_light")))
        app.click(L10n.t("profile_theme"))
        app.click(L10n.t("profile_theme_dark"))
        compose.waitUntil(15_000) { ThemePrefs.themeMode.value == "dark" }
        app.click(L10n.t("profile_theme"))
        app.click(L10n.t("profile_theme_system"))
        compose.waitUntil(15_000) { ThemePrefs.themeMode.value == "system" }
    }

    @Test
    @Config(qualifiers = PHONE)
    fun versionRowShowsANewerVersionAndOpensItsDownload() {
        // Set before sign-up, so the update check at launch already sees a newer version; that
        // dialog is then dismissed with later.
        standInData().setProperty("version.code", "8")
        signUp("version")
        app.click(L10n.t("update_later"))
        openProfile()
        // The row's subtitle joins the backend's version name, a dash and the pending text.
        val subtitle = standInData().getProperty("version.name") + "-" + L10n.t("profile_version_pending")
        scrollTo(subtitle)
        app.click(L10n.t("profile_version_update"))
        // The update action starts an activity for the backend's apk URL.
        assertEquals(standInData().getProperty("version.apk_url"), shadowOf(context as Application).nextStartedActivity.dataString)
    }

    @Test
    @Config(qualifiers = PHONE)
    fun contactDialogOpensAndCloses() {
        signUp("contact")
        openProfile()
        scrollTo(L10n.t("profile_contact"))
        app.click(L10n.t("profile_contact"))
        app.waitFor(L10n.t("profile_contact_desc", "contact@mail.example"))
        // Close dismisses the dialog and its text goes away.
        app.click(L10n.t("close"))
        app.waitGone(L10n.t("profile_contact_desc", "contact@mail.example"))
    }
}
