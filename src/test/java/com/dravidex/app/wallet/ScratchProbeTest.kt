package com.dravidex.app.wallet

import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.window.Dialog
import androidx.test.espresso.IdlingPolicies
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.MainActivity
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.components.GoldOutlinedButton
import com.dravidex.app.ui.components.GoldTextField
import com.dravidex.app.ui.theme.VickoinTheme
import java.util.concurrent.TimeUnit
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class ScratchProbeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun probe(name: String, c: @Composable () -> Unit) {
        IdlingPolicies.setMasterPolicyTimeout(5, TimeUnit.SECONDS)
        rule.runOnUiThread { rule.activity.setContent { VickoinTheme { Dialog(onDismissRequest = {}) { c() } } } }
        try { rule.waitForIdle(); println("PROBE $name ok") } catch (e: Throwable) { println("PROBE $name HANG") }
    }

    @Test fun outlinedField() = probe("outlinedField") { androidx.compose.material3.OutlinedTextField("", {}) }
    @Test fun basicField() = probe("basicField") { androidx.compose.foundation.text.BasicTextField("", {}) }
    private fun probe2(name: String, p: androidx.compose.ui.window.DialogProperties) {
        IdlingPolicies.setMasterPolicyTimeout(5, TimeUnit.SECONDS)
        rule.runOnUiThread { rule.activity.setContent { VickoinTheme { Dialog(onDismissRequest = {}, properties = p) { GoldTextField("", {}, "label") } } } }
        try { rule.waitForIdle(); println("PROBE $name ok") } catch (e: Throwable) { println("PROBE $name HANG") }
    }
    @Test fun noPlatformWidth() = probe2("noPlatformWidth", androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false))
    @Test fun noDecorFit() = probe2("noDecorFit", androidx.compose.ui.window.DialogProperties(decorFitsSystemWindows = false))
    @Test fun popup() {
        IdlingPolicies.setMasterPolicyTimeout(5, TimeUnit.SECONDS)
        rule.runOnUiThread { rule.activity.setContent { VickoinTheme { androidx.compose.ui.window.Popup { GoldTextField("", {}, "label") } } } }
        try { rule.waitForIdle(); println("PROBE popup ok") } catch (e: Throwable) { println("PROBE popup HANG") }
    }
    @Test fun fieldThenIdleLooper() {
        IdlingPolicies.setMasterPolicyTimeout(5, TimeUnit.SECONDS)
        rule.runOnUiThread { rule.activity.setContent { VickoinTheme { Dialog(onDismissRequest = {}) { GoldTextField("", {}, "label") } } } }
        repeat(50) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        try { rule.waitForIdle(); println("PROBE fieldThenIdleLooper ok") } catch (e: Throwable) { println("PROBE fieldThenIdleLooper HANG " + e.message?.take(300)) }
    }

    companion object {
        @BeforeClass @JvmStatic fun s() = StubServers.start()
    }
}
