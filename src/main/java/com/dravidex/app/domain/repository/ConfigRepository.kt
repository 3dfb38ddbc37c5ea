/*
 * Declares suspend lookups for app version, market status and project rules, each wrapped in
 * Result.
 */
package com.dravidex.app.domain.repository

import com.dravidex.app.data.remote.dto.MarketStatusDto
import com.dravidex.app.data.remote.dto.RuleDto
import com.dravidex.app.domain.model.AppVersion

interface ConfigRepository {
    suspend fun getAppVersion(force: Boolean = false): Result<AppVersion>
    /**
     * Returns the remote DTO type directly; coinId defaults to empty and force to false.
     */
    suspend fun getMarketStatus(coinId: String = "", force: Boolean = false): Result<MarketStatusDto>
    suspend fun getProjectRules(type: String = "rule"): Result<List<RuleDto>>
}
