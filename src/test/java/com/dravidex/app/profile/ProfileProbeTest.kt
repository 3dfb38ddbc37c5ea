package com.dravidex.app.profile

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.text.input.KeyboardType
import androidx.test.espresso.IdlingPolicies
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.MainActivity
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.components.GoldTextField
import com.dravidex.app.ui.theme.VickoinTheme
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
    val rule = createAndroidComposeRule<MainActivity>()

    private fun probe(name: String, c: @Composable () -> Unit) {
        IdlingPolicies.setMasterPolicyTimeout(5, TimeUnit.SECONDS)
        rule.runOnUiThread { rule.activity.setContent { VickoinTheme { c() } } }
        try { rule.waitForIdle(); println("PROBE8 $name ok") } catch (e: Throwable) { println("PROBE8 $name HANG") }
    }

    @Test fun numberPassword() = probe("numberPassword") { AlertDialog(onDismissRequest = {}, confirmButton = {}, text = { GoldTextField("", {}, "x", keyboardType = KeyboardType.NumberPassword) }) }
    @Test fun textType() = probe("textType") { AlertDialog(onDismissRequest = {}, confirmButton = {}, text = { GoldTextField("", {}, "x") }) }
    @Test fun columnText() = probe("columnText") { AlertDialog(onDismissRequest = {}, confirmButton = {}, text = { Column { Text("prompt"); GoldTextField("", {}, "x") } }) }
    @Test fun withButtons() = probe("withButtons") { AlertDialog(onDismissRequest = {}, title = { Text("t") }, confirmButton = { TextButton(onClick = {}, enabled = false) { Text("c") } }, dismissButton = { TextButton(onClick = {}) { Text("d") } }, text = { GoldTextField("", {}, "x") }) }

    companion object {
        @BeforeClass @JvmStatic fun s() = StubServers.start()
    }
}
