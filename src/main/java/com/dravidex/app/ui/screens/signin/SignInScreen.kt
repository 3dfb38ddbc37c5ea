/*
 * Draws the daily sign-in screen from the state flow of SignInViewModel, which it reads as Compose
 * state so that every new state redraws the screen. A temporary message appears first, followed by
 * a card with sign-in stats, a sign-in button, a month calendar and a rule text. User actions go
 * back to the model: signIn from the button, changeMonth from the arrows beside the month title,
 * and clearMsg after a timed delay. InfoRow lays out the label and value pairs inside the stats
 * card.
 */
package com.dravidex.app.ui.screens.signin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.green
import com.dravidex.app.ui.theme.textGray
import com.dravidex.app.ui.theme.textWhite
import java.time.LocalDate
import java.util.Calendar
import kotlinx.coroutines.delay

/**
 * 每日签到。
 */
@Composable
fun SignInScreen(onBack: () -> Unit, model: SignInViewModel = hiltViewModel()) {
    val s by model.state.collectAsState()
    // The effect is keyed on the message, so a new message restarts the 2000 ms wait and stays on
    // screen for the full time. When clearMsg sets the message back to null, the effect runs again
    // but does nothing.
    LaunchedEffect(s.message) { if (s.message != null) { delay(2000); model.clearMsg() } }
    val today = Calendar.getInstance()
    // Calendar.MONTH counts from zero, so one is added before comparing it with s.month, which
    // LocalDate.of below reads as 1 to 12. When the displayed month is not the current one,
    // todayDay is -1 and no cell matches it.
    val todayDay = if (s.year == today.get(Calendar.YEAR) && s.month == today.get(Calendar.MONTH) + 1) today.get(
        Calendar.DAY_OF_MONTH
    ) else -1

    Scaffold(
        containerColor = VickoinTheme.colors.bg,
        topBar = {
            TopAppBar(
                title = { Text(L10n.t("signin_title")) },
                navigationIcon = { IconButton(onBack) { Text("‹", color = gold) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg),
            )
        },
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The message is green when s.isSuccess is true and gold otherwise.
            s.message?.let { m ->
                Text(m, color = if (s.isSuccess) green else gold, style = MaterialTheme.typography.bodyMedium)
            }
            GoldCard(Modifier.fillMaxWidth()) {
                // When s.noPlugin is set, this card shows only the not-enabled text in place of
                // the stats, but the button below still renders.
                if (s.noPlugin) {
                    Text(L10n.t("signin_not_enabled"), color = textGray)
                } else {
                    InfoRow(L10n.t("signin_today_status"), if (s.todaySigned) "✓ ${L10n.t("signin_signed")}" else "⚪ ${L10n.t("signin_unsigned")}")
                    InfoRow(L10n.t("signin_continuous_total"), L10n.t("sign_days", s.streak), textColor = gold)
                    InfoRow(L10n.t("signin_cumulative_total"), L10n.t("sign_days", s.totalDays))
                }
            }
            // The button is enabled only while today is unsigned. After a successful sign-in it
            // shows the done label, and s.isLoading is passed through while a request runs.
            GoldButton(
                text = if (s.todaySigned) L10n.t("signin_today_done") else L10n.t("signin_now"),
                onClick = { model.signIn() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !s.todaySigned,
                loading = s.isLoading,
            )
            GoldCard(Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The model receives a signed step: -1 here and +1 on the right arrow.
                    IconButton(onClick = { model.changeMonth(-1) }, content = ComposableSingletons.previousMonthMark)
                    Text(L10n.t("signin_this_month") + " ${s.year}-${"%02d".format(s.month)}", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                    IconButton(onClick = { model.changeMonth(1) }, content = ComposableSingletons.nextMonthMark)
                }
                Spacer(Modifier.height(8.dp))
                // The header starts on Monday, which matches lead below, where a Monday start
                // gives zero blank cells.
                val dow = listOf("一", "二", "三", "四", "五", "六", "日")
                // The grid has seven fixed columns and a fixed 230 dp height, so a month that
                // needs more rows scrolls inside that box.
                LazyVerticalGrid(GridCells.Fixed(7), Modifier.fillMaxWidth().height(230.dp)) {
                    items(dow) { Text(it, Modifier.fillMaxWidth().padding(4.dp), color = textGray,
                        style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold) }
                    // Blank cells put day 1 under its weekday, then the month's own days follow; a
                    // blank cell is never today.
                    val first = LocalDate.of(s.year, s.month, 1)
                    // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so lead is 0 to 6.
                    // For example, a month starting on Wednesday has value 3, so lead is 2: cells
                    // 0 and 1 stay blank and cell 2 holds day 1.
                    val lead = first.dayOfWeek.value - 1
                    // The cell count is the blanks plus the days of the month. A 30-day month
                    // starting on Sunday has lead 6 and therefore 36 cells.
                    items(lead + first.lengthOfMonth()) { i ->
                        val day = i - lead + 1
                        // A blank cell has day 0 or less, so it is marked signed only if
                        // s.signedDays holds such a value.
                        val signed = day in s.signedDays
                        val isToday = day > 0 && day == todayDay
                        Box(
                            Modifier.padding(4.dp).fillMaxWidth().height(34.dp)
                                .background(
                                    when {
                                        // Today's gold tint comes first, so it covers the green
                                        // tint of a signed day.
                                        isToday -> gold.copy(alpha = 0.3f)
                                        signed -> green.copy(alpha = 0.3f)
                                        else -> Color(0xFF21262D)
                                    },
                                    RoundedCornerShape(6.dp),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Only real days get a number. Blank cells keep the plain background
                            // and show no text.
                            if (day in 1..first.lengthOfMonth()) Text(
                                day.toString(),
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
            Text(L10n.t("signin_rule_text"), color = textGray, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Shows one stats line with the label on the left and the value on the right.
 */
@Composable
fun InfoRow(label: String, value: String, textColor: Color = textWhite) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the label all the width the value leaves free, which pushes the value to
        // the right edge.
        Text(label, Modifier.weight(1f), color = textGray, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = textColor, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
    }
}
