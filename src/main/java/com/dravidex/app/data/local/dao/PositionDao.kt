/*
 * Reads and updates a user's positions, split by the settled flag: 0 means open and 1 means
 * closed. List reads are Flows that re-emit whenever the positions table changes. Price updates,
 * closing and expiry lookups are one-shot suspend calls.
 */
package com.dravidex.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dravidex.app.data.local.entity.PositionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PositionDao {

    /**
     * Results are ordered newest first by openTime.
     */
    @Query("SELECT * FROM positions WHERE settled = 0 AND userId = :userId ORDER BY openTime DESC")
    fun getOpenPositions(userId: Long): Flow<List<PositionEntity>>

    @Query("SELECT * FROM positions WHERE settled = 1 AND userId = :userId ORDER BY openTime DESC")
    fun getClosedPositions(userId: Long): Flow<List<PositionEntity>>

    @Query("SELECT * FROM positions WHERE userId = :userId ORDER BY openTime DESC")
    fun getAllPositions(userId: Long): Flow<List<PositionEntity>>

    @Query("SELECT * FROM positions WHERE id = :positionId")
    suspend fun getPositionById(positionId: Long): PositionEntity?

    @Query("SELECT * FROM positions WHERE odId = :odId LIMIT 1")
    suspend fun getPositionByOdId(odId: Long): PositionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPosition(position: PositionEntity): Long

    /**
     * REPLACE deletes any row whose primary or unique key clashes and then inserts, so a position
     * can be saved without checking whether it exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(position: PositionEntity)

    @Update
    suspend fun updatePosition(position: PositionEntity)

    @Query("UPDATE positions SET currentPrice = :price WHERE id = :positionId")
    suspend fun updatePrice(positionId: Long, price: Double)

    /**
     * Only price and profit columns change, so settled, closePrice and closeTime stay as they are
     * and the position stays open.
     */
    @Query("UPDATE positions SET currentPrice = :price, profitLoss = :profit, profitLossRate = :profitRate WHERE id = :positionId")
    suspend fun updatePriceAndProfit(positionId: Long, price: Double, profit: Double, profitRate: Double)

    /**
     * This is keyed by odId and updates every matching row, whereas getPositionByOdId returns at
     * most one.
     */
    @Query("UPDATE positions SET currentPrice = :price, profitLoss = :profit, profitLossRate = :profitRate WHERE odId = :odId")
    suspend fun updatePriceAndProfitByOdId(odId: Long, price: Double, profit: Double, profitRate: Double)

    /**
     * Closes the position in one statement. The profit passed here overwrites any earlier live
     * value.
     */
    @Query("UPDATE positions SET settled = 1, closePrice = :closePrice, profitLoss = :profit, profitLossRate = :profitRate, closeTime = :closeTime WHERE id = :positionId")
    suspend fun closePosition(positionId: Long, closePrice: Double, profit: Double, profitRate: Double, closeTime: Long)

    /**
     * settleTime > 0 skips positions without a settle time, and the bound is inclusive. With
     * currentTime 1000, a row with settleTime 1000 is returned, but rows with 0 or 1001 are not.
     */
    @Query("SELECT * FROM positions WHERE settled = 0 AND settleTime > 0 AND settleTime <= :currentTime")
    suspend fun getExpiredPositions(currentTime: Long): List<PositionEntity>
}
