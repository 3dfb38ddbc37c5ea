package com.dravidex.app.ui.theme

import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.MainActivity
import com.dravidex.app.testing.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The running app: the chosen theme applies at once, after the activity is recreated, and is saved. */
@RunWith(AndroidJUnit4::class)
class ThemePrefsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StubServers.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // VickoinTheme paints the status bar with the active palette's background.
    private fun statusBar(): Int {
        compose.waitForIdle()
        return compose.activity.window.statusBarColor
    }

    @Test
    fun themeChoiceSurvivesActivityRecreation() {
        runBlocking { ThemePrefs.setMode(compose.activity, "dark") }
        assertEquals(NightColors.bg.toArgb(), statusBar())
        compose.activityRule.scenario.recreate()
        assertEquals(NightColors.bg.toArgb(), statusBar())

        runBlocking { ThemePrefs.setMode(compose.activity, "light") }
        assertEquals(DayColors.bg.toArgb(), statusBar())
        compose.activityRule.scenario.recreate()
        assertEquals(DayColors.bg.toArgb(), statusBar())
        // What a new process would start with.
        ThemePrefs.load(compose.activity)
        assertEquals("light", ThemePrefs.themeMode.value)
    }
}
