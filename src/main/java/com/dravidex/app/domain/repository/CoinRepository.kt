package com.dravidex.app.domain.repository

import com.dravidex.app.domain.model.Coin
import com.dravidex.app.domain.model.Kline

/**
 * 币种数据仓库接口
 */
interface CoinRepository {

    /**
     * 获取所有币种市场数据
     */
    suspend fun getMarkets(): Result<List<Coin>>

    /**
     * 获取指定币种最新价格
     */
    suspend fun getCoinPrice(coinId: String): Result<Double>

    /**
     * 获取币种最新价格和24h涨跌幅
     */
    suspend fun getCoinPriceWithChange(coinId: String): Result<CoinPriceInfo>

    /**
     * 批量获取币种价格
     */
    suspend fun getCoinPrices(coinIds: List<String>): Result<Map<String, Double>>

    /**
     * 获取K线数据
     */
    suspend fun getKlines(coinId: String, interval: String, limit: Int = 500): Result<List<Kline>>
}
