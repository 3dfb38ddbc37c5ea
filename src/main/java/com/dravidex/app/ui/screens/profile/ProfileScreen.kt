/*
 * Builds the profile screen: a header card with the user's initial, names and referral data,
 * followed by menu rows that hand navigation back to the caller through the click callbacks. Two
 * remembered flags, showTheme and showContact, open a theme picker and a contact dialog drawn
 * after the list. The theme label and the picker's highlighted choice come from
 * ThemePrefs.themeMode, so both follow the saved mode. ProfileMenuRow is internal, so other code
 * in the module can build rows in the same style.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravidex.app.domain.model.User
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.ThemePrefs
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.textGray
import com.dravidex.app.ui.theme.textWhite
import kotlinx.coroutines.launch

/**
 * Listed in the picker's display order; each string must match a case in themeLabel, or it is
 * labelled as the system mode.
 */
private val THEME_MODES = listOf("dark", "light", "system")

@Composable
fun ProfileScreen(
    onLogout: () -> Unit,
    onSecurityPwdClick: () -> Unit,
    onAccountSecurityClick: () -> Unit,
    onMyReferralsClick: () -> Unit,
    onLanguageClick: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    // Kept as a State holder so that the version item can be given it whole; the header reads
    // state.value during this composition.
    val state = viewModel.state.collectAsState()
    val ctx = LocalContext.current
    // This scope belongs to the composition, so a theme save launched in it is cancelled if the
    // screen leaves before the save finishes.
    val scope = rememberCoroutineScope()
    val themeMode by ThemePrefs.themeMode.collectAsState()
    // These flags use remember rather than rememberSaveable, so an open dialog does not survive a
    // configuration change.
    val showContact = remember { mutableStateOf(false) }
    val showTheme = remember { mutableStateOf(false) }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(VickoinTheme.colors.bg),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The referral count is the size of the referredUsers list in the state, so it reads 0
        // while that list is empty.
        item { ProfileHeader(state.value.user, state.value.referredUsers.size) }
        item { ProfileMenuRow(icon = Icons.Filled.Lock, title = L10n.t("profile_security_pwd"), onClick = onSecurityPwdClick) }
        item { ProfileMenuRow(icon = Icons.Filled.Security, title = L10n.t("account_security_title"), onClick = onAccountSecurityClick) }
        item { ProfileMenuRow(icon = Icons.Filled.Group, title = L10n.t("my_referrals"), onClick = onMyReferralsClick) }
        // The value shown on the right is the displayName of the current language, read at
        // composition.
        item {
            ProfileMenuRow(
                icon = Icons.Filled.Language,
                title = L10n.t("profile_language"),
                value = L10n.currentLanguage.value.displayName,
                onClick = onLanguageClick,
            )
        }
        // A tap only opens the picker; the mode itself is written from the dialog.
        item {
            ProfileMenuRow(
                icon = Icons.Filled.DarkMode,
                title = L10n.t("profile_theme"),
                value = themeLabel(themeMode),
                onClick = { showTheme.value = true },
            )
        }
        item { ProfileContactItem(showContact) }
        item { ProfileVersionItem(state, ctx) }
        item { ProfileLogoutItem(viewModel, onLogout) }
    }

    // The dialogs are declared after the LazyColumn but open in their own window, so their place
    // in this function does not affect the layout.
    if (showTheme.value) {
        AlertDialog(
            onDismissRequest = { showTheme.value = false },
            title = { Text(L10n.t("profile_theme"), color = textWhite) },
            text = {
                Column {
                    // The choice is saved through setThemeMode; MainActivity follows it at once.
                    THEME_MODES.forEach { mode ->
                        Text(
                            text = themeLabel(mode),
                            color = if (mode == themeMode) gold else textWhite,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The dialog closes first and the save runs later in scope.
                                    // The gold highlight and the row label change once themeMode
                                    // carries the new value.
                                    showTheme.value = false
                                    scope.launch { setThemeMode(ctx, mode) }
                                }
                                .padding(vertical = 12.dp),
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showTheme.value = false }) { Text(L10n.t("common_cancel"), color = textGray) }
            },
            containerColor = VickoinTheme.colors.surface,
        )
    }

    // This dialog only shows text and is dismissed by the close button or by tapping outside it.
    if (showContact.value) {
        AlertDialog(
            onDismissRequest = { showContact.value = false },
            title = { Text(L10n.t("profile_contact"), color = textWhite) },
            text = { Text(L10n.t("profile_contact_desc", "contact@mail.example"), color = textGray) },
            confirmButton = {
                TextButton(onClick = { showContact.value = false }) { Text(L10n.t("close"), color = gold) }
            },
            containerColor = VickoinTheme.colors.surface,
        )
    }
}

// "dark" and "light" name themselves; any other mode follows the system, as in MainActivity.
private fun themeLabel(mode: String): String = when (mode) {
    "dark" -> L10n.t("profile_theme_dark")
    "light" -> L10n.t("profile_theme_light")
    else -> L10n.t("profile_theme_system")
}

/**
 * With a null user, the avatar shows "?" and the name and referral code fields are empty. An empty
 * nickname also gives "?", because firstOrNull returns null.
 */
@Composable
private fun ProfileHeader(user: User?, referralCount: Int) {
    GoldCard(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(56.dp).clip(CircleShape).background(gold.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                // uppercase returns a String, so one character can become more than one, as when ß
                // becomes SS.
                Text(user?.nickname?.firstOrNull()?.uppercase() ?: "?", color = gold, style = MaterialTheme.typography.titleLarge)
            }
            Spacer(Modifier.width(16.dp))
            Column {
                Text(user?.nickname ?: "", color = textWhite, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(user?.username ?: "", color = textGray, style = MaterialTheme.typography.bodySmall)
                Text(L10n.t("profile_referral_code", user?.referralCode ?: ""), color = textGray, style = MaterialTheme.typography.bodySmall)
                // referralCount is passed as a format argument to the localized string.
                Text(L10n.t("profile_referral_count", referralCount), color = gold, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * One tappable row of the profile menu: icon, title with an optional subtitle, an optional value
 * on the right and a chevron.
 */
@Composable
internal fun ProfileMenuRow(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit,
    value: String? = null,
    subtitle: (@Composable () -> Unit)? = null,
) {
    // The clip comes before the background and clickable, so the fill and the ripple both take the
    // rounded shape. The padding comes after clickable, so the whole padded area takes taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(VickoinTheme.colors.surface)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icons have no content description; the title text carries the meaning.
        Icon(icon, contentDescription = null, tint = gold, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(12.dp))
        // The title column takes the remaining width, which pushes the value and chevron to the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = textWhite, style = MaterialTheme.typography.bodyLarge)
            subtitle?.invoke()
        }
        // A null value leaves the text out, but an empty string still adds an empty Text.
        if (value != null) Text(value, color = textGray, style = MaterialTheme.typography.bodySmall)
        // The auto-mirrored chevron flips in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = textGray)
    }
}
