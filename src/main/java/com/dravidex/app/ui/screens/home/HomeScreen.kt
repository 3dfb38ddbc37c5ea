/*
 * Home tab built from HomeViewModel's state: a greeting with a refresh button, a balance card, a
 * carousel of banners and rules, the sign-in row, and the coin list. Each time the screen resumes
 * it asks the view model to re-read today's sign-in status. Prices seen while the screen is open
 * are kept per coin in a local map, and the first coin's list feeds the line chart. The coin area
 * shows a spinner, an error with a retry button, or the rows, depending on loading, error and
 * whether any coins exist yet. HomeSlideCard turns each banner or rule into a gradient card, with
 * parseGradient reading the rule's colour string.
 */
package com.dravidex.app.ui.screens.home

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.dravidex.app.domain.model.Coin
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.components.PriceChangeIndicator
import com.dravidex.app.ui.components.PriceLineChart
import com.dravidex.app.ui.components.formatForexPrice
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.black
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.green
import com.dravidex.app.ui.theme.red
import com.dravidex.app.ui.theme.textGray
import com.dravidex.app.ui.theme.textWhite
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Home: balances, the banner/rule carousel, today's sign-in and the coin list with live prices.
 */
@Composable
fun HomeScreen(
    onCoinClick: (String) -> Unit,
    onSignInClick: () -> Unit,
    onRulesClick: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen each time the view model emits a new state.
    val state by viewModel.state.collectAsState()
    // Coming back from the sign-in screen (or the app) re-reads today's sign-in status.
    LifecycleResumeEffect(Unit) {
        // This also runs on the first resume, so the status is requested when the screen opens as
        // well.
        viewModel.refreshSignState()
        // There is nothing to undo on pause, but LifecycleResumeEffect requires this block.
        onPauseOrDispose { }
    }
    // Prices seen on this screen, per coin, for the trend line of the first coin.
    val trails = remember { mutableStateMapOf<String, List<Double>>() }
    // This runs again whenever the coins list changes; the trails are kept only while the screen
    // stays composed, since they are held by remember and not saved.
    LaunchedEffect(state.coins) {
        state.coins.forEach { c ->
            val trail = trails[c.id].orEmpty()
            // Zero prices and prices equal to the last point are skipped, and only the last 60
            // points are kept. For example, [1.10, 1.12] plus 1.12 stays the same, while plus 1.13
            // gives [1.10, 1.12, 1.13]; once a trail reaches 60 points, each new price drops the
            // oldest one.
            if (c.currentPrice > 0.0 && trail.lastOrNull() != c.currentPrice) trails[c.id] = (trail + c.currentPrice).takeLast(60)
        }
    }
    // Banners come first and rules after them; the LazyRow keys come from HomeSlide.key, so those
    // keys must differ across both kinds.
    val slides = state.banners.map { HomeSlide.Banner(it) } + state.rules.map { HomeSlide.Rule(it) }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(VickoinTheme.colors.bg).testTag("home_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The greeting uses the nickname once a user is loaded; before that the market
                // title is shown.
                Text(
                    state.user?.let { L10n.t("home_hello", it.nickname) } ?: L10n.t("nav_market"),
                    color = textWhite,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = { viewModel.refresh() }) {
                    Icon(Icons.Default.Refresh, contentDescription = L10n.t("home_refresh"), tint = gold)
                }
            }
        }
        item {
            GoldCard(Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth()) {
                    // USDT balances use two decimals and VK amounts four; String.format uses the
                    // default locale, so the decimal separator follows the device.
                    HomeValue(L10n.t("home_usdt_balance"), "%.2f".format(state.realBalance), Modifier.weight(1f))
                    HomeValue(L10n.t("wallet_demo"), "%.2f".format(state.demoBalance), Modifier.weight(1f))
                }
                Spacer(Modifier.height(12.dp))
                Row(Modifier.fillMaxWidth()) {
                    HomeValue(L10n.t("home_vk_available"), "%.4f".format(state.vkAvailable), Modifier.weight(1f))
                    // The principal shown is the sum of vkPrincipal and vkPromotionPrincipal.
                    HomeValue(L10n.t("home_vk_principal"), "%.4f".format(state.vkPrincipal + state.vkPromotionPrincipal), Modifier.weight(1f))
                }
                Spacer(Modifier.height(12.dp))
                Row(Modifier.fillMaxWidth()) {
                    // Today's profit is always prefixed with a plus sign and drawn in green.
                    HomeValue(L10n.t("home_vk_profit_today"), "+%.4f".format(state.liveVkProfitToday), Modifier.weight(1f), green)
                    HomeValue(L10n.t("home_vk_profit_total"), "%.4f".format(state.vkProfitTotal), Modifier.weight(1f))
                }
                Spacer(Modifier.height(8.dp))
                Text(L10n.t("home_vk_price", formatForexPrice(state.vkPrice)), color = textGray, style = MaterialTheme.typography.labelSmall)
            }
        }
        item {
            LazyRow(Modifier.testTag("home_slides"), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Only rule slides are clickable and lead to onRulesClick; banner slides react to
                // nothing.
                items(slides, key = { it.key }) { slide -> HomeSlideCard(slide, onRulesClick) }
            }
        }
        item {
            // The whole row is clickable, not just the status text.
            Row(
                Modifier.fillMaxWidth()
                    .background(VickoinTheme.colors.surface, RoundedCornerShape(12.dp))
                    .clickable(onClick = onSignInClick)
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(L10n.t("signin_title"), color = textWhite, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Text(
                    if (state.todaySigned) "✓ ${L10n.t("signin_signed")}" else L10n.t("signin_unsigned"),
                    color = if (state.todaySigned) green else gold
                )
            }
        }
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(L10n.t("home_markets"), color = textWhite, style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // A lastUpdateTime of 0 means no update has arrived yet, so the time is hidden;
                // otherwise it is formatted as HH:mm:ss in the device's time zone.
                if (state.lastUpdateTime > 0L) {
                    val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(state.lastUpdateTime))
                    Text(L10n.t("home_updated_at", time), color = textGray, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // The chart appears only once at least one coin exists, and its trail starts empty until
        // the first positive price arrives.
        state.coins.firstOrNull()?.let { first ->
            item {
                Column {
                    Text(first.symbol.uppercase(), color = textGray, style = MaterialTheme.typography.labelSmall)
                    Spacer(Modifier.height(4.dp))
                    PriceLineChart(prices = trails[first.id].orEmpty())
                }
            }
        }
        when {
            // The spinner and the error are shown only when there are no coins, so during a
            // refresh that already has coins the list stays and any error is not shown.
            state.isLoading && state.coins.isEmpty() -> item {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = gold) }
            }
            state.error != null && state.coins.isEmpty() -> item {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // state is a delegated property, so the null check above does not smart-cast
                    // error and the elvis is needed.
                    Text(state.error ?: "", color = red)
                    Spacer(Modifier.height(8.dp))
                    // Retry calls only loadCoins; balances and slides are not reloaded from here.
                    Button(onClick = { viewModel.loadCoins() }, colors = ButtonDefaults.buttonColors(containerColor = gold)) {
                        Text(L10n.t("common_retry"), color = black)
                    }
                }
            }
            else -> items(state.coins, key = { it.id }) { coin -> HomeCoinRow(coin) { onCoinClick(coin.id) } }
        }
    }
}

@Composable
private fun HomeValue(label: String, value: String, modifier: Modifier = Modifier, color: Color = textWhite) {
    Column(modifier) {
        Text(label, color = textGray, style = MaterialTheme.typography.labelSmall)
        Text(value, color = color, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun HomeSlideCard(slide: HomeSlide, onRulesClick: () -> Unit) {
    // Banner colours are converted with Color(); the rule's colour string goes through
    // parseGradient, which always returns at least two stops.
    val (title, subtitle, stops) = when (slide) {
        is HomeSlide.Banner -> Triple(slide.item.title, slide.item.subtitle, slide.item.gradientColors.map { Color(it) })
        is HomeSlide.Rule -> Triple(slide.item.title, slide.item.subtitle, parseGradient(slide.item.gradient))
    }
    // The gradient is drawn before the padding, so it fills the whole 260 by 100 card.
    Column(
        Modifier.width(260.dp).height(100.dp)
            .background(Brush.horizontalGradient(stops), RoundedCornerShape(12.dp))
            .then(if (slide is HomeSlide.Rule) Modifier.clickable(onClick = onRulesClick) else Modifier)
            .padding(16.dp),
        verticalArrangement = Arrangement.Center
    ) {
        Text(title, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(subtitle, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
    }
}

/** "#RRGGBB,#RRGGBB" (any separator) into colour stops; fewer than two valid stops give the banner default. */
private fun parseGradient(gradient: String?): List<Color> {
    // Each hex run of six to eight digits, with or without "#", becomes one colour stop. For
    // example, "#FFD700,#B8860B" gives two stops, since anything between the matches is ignored.
    val stops = Regex("#?[0-9A-Fa-f]{6,8}").findAll(gradient.orEmpty()).mapNotNull { m ->
        val hex = m.value.removePrefix("#")
        // A six-digit value gets full alpha ORed in, so "FF8800" becomes 0xFFFF8800; an
        // eight-digit value is used as given, with alpha first.
        hex.toLongOrNull(16)?.let { Color(if (hex.length == 6) it or 0xFF000000 else it) }
    }.toList()
    // Null, empty or single-colour input falls back to the fixed pair.
    return if (stops.size >= 2) stops else listOf(Color(0xFFFFD700), Color(0xFFB8860B))
}

@Composable
private fun HomeCoinRow(coin: Coin, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .background(VickoinTheme.colors.surface, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(coin.symbol.uppercase(), color = textWhite, fontWeight = FontWeight.Bold)
            Text(coin.name, color = textGray, style = MaterialTheme.typography.labelSmall)
        }
        // The test tag contains the coin id, so tests can find each coin's price.
        Text(formatForexPrice(coin.currentPrice), Modifier.testTag("price_${coin.id}"), color = textWhite, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(12.dp))
        // A null 24-hour change is shown as 0.0.
        PriceChangeIndicator(change = coin.priceChangePercentage24h ?: 0.0)
    }
}
