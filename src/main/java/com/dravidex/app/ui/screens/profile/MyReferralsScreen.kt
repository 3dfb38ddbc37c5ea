/*
 * Shows the user's referral page: a promo link with a copy button, two summary cards, and then
 * either a loading spinner or the referral list. MyReferralsScreen collects the view model's state
 * flow as Compose State and reads it through a delegate. It also hands the same State object to
 * ReferralsLazyListContent, which adds the list items. ReferredUserItem draws one referred user as
 * a card with an initial, a nickname, a registration time, an invested amount and today's sign-in
 * status.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravidex.app.domain.model.User
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.green
import com.dravidex.app.ui.theme.textGray
import com.dravidex.app.ui.theme.textWhite
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val PROMO_LINK_BASE = "https://d.app.example/register.html"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyReferralsScreen(onBack: () -> Unit, viewModel: MyReferralsViewModel = hiltViewModel()) {
    // The State object is kept separately so it can be passed to ReferralsLazyListContent, while
    // the delegate below reads its value for the header.
    val stateHolder = viewModel.state.collectAsState()
    // Each read of state goes through stateHolder.value, so every composable reading it recomposes
    // when the view model emits a new state.
    val state by stateHolder
    val context = LocalContext.current
    // Survives recompositions but not leaving composition, so it starts as false each time the
    // screen is shown again; the copy action gets the State itself, not a snapshot of its value.
    val linkCopied = remember { mutableStateOf(false) }
    Scaffold(
        topBar = { TopAppBar(title = { Text(L10n.t("my_referrals")) }, navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = null) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg)) },
        containerColor = VickoinTheme.colors.bg,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(VickoinTheme.colors.bg).padding(padding).padding(16.dp),
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Promo link header
            item {
                // The header is one lazy item, so the label row and the link box scroll together
                // as a unit.
                Column(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.PersonAdd, null, tint = gold, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(L10n.t("promo_link"), color = gold, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, gold.copy(alpha = 0.18f), RoundedCornerShape(12.dp))
                            .background(Color.Black.copy(alpha = 0.25f), RoundedCornerShape(12.dp))
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the link text whatever width is left after the fixed
                        // 84dp button and the spacer, and maxLines = 1 keeps a long link on a
                        // single line instead of pushing the button.
                        Text(PROMO_LINK_BASE, color = textGray, style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f), maxLines = 1)
                        Spacer(Modifier.width(8.dp))
                        // onClick receives the value produced by CopyReferralLinkFromListAction,
                        // built from the context, the link constant and the linkCopied state; the
                        // constructor call runs again on every recomposition of this item.
                        Button(
                            onClick = CopyReferralLinkFromListAction(context, PROMO_LINK_BASE, linkCopied),
                            modifier = Modifier.height(36.dp).width(84.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = gold),
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                        ) {
                            // The same dark tint is used for the icon and the label so both
                            // contrast with the gold container.
                            Icon(Icons.Default.ContentCopy, null, tint = Color(0xFF1F1400), modifier = Modifier.size(12.dp))
                            Spacer(Modifier.width(6.dp))
                            Text(L10n.t("copy"), color = Color(0xFF1F1400), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            // Stats cards
            item {
                // Both cards use weight(1f), so they split the row width equally after the 12dp
                // gap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    GoldCard(modifier = Modifier.weight(1f)) {
                        Text(L10n.t("total_referrals"), color = textGray, style = MaterialTheme.typography.labelSmall)
                        Spacer(Modifier.height(4.dp))
                        // Counts only the entries currently held in state.referredUsers, so this
                        // number and the list below always match.
                        Text("${state.referredUsers.size}", color = textWhite, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    }
                    GoldCard(modifier = Modifier.weight(1f)) {
                        Text(L10n.t("team_performance"), color = textGray, style = MaterialTheme.typography.labelSmall)
                        Spacer(Modifier.height(4.dp))
                        Text("$0.00", color = gold, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Loading is checked first, so the spinner shows instead of the referral cards and the
            // list. The cards, the list title and the list or its empty state follow once loading
            // is false.
            if (state.isLoading) {
                // The spinner is a single full-width item centred horizontally, and it replaces
                // everything below the stats row while loading.
                item {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = gold)
                    }
                }
            } else {
                // The returned content is invoked with this LazyListScope, so the items it adds
                // follow the header and stats items in the same column.
                ReferralsLazyListContent(stateHolder).invoke(this)
            }
        }
    }
}

/**
 * Renders one referred user as a card; every value comes straight from the User passed in, and
 * nothing is held in state.
 */
@Composable
fun ReferredUserItem(user: User) {
    // A new formatter is built on each composition, using the default locale and time zone;
    // createdAt is read as epoch milliseconds by Date, so 0L prints 1970-01-01 00:00 only when the
    // default zone is UTC.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    GoldCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier.size(40.dp).clip(CircleShape).background(gold.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The avatar letter is the uppercased first character of the nickname, so
                    // "alice" shows "A" and an empty nickname falls back to "?". A character whose
                    // uppercase form is longer, such as "ß", shows as "SS".
                    Text(user.nickname.firstOrNull()?.uppercase() ?: "?", color = gold, style = MaterialTheme.typography.titleMedium)
                }
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(user.nickname, color = textWhite, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                    // The formatted date is passed as an argument to the localized template, so
                    // the translation decides where the date appears.
                    Text(L10n.t("referral_registered_at", dateFormat.format(Date(user.createdAt))), color = textGray, style = MaterialTheme.typography.labelSmall)
                }
                Spacer(Modifier.width(12.dp))
                // This column sits inside the same inner Row as the avatar and name, after a 12dp
                // spacer, rather than being pushed to the far edge.
                Column(horizontalAlignment = Alignment.End) {
                    Text(L10n.t("referral_fund_invest"), color = textGray, style = MaterialTheme.typography.labelSmall)
                    // %.4f rounds half-up to four decimals in the default locale, so 1.23456
                    // prints "1.2346 VK" and 12.5 prints "12.5000 VK". Some locales use a comma as
                    // the decimal separator.
                    Text(
                        text = String.format("%.4f VK", user.vkPrincipal),
                        color = gold,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(4.dp))
                    // signedToday picks both the label and the colour, so a signed user gets the
                    // green "signed today" text and any other user gets the gray "not signed"
                    // text.
                    Text(
                        text = if (user.signedToday) L10n.t("referral_signed_today") else L10n.t("referral_not_signed"),
                        color = if (user.signedToday) green else textGray,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}
