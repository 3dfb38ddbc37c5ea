/*
 * Drives MainActivity through AppDriver to check the bottom tabs, the sign-in dialog shown at
 * launch, the optional and forced update dialogs, and the language screen, all against the
 * StubServers backend. The update tests rewrite version properties in the backend's loaded data so
 * that it reports a newer version. The original values are saved when the test instance is
 * created. restore puts them back after each test, together with English as the language.
 * openedUrl reads what Robolectric recorded as started, which is how the download button's URL is
 * checked.
 */
package com.dravidex.app.navigation

import android.app.Application
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.MainActivity
import com.dravidex.app.auth.AppDriver
import com.dravidex.app.auth.AppDriver.Companion.backendUser
import com.dravidex.app.auth.AppDriver.Companion.newUsername
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.AppLanguage
import com.dravidex.app.ui.i18n.L10n
import java.time.LocalDate
import java.util.Properties
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The main shell: bottom tabs, the launch sign-in and update dialogs, the language screen. */
@RunWith(AndroidJUnit4::class)
class MainShellTest {

    companion object {
        // Runs before the activity rule launches the app, so its singletons see the stand-ins.
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StubServers.start()

        // The stand-in's version data (stubs/data.properties as loaded).
        private fun standInData(): Properties = StubServers.backend.data
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(compose)
    /**
     * Captured when the test instance is built, before any test changes the data.
     */
    private val savedVersion = standInData().let { it.getProperty("version.code") to it.getProperty("version.force_update") }

    @After
    fun restore() {
        app.close()
        L10n.set(AppLanguage.EN)
        standInData().apply { setProperty("version.code", savedVersion.first); setProperty("version.force_update", savedVersion.second) }
    }

    private fun newVersion(force: Boolean) = standInData().apply {
        // The dialog tests below rely on this code being treated as a newer version than the
        // app's.
        setProperty("version.code", "8")
        setProperty("version.force_update", force.toString())
    }

    /**
     * Robolectric records started activities instead of launching them; nextStartedActivity takes
     * the next recorded intent, or null when none was started.
     */
    private fun openedUrl() = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity?.dataString

    @Test
    fun bottomTabsSwitchScreens() {
        app.register(newUsername("tabs"), "secret123")
        app.waitForMain()
        // Market is the selected tab right after sign-up.
        app.tab(L10n.t("nav_market")).assertIsSelected()
        // Each tab in turn, ending back on Market, must become the selected one after its click.
        for (key in listOf("nav_trade", "nav_positions", "nav_wallet", "nav_profile", "nav_market")) {
            app.tab(L10n.t(key)).performClick()
            compose.waitForIdle()
            app.tab(L10n.t(key)).assertIsSelected()
        }
    }

    @Test
    fun launchSignDialogSignsInThenCloses() {
        val name = newUsername("sign")
        app.register(name, "secret123")
        app.waitFor(L10n.t("signin_launch_desc"))
        app.click(L10n.t("signin_button"))
        app.waitFor(L10n.t("signin_succeeded", 1))
        // Signing in adds today's date to the backend user's signDays.
        assertTrue(synchronized(StubServers.backend) { LocalDate.now() in backendUser(name).signDays })
        app.click(L10n.t("dismiss"))
        app.waitGone(L10n.t("signin_launch_desc"))
    }

    @Test
    fun launchSignDialogClosesWithoutSigningIn() {
        val name = newUsername("nosign")
        app.register(name, "secret123")
        app.waitFor(L10n.t("signin_launch_desc"))
        app.click(L10n.t("close"))
        app.waitGone(L10n.t("signin_launch_desc"))
        // Closing the dialog records no sign day on the backend.
        assertTrue(synchronized(StubServers.backend) { backendUser(name).signDays.isEmpty() })
    }

    @Test
    fun optionalUpdateOpensTheDownloadOrClosesLater() {
        val data = newVersion(force = false)
        app.register(newUsername("upd"), "secret123")
        val title = L10n.t("update_title", data.getProperty("version.name"))
        app.waitFor(title)
        app.click(L10n.t("update_button"))
        // The update button starts an activity for the apk URL from the backend data.
        assertEquals(data.getProperty("version.apk_url"), openedUrl())
        app.waitGone(title)
        // After a relaunch the optional dialog shows again, and Later closes it.
        app.relaunch()
        app.waitFor(title)
        app.click(L10n.t("later"))
        app.waitGone(title)
    }

    @Test
    fun forcedUpdateCannotBePutOff() {
        val data = newVersion(force = true)
        app.register(newUsername("force"), "secret123")
        val title = L10n.t("update_title", data.getProperty("version.name"))
        app.waitFor(title)
        // A forced update offers no Later button.
        assertFalse(app.shown(L10n.t("later")))
        app.click(L10n.t("update_button"))
        assertEquals(data.getProperty("version.apk_url"), openedUrl())
        // Even an unconditional back press leaves the dialog on screen.
        Espresso.pressBackUnconditionally()
        compose.waitForIdle()
        assertTrue(app.shown(title))
    }

    @Test
    fun languageChoiceShowsAtOnceAndAfterARestart() {
        app.register(newUsername("lang"), "secret123")
        app.waitForMain()
        app.tab(L10n.t("nav_profile")).performClick()
        app.clickListRow(L10n.t("profile_language"))
        app.click(AppLanguage.ES.displayName)
        // The choice applies at once, before any restart.
        assertEquals(AppLanguage.ES, L10n.currentLanguage.value)
        app.waitFor(L10n.t("nav_wallet"))
        // A new process starts in English until the saved choice is read.
        L10n.set(AppLanguage.EN)
        app.relaunch()
        app.waitForMain()
        // After the relaunch the saved Spanish choice has been read back.
        assertEquals(AppLanguage.ES, L10n.currentLanguage.value)
    }
}
