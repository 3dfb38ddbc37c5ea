/*
 * Wraps a back callback in a composable invoke operator that draws an arrow icon button; each tap
 * runs the given callback directly, with no extra handling.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Navigation icon of the account security top bar.
private class AccountSecurityBackIcon(
    private val onBack: () -> Unit,
) {
    /**
     * Invoking the instance emits UI, so it works only from inside a composable context.
     */
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBack,
            content = {
                Icon(Icons.Filled.ArrowBack, contentDescription = null)
            },
        )
    }
}
