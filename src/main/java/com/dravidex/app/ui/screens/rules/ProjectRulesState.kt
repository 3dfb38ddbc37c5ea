/*
 * Immutable rules-screen snapshot holding a loading flag, the fetched rules and optional error
 * text.
 */
package com.dravidex.app.ui.screens.rules

import com.dravidex.app.data.remote.dto.RuleDto

data class ProjectRulesState(
    val loading: Boolean = false,
    val rules: List<RuleDto> = emptyList(),
    val error: String? = null,
)
