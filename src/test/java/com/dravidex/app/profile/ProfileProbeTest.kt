package com.dravidex.app.profile

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.espresso.IdlingPolicies
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.dravidex.app.MainActivity
import com.dravidex.app.auth.AppDriver
import com.dravidex.app.auth.AppDriver.Companion.backendUser
import com.dravidex.app.auth.AppDriver.Companion.newUsername
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.L10n
import java.util.concurrent.TimeUnit
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfileProbeTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(compose)

    private fun flow(name: String, before: () -> Unit) {
        val user = newUsername("probe")
        app.register(user, "secret123")
        app.waitForMain()
        app.waitFor(L10n.t("signin_launch_desc"))
        app.click(L10n.t("close"))
        synchronized(StubServers.backend) { backendUser(user).apply { gaSecret = "JBSWY3DPEHPK3PXP"; gaEnabled = true } }
        app.tab(L10n.t("nav_profile")).performClick()
        app.waitFor(L10n.t("account_security_title"))
        app.click(L10n.t("account_security_title"))
        app.waitFor(L10n.t("ga_bound"))
        IdlingPolicies.setMasterPolicyTimeout(5, TimeUnit.SECONDS)
        before()
        compose.onNode(hasText(L10n.t("ga_disable"))).performClick()
        try { compose.waitForIdle(); println("PROBE8 $name ok") } catch (e: Throwable) { println("PROBE8 $name HANG") }
        try { compose.mainClock.autoAdvance = true; compose.waitForIdle(); println("PROBE8 $name ok2 " + app.shown(L10n.t("ga_dynamic_code"))) } catch (e: Throwable) { println("PROBE8 $name HANG2") }
    }

    @Test fun a() = flow("plain") {}
    @Test fun b() = flow("noAdvance") { compose.mainClock.autoAdvance = false }
    @Test fun c() = flow("touch") { InstrumentationRegistry.getInstrumentation().setInTouchMode(true) }

    companion object {
        @BeforeClass @JvmStatic fun s() = StubServers.start()
    }
}
