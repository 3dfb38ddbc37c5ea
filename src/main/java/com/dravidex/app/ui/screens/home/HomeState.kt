/*
 * Holds the immutable snapshot that the home screen renders: market coins with their load status,
 * the signed-in user, wallet balances and VK figures, today's sign-in flag, banners and rules.
 */
package com.dravidex.app.ui.screens.home

import com.dravidex.app.data.remote.dto.RuleDto
import com.dravidex.app.domain.model.Coin
import com.dravidex.app.domain.model.User

/**
 * Defaults describe the state before anything has loaded; vkPrice starts at 1.0, and banners start
 * with the fixed defaultBanners list.
 */
data class HomeState(
    val isLoading: Boolean = false,
    val coins: List<Coin> = emptyList(),
    val error: String? = null,
    val lastUpdateTime: Long = 0L,
    val user: User? = null,
    val realBalance: Double = 0.0,
    val demoBalance: Double = 0.0,
    val totalProfitLoss: Double = 0.0,
    val vkPrice: Double = 1.0,
    val vkAvailable: Double = 0.0,
    val vkPrincipal: Double = 0.0,
    val vkPromotionPrincipal: Double = 0.0,
    val vkPrincipalIn: Double = 0.0,
    val vkProfitToday: Double = 0.0,
    val liveVkProfitToday: Double = 0.0,
    val vkProfitTotal: Double = 0.0,
    val todaySigned: Boolean = false,
    val banners: List<BannerItem> = defaultBanners,
    val rules: List<RuleDto> = emptyList()
)
