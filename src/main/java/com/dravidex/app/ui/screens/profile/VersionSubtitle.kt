package com.dravidex.app.ui.screens.profile

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.textGray

// Subtitle of the version row; a pending update is drawn in gold.
@Composable
internal fun VersionSubtitle(text: String, state: State<ProfileState>) {
    Text(text, color = if (state.value.hasNewVersion) gold else textGray, style = MaterialTheme.typography.bodySmall)
}
