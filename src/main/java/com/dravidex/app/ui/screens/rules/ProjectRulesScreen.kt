/*
 * Shows the project rules from ProjectRulesViewModel in a scaffold with a back button. The body is
 * one of four things: a spinner, an error with a retry button, a no-data text, or a list of rule
 * cards, tested in that order. Loaded rules win over both the loading flag and the error, so the
 * cards stay visible while a reload runs or after it fails. Retry calls viewModel.load again.
 */
package com.dravidex.app.ui.screens.rules

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.red
import com.dravidex.app.ui.theme.textGray
import com.dravidex.app.ui.theme.textWhite

/** The project rules from the backend, one card each. */
@Composable
fun ProjectRulesScreen(onBack: () -> Unit, viewModel: ProjectRulesViewModel = hiltViewModel()) {
    // Delegated with by, so each read below sees the current snapshot and the screen recomposes
    // when it changes.
    val state by viewModel.state.collectAsState()
    Scaffold(
        containerColor = VickoinTheme.colors.bg,
        topBar = {
            TopAppBar(
                title = rulesTitle,
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg),
            )
        },
    ) { pad ->
        when {
            // Each branch applies the Scaffold's padding, so content never sits under the top bar.
            state.loading && state.rules.isEmpty() -> Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = gold)
            }
            // An error is shown only when there are no rules; once rules exist, the error is not
            // drawn at all.
            state.error != null && state.rules.isEmpty() -> Column(
                Modifier.fillMaxSize().padding(pad).padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // state comes through a delegate, so the null check above does not smart-cast this
                // read, and the empty fallback is needed.
                Text(state.error ?: "", color = red)
                Spacer(Modifier.height(12.dp))
                // Retry calls load with no other checks, so pressing it again during a reload
                // calls load again.
                Button(onClick = { viewModel.load() }, colors = ButtonDefaults.buttonColors(containerColor = gold), content = retryLabel)
            }
            // Reached when the state is not loading, has no error, and holds no rules.
            state.rules.isEmpty() -> Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                Text(L10n.t("no_data"), color = textGray)
            }
            else -> LazyColumn(
                Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keyed by rule id, so ids must be unique; a duplicate key makes LazyColumn throw.
                items(state.rules, key = { it.id }) { rule ->
                    GoldCard(Modifier.fillMaxWidth()) {
                        Text(rule.title, color = gold, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        // A blank subtitle is left out entirely, and the spacer follows the title
                        // directly.
                        if (rule.subtitle.isNotBlank()) Text(rule.subtitle, color = textGray, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(8.dp))
                        Text(rule.content, color = textWhite, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
