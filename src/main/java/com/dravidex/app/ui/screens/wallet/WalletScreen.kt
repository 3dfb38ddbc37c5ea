/*
 * Renders the wallet tab as one scrolling list built from the state that WalletViewModel
 * publishes. WalletScreen collects that state, asks the view model to load, and hands the same
 * snapshot to the list sections, so they recompose together whenever the state changes. Taps on
 * the shown sections call onNavigateToDetail with one of the type keys USDT, VK_AVAILABLE,
 * VK_PRINCIPAL or VK_PROMO. The principal section derives interest sums, a team progress ratio and
 * a reward multiplier from raw balances. Its lock badge keeps its own per-second clock to count
 * down to the redeem time.
 */
package com.dravidex.app.ui.screens.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.components.GoldOutlinedButton
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.darkCard
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.green
import com.dravidex.app.ui.theme.red
import com.dravidex.app.ui.theme.textGray
import com.dravidex.app.ui.theme.textWhite
import kotlin.ranges.coerceIn
import kotlinx.coroutines.delay

@Composable
fun WalletScreen(onNavigateToDetail: (String) -> Unit, viewModel: WalletViewModel = hiltViewModel()) {
    // collectAsState subscribes to the view model's state while this composable is in composition,
    // and reading it through by makes the screen recompose on each new value.
    val state by viewModel.state.collectAsState()
    // Keyed on Unit, so load runs once when the screen enters composition and again only if the
    // screen leaves and comes back, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.load() }

    Column(
        modifier = Modifier.fillMaxSize().background(VickoinTheme.colors.bg),
    ) {
        // The container color matches the page background, so the bar blends into the list below
        // it.
        TopAppBar(
            title = { WalletTopBarTitle() },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg),
        )
        // Each section is a separate lazy item in a fixed order; the 16dp padding and 12dp spacing
        // apply around and between items, not inside them.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { WalletSummary(state) }
            item { WalletQuickActions(onNavigateToDetail, state) }
            item { WalletBalanceCards(onNavigateToDetail, state) }
            item { WalletHistory(onNavigateToDetail, state) }
            item { WalletFooter(onNavigateToDetail, state) }
            // The security password prompt is added as the last item only while securityPwdSet is
            // false, so it disappears once the state reports a password.
            if (!state.securityPwdSet) {
                item { WalletSecurityPrompt() }
            }
        }
    }
}

/**
 * A tappable balance row with the title and subtitle on the left and the value and unit on the
 * right; the whole card is the click target.
 */
@Composable
fun WalletCard(title: String, subtitle: String, value: Double, unit: String, onClick: () -> Unit) {
    GoldCard(modifier = Modifier.fillMaxWidth().clickable { onClick() }) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = textWhite)
                Spacer(Modifier.height(4.dp))
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = textGray)
            }
            Column(horizontalAlignment = Alignment.End) {
                // %,.4f groups thousands and keeps four decimals, using separators from the
                // default locale; for example 1234.5 becomes 1,234.5000 in an English locale.
                Text("%,.4f".format(value), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = gold)
                Text(unit, style = MaterialTheme.typography.labelSmall, color = textGray)
            }
        }
    }
}

/**
 * The gold principal panel shows a header with the lock badge, the interest totals, the principal
 * and promotion tiles, a team progress bar and the reward multiplier. It only displays the values
 * passed in and reports taps through the two callbacks.
 */
@Composable
fun PrincipalHighlightSection(
    principal: Double,
    principalToday: Double,
    principalTotal: Double,
    promo: Double,
    promoToday: Double,
    promoTotal: Double,
    teamPrincipalTotal: Double = 0.0,
    vkPrincipalLockedAt: Long = 0L,
    vkPrincipalRedeemableAt: Long = 0L,
    onPrincipalClick: () -> Unit,
    onPromoClick: () -> Unit,
) {

    // Interest figures combine both pools: today 1.2 principal plus 0.3 promotion shows +1.5000,
    // and the totals add up the same way.
    val todayInterestTotal = principalToday + promoToday
    val totalInterestTotal = principalTotal + promoTotal

    // clip comes before background and border so both follow the 14dp rounded corners; padding
    // comes last so it insets the content rather than the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(gold.copy(alpha = 0.10f))
            .border(1.dp, gold, RoundedCornerShape(14.dp))
            .padding(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "◆ ",
                    style = MaterialTheme.typography.titleMedium,
                    color = gold,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = L10n.t("wallet_principal_section_title"),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = gold,
                )
            }

            // 锁仓状态
            LockStatusBadge(
                principal,
                teamPrincipalTotal,
                vkPrincipalRedeemableAt,
            )
        }
        Spacer(Modifier.height(10.dp))

        // 本金收益区
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(darkCard)
                .padding(10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column {
                Text(
                    text = L10n.t("wallet_today_interest"),
                    style = MaterialTheme.typography.labelSmall,
                    color = textGray,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    "+${"%.4f".format(todayInterestTotal)}",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    color = green,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = L10n.t("wallet_total_interest"),
                    style = MaterialTheme.typography.labelSmall,
                    color = textGray,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    "+${"%.4f".format(totalInterestTotal)}",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    color = green,
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        // 本金/流水并列
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both tiles take weight 1f, so they split the row width equally after the 12dp gap,
            // and each one reports its own tap.
            PrincipalMiniCard(L10n.t("wallet_vk_principal_title"), principal, Modifier.weight(1f), onPrincipalClick)
            PrincipalMiniCard(L10n.t("wallet_vk_promo_title"), promo, Modifier.weight(1f), onPromoClick)
        }

        Spacer(Modifier.height(12.dp))
        Text(
            L10n.t("wallet_team_progress"),
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.Bold,
            color = gold,
        )
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                L10n.t("wallet_vk_promo_title"),
                style = MaterialTheme.typography.labelSmall,
                color = textGray,
            )
            // Promotion principal as a share of the team total: 300 over a team total of 1200
            // gives 0.25, shown as 25.0%. 1500 over 1200 is clamped to 1.0 and shown as 100.0%. A
            // zero or negative team total shows 0.0% instead of dividing.
            val pct = if (teamPrincipalTotal > 0) {
                (promo / teamPrincipalTotal).coerceIn(0.0, 1.0)
            } else {
                0.0
            }
            Text(
                "${"%.1f".format(pct * 100)}%",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = textWhite,
            )
        }
        Spacer(Modifier.height(4.dp))
        // The bar uses the same ratio as the percentage text above, so the two agree; progress
        // expects a value from 0 to 1, which coerceIn keeps.
        val pct = if (teamPrincipalTotal > 0) {
            (promo / teamPrincipalTotal).coerceIn(0.0, 1.0)
        } else {
            0.0
        }
        LinearProgressIndicator(
            progress = pct.toFloat(),
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp)),
            color = gold,
            trackColor = darkCard,
        )
        Spacer(Modifier.height(8.dp))

        // Promotion principal per unit of principal: promo 500 and principal 200 give 2.50, and a
        // zero or negative principal shows 0.00.
        val multiplier = if (principal > 0) promo / principal else 0.0
        Text(
            text = L10n.t("wallet_reward_multiplier", "%.2f".format(multiplier)),
            style = MaterialTheme.typography.bodySmall,
            color = textGray,
        )
    }
}

/**
 * A clickable balance tile meant for a Row; the caller passes a weight modifier to size it, and
 * the unit is fixed to VK.
 */
@Composable
fun PrincipalMiniCard(title: String, value: Double, modifier: Modifier = Modifier, onClick: () -> Unit) {

    // clickable sits after clip so the ripple keeps the rounded shape, and before padding so the
    // padded area also takes taps.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(darkCard)
            .clickable(onClick = onClick)
            .padding(12.dp),
    ) {
        Text(title, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold, color = gold)
        Spacer(Modifier.height(4.dp))
        Text("%,.4f".format(value), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = gold)
        Text("VK", style = MaterialTheme.typography.labelSmall, color = textGray)
    }
}

@Composable
fun WalletTopBarTitle() {
    Text(L10n.t("nav_wallet"), color = gold, fontWeight = FontWeight.Bold)
}

/** Total assets in USDT and the VK price, with the loading bar and the last load error. */
@Composable
fun WalletSummary(state: WalletState) {
    GoldCard(modifier = Modifier.fillMaxWidth()) {
        Text(L10n.t("wallet_total_assets"), style = MaterialTheme.typography.bodySmall, color = textGray)
        Spacer(Modifier.height(4.dp))
        // Total assets come straight from accountAssetUsdt; this card does not add up the other
        // balances.
        Text("%,.4f USDT".format(state.accountAssetUsdt), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = gold)
        Spacer(Modifier.height(4.dp))
        Text(L10n.t("wallet_vk_price", "%.4f".format(state.vkPrice)), style = MaterialTheme.typography.bodySmall, color = textGray)
        // The loading bar and the error text are checked separately, so both show at once if the
        // state sets isLoading and error together.
        if (state.isLoading) {
            Spacer(Modifier.height(8.dp))
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = gold)
        }
        state.error?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, style = MaterialTheme.typography.bodySmall, color = red)
        }
    }
}

/** Shortcuts to the wallet pages that hold each action: deposit, exchange and transfer. */
@Composable
fun WalletQuickActions(onNavigateToDetail: (String) -> Unit, state: WalletState) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each button opens the detail page for the key it passes: exchange goes to VK_AVAILABLE
        // and transfer in goes to VK_PRINCIPAL, the same keys the balance cards use.
        GoldOutlinedButton(L10n.t("wallet_deposit_usdt"), { onNavigateToDetail("USDT") }, Modifier.weight(1f))
        GoldOutlinedButton(L10n.t("wallet_exchange_to_vk"), { onNavigateToDetail("VK_AVAILABLE") }, Modifier.weight(1f))
        GoldOutlinedButton(L10n.t("wallet_transfer_in"), { onNavigateToDetail("VK_PRINCIPAL") }, Modifier.weight(1f))
    }
}

/** The USDT and VK available cards, then the principal and promotion section. */
@Composable
fun WalletBalanceCards(onNavigateToDetail: (String) -> Unit, state: WalletState) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // USDT card: the subtitle shows usdtAvailable while the large value is usdtBalance, so the
        // two figures can differ.
        WalletCard(
            L10n.t("wallet_usdt_title"),
            "${L10n.t("wallet_available")} ${"%,.4f".format(state.usdtAvailable)}",
            state.usdtBalance,
            "USDT",
        ) { onNavigateToDetail("USDT") }
        // VK card: the subtitle values the available VK at the current price; for example 100 VK
        // at 0.0523 gives ≈ 5.2300 USDT.
        WalletCard(
            L10n.t("wallet_vk_available_title"),
            "≈ ${"%,.4f".format(state.vkAvailable * state.vkPrice)} USDT",
            state.vkAvailable,
            "VK",
        ) { onNavigateToDetail("VK_AVAILABLE") }
        // Each state field maps one to one onto the section's parameters. The promotion tile sends
        // its own VK_PROMO key, which has no quick action or history row on this screen.
        PrincipalHighlightSection(
            principal = state.vkPrincipal,
            principalToday = state.vkPrincipalProfitToday,
            principalTotal = state.vkPrincipalProfitTotal,
            promo = state.vkPromotionPrincipal,
            promoToday = state.promoProfitToday,
            promoTotal = state.promoProfitTotal,
            teamPrincipalTotal = state.vkTeamPrincipalTotal,
            vkPrincipalLockedAt = state.vkPrincipalLockedAt,
            vkPrincipalRedeemableAt = state.vkPrincipalRedeemableAt,
            onPrincipalClick = { onNavigateToDetail("VK_PRINCIPAL") },
            onPromoClick = { onNavigateToDetail("VK_PROMO") },
        )
    }
}

/** Entries to the transaction records, which each wallet page lists. */
@Composable
fun WalletHistory(onNavigateToDetail: (String) -> Unit, state: WalletState) {
    GoldCard(modifier = Modifier.fillMaxWidth()) {
        Text(L10n.t("wallet_transactions"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = gold)
        // Three history rows are listed, and each pair holds the type key sent on tap and its
        // translated label. In each row, clickable comes before padding, so the 10dp vertical
        // padding is part of the touch area.
        listOf(
            "USDT" to L10n.t("wallet_usdt_title"),
            "VK_AVAILABLE" to L10n.t("wallet_vk_available_title"),
            "VK_PRINCIPAL" to L10n.t("wallet_vk_principal_title"),
        ).forEach { (type, label) ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onNavigateToDetail(type) }.padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(label, style = MaterialTheme.typography.bodyMedium, color = textWhite)
                Text("›", style = MaterialTheme.typography.bodyMedium, color = textGray)
            }
        }
    }
}

/** The demo wallet card closes the list. */
@Composable
fun LazyItemScope.WalletFooter(onNavigateToDetail: (String) -> Unit, state: WalletState) {
    // rememberUpdatedState gives DemoWalletItem a State that always holds the latest WalletState
    // passed here, without creating a new State object on each recomposition. Because this is a
    // LazyItemScope extension, it can only be called inside an item block.
    DemoWalletItem(onNavigateToDetail, rememberUpdatedState(state))
}

@Composable
fun WalletSecurityPrompt() {
    GoldCard(modifier = Modifier.fillMaxWidth()) {
        Text(L10n.t("wallet_sec_pwd_needed"), style = MaterialTheme.typography.bodyMedium, color = gold)
    }
}

/**
 * Lock state of the principal, ticking once a second: redeemable once the team total reaches the
 * principal or the lock time has passed, otherwise the time left. Nothing shows without principal.
 */
@Composable
fun LockStatusBadge(principal: Double, teamTotal: Double, redeemableAt: Long) {
    // Returning before remember means no clock or ticker starts while there is no principal.
    if (principal <= 0) return
    // The clock holds whole epoch seconds, the same unit that redeemableAt is compared against.
    var nowSec by remember { mutableStateOf(System.currentTimeMillis() / 1000) }
    // The loop runs until the badge leaves composition and its coroutine is cancelled. Each write
    // to nowSec recomposes the badge, so the countdown moves once a second.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            nowSec = System.currentTimeMillis() / 1000
        }
    }
    // The badge stays locked only while both conditions hold. With a team total of 800, a
    // principal of 1000 and redeemableAt 3600 seconds ahead, it shows the countdown for 3600
    // seconds. A team total of 1000, or a redeemableAt at or before now, shows redeemable in
    // green.
    val (label, color) = if (teamTotal < principal && redeemableAt > nowSec) {
        L10n.t("wallet_locked_countdown", formatLockCountdown(redeemableAt - nowSec)) to gold
    } else {
        L10n.t("wallet_redeemable") to green
    }
    // The pill background is the label color at 15% alpha, so it turns from gold to green together
    // with the text.
    Text(
        label,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        color = color,
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}
