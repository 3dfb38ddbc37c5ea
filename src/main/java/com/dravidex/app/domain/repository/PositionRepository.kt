package com.dravidex.app.domain.repository

import com.dravidex.app.domain.model.Position
import kotlinx.coroutines.flow.Flow

/**
 * 持仓数据仓库接口
 */
interface PositionRepository {

    /**
     * 获取指定用户的所有持仓
     */
    fun getAllPositions(userId: Long): Flow<List<Position>>

    /**
     * 获取指定用户的持仓中订单
     */
    fun getOpenPositions(userId: Long): Flow<List<Position>>

    /**
     * 获取指定用户的已平仓订单
     */
    fun getClosedPositions(userId: Long): Flow<List<Position>>

    /**
     * 根据ID获取持仓
     */
    suspend fun getPositionById(positionId: Long): Position?

    /**
     * 开仓
     */
    suspend fun openPosition(position: Position): Result<Long>

    /**
     * 平仓
     */
    suspend fun closePosition(positionId: Long, profitLoss: Double)

    /**
     * 更新持仓当前价格
     */
    suspend fun updatePositionPrice(odId: Long, currentPrice: Double, profitLoss: Double)

    /**
     * 自动结算到期订单
     *
     * @param currentPrices 各标的当前价格 Map<symbol, price>
     */
    suspend fun settleExpiredPositions(currentPrices: Map<String, Double>)

    /**
     * 触发到期订单结算
     */
    suspend fun triggerAutoSettle()
}
