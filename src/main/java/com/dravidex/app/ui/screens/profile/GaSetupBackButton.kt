/*
 * Icon button that shows the back-arrow icon and calls onBack when tapped.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun GaSetupBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) { LucideArrowLeft() }
}
