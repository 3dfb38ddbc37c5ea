/*
 * Renders the profile list's logout button after a 16 dp gap. A click runs the view model's logout
 * before the caller's onLogout callback.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravidex.app.ui.components.GoldOutlinedButton
import com.dravidex.app.ui.i18n.L10n

/**
 * Declared on LazyItemScope, so it can only be called inside a lazy list item, though the body
 * never uses the scope.
 */
@Composable
internal fun LazyItemScope.ProfileLogoutItem(
    viewModel: ProfileViewModel,
    onLogout: () -> Unit
) {
    Spacer(Modifier.height(16.dp))
    // Order matters: onLogout runs only after viewModel.logout() returns, so the caller reacts
    // after logout has started.
    GoldOutlinedButton(
        text = L10n.t("profile_logout"),
        onClick = {
            viewModel.logout()
            onLogout()
        },
        modifier = Modifier.fillMaxWidth()
    )
}
