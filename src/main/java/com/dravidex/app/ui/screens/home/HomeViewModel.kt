package com.dravidex.app.ui.screens.home

import com.dravidex.app.ui.i18n.L10n

/** 默认 Banner 列表（颜色为 ARGB 值）。 */
val defaultBanners: List<BannerItem> = listOf(
    BannerItem(1, L10n.t("home_banner_newbie_title"), L10n.t("home_banner_newbie_sub"), listOf(0xFFFF6B6B, 0xFFFF8E53)),
    BannerItem(2, L10n.t("home_banner_contest_title"), L10n.t("home_banner_contest_sub"), listOf(0xFF667EEA, 0xFF764BA2)),
    BannerItem(3, L10n.t("home_banner_finance_title"), L10n.t("home_banner_finance_sub"), listOf(0xFF11998E, 0xFF38EF7D))
)
