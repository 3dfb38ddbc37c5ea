/*
 * Adds a profile menu row whose click only sets the caller-owned showContact flag to true;
 * whatever reads that flag decides what appears.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dravidex.app.ui.i18n.L10n

// Menu row that opens the contact dialog.
@Composable
internal fun LazyItemScope.ProfileContactItem(
    showContact: MutableState<Boolean>
) {
    // The value shown is a fixed literal, not an L10n lookup like the title.
    ProfileMenuRow(
        icon = Icons.Filled.Email,
        title = L10n.t("profile_contact"),
        value = "contact@mail.example",
        onClick = remember {
            {
                // remember has no keys, so this lambda writes to the state passed at first
                // composition.
                showContact.value = true
            }
        }
    )
}
