/*
 * Shows a screen that lists five app languages, marks the current one with a gold check, and
 * switches language when a row is tapped. The current language is read from L10n as Compose state,
 * so the check mark moves whenever that value changes. A tap runs three steps in order: it updates
 * L10n, passes the language code to LocaleManager with the composition's Context, and then calls
 * onBack to leave the screen.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.textWhite

/**
 * onBack runs both from the top bar's arrow and after a language is picked.
 */
@Composable
fun LanguageScreen(onBack: () -> Unit) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // Reading through the delegate subscribes this composable to the state, so every row's
    // selected flag is recomputed when L10n changes.
    val currentLang by com.dravidex.app.ui.i18n.L10n.currentLanguage
    // The order of this list is the order of the rows on screen, and languages missing from it
    // cannot be chosen here.
    val langs = listOf(
        com.dravidex.app.ui.i18n.AppLanguage.ZH,
        com.dravidex.app.ui.i18n.AppLanguage.EN,
        com.dravidex.app.ui.i18n.AppLanguage.JA,
        com.dravidex.app.ui.i18n.AppLanguage.KO,
        com.dravidex.app.ui.i18n.AppLanguage.ES
    )
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Language", color = textWhite) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = textWhite) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg)
            )
        },
        containerColor = VickoinTheme.colors.bg
    ) { padding ->
        androidx.compose.foundation.lazy.LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // If the current language is none of these five, no row shows a check.
            items(langs) { lang ->
                val selected = currentLang == lang
                // Clip comes before background so the surface colour keeps the rounded corners,
                // and clickable comes before padding so taps on the padded area also count.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(VickoinTheme.colors.surface)
                        .clickable {
                            // The in-memory choice is set before LocaleManager gets the code and
                            // the Context captured when the screen was composed.
                            com.dravidex.app.ui.i18n.L10n.set(lang)
                            com.dravidex.app.ui.i18n.LocaleManager.setLanguage(context, lang.code)
                            // The screen closes even when the tapped language was already the
                            // current one.
                            onBack()
                        }
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(lang.displayName, color = textWhite, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.titleMedium)
                    if (selected) {
                        Icon(Icons.Filled.Check, null, modifier = Modifier.size(20.dp), tint = gold)
                    }
                }
            }
        }
    }
}
