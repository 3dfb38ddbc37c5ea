package com.dravidex.app.ui.screens.home

import com.dravidex.app.data.remote.dto.RuleDto

/** Home carousel entry: a static banner or a rule from the API. */
sealed interface HomeSlide {
    /**
     * Prefixes keep keys distinct when a banner and a rule share an id: banner_3 vs rule_3.
     */
    val key: String

    data class Banner(val item: BannerItem) : HomeSlide {
        override val key: String get() = "banner_${item.id}"
    }

    data class Rule(val item: RuleDto) : HomeSlide {
        override val key: String get() = "rule_${item.id}"
    }
}
