/*
 * Checks that the package's launcher intent names MainActivity and that the first screen shows the
 * auth_no_account label within ten seconds. The stub servers are started once for the class,
 * before the compose rule launches the activity.
 */
package com.dravidex.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.L10n
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app starts from the manifest's launcher activity through the real Hilt graph. */
@RunWith(AndroidJUnit4::class)
class AppStartTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StubServers.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launcherActivityOpensOnLoginWithoutStoredSession() {
        val app = ApplicationProvider.getApplicationContext<DraviDexApp>()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // If there is no launcher intent, the safe-call chain yields null, the comparison is
        // false, and the assertion fails.
        assertTrue(launcher?.component?.className == MainActivity::class.java.name)
        val login = L10n.t("auth_no_account")
        // The label comes from L10n, so it matches the running language; if it never appears,
        // waitUntil times out and the test fails.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(login).fetchSemanticsNodes().isNotEmpty() }
    }
}
