/*
 * Checks that switching L10n's language while the login screen is open redraws that screen in
 * Japanese, then in Chinese, with no restart. StubServers starts once for the class, before the
 * activity launches. Each test ends by switching back to English.
 */
package com.dravidex.app.ui.i18n

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.MainActivity
import com.dravidex.app.testing.StubServers
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The running app: a language switch reaches the screen that is open, without a restart. */
@RunWith(AndroidJUnit4::class)
class LanguageSwitchTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StubServers.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun backToEnglish() = L10n.set(AppLanguage.EN)

    @Test
    fun openScreenShowsTheNewLanguage() {
        // A fresh install opens on the login screen.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("No account yet? Sign up").fetchSemanticsNodes().isNotEmpty() }
        // The switch runs on the UI thread. The asserts right after it expect the open screen to
        // show the Japanese line at once and no longer show the English one.
        compose.runOnUiThread { L10n.set(AppLanguage.JA) }
        compose.onNodeWithText("アカウントをお持ちでない方は登録").assertExists()
        compose.onNodeWithText("No account yet? Sign up").assertDoesNotExist()
        compose.runOnUiThread { L10n.set(AppLanguage.ZH) }
        compose.onNodeWithText("還沒有帳號？註冊").assertExists()
    }
}
