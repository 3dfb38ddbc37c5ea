/*
 * Keeps the VK wallet screen's top bar and its title as composable lambdas held in vals, so each
 * is created once and reused.
 */
package com.dravidex.app.ui.screens.vk

import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.gold

internal val vkWalletTitle: @Composable () -> Unit = {
    Text("Vickoin (VK)", color = gold, fontWeight = FontWeight.Bold)
}
/**
 * Passes the title lambda as the bar's title slot and sets the container color to
 * VickoinTheme.colors.bg.
 */
internal val vkWalletTopBar: @Composable () -> Unit = {
    TopAppBar(title = vkWalletTitle,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg))
}
