/*
 * Holds one static home banner: id, two texts and gradient colors.
 */
package com.dravidex.app.ui.screens.home

data class BannerItem(
    val id: Int,
    val title: String,
    val subtitle: String,
    val gradientColors: List<Long> = listOf(0xFFFFD700, 0xFFB8860B)
)
