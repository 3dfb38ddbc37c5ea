package com.dravidex.app.ui.screens.positions

import com.dravidex.app.domain.model.Position

/**
 * بيانات شاشة الصفقات
 */
data class PositionsState(
    val isLoading: Boolean = false,
    val openPositions: List<Position> = emptyList(),
    val closedPositions: List<Position> = emptyList(),
    val selectedTab: Int = 0,
    val error: String? = null
)
