/*
 * Builds the version row: the subtitle text is chosen from hasNewVersion, while click handling and
 * subtitle rendering go to VersionUpdateClick and VersionSubtitle, which both get the live State.
 */
package com.dravidex.app.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dravidex.app.ui.i18n.L10n

@Composable
internal fun LazyItemScope.ProfileVersionItem(
    state: State<ProfileState>,
    ctx: Context
) {
    val subtitle: String
    if (state.value.hasNewVersion) {
        // A missing appUpdate gives an empty name, so the subtitle then starts with "-".
        val versionName = state.value.appUpdate?.versionName ?: ""
        subtitle = versionName + "-" + L10n.t("profile_version_pending")
    } else {
        // Otherwise a built-in "1.1.6" is shown, with a space separator rather than "-".
        subtitle = "1.1.6 " + L10n.t(
            "profile_version_latest"
        )
    }
    ProfileMenuRow(
        icon = Icons.Filled.SystemUpdate,
        title = L10n.t("profile_version_update"),
        onClick = VersionUpdateClick(ctx, state),
        subtitle = { VersionSubtitle(subtitle, state) }
    )
}
