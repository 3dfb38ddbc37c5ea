package com.dravidex.app.ui.screens.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.State

/**
 * Click of the version row: with a newer version it opens that version's download URL in the
 * browser; otherwise it does nothing.
 */
internal class VersionUpdateClick(
    private val ctx: Context,
    private val state: State<ProfileState>,
) : () -> Unit {
    override fun invoke() {
        val update = state.value.appUpdate ?: return
        if (!state.value.hasNewVersion) return
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.apkUrl)))
    }
}
