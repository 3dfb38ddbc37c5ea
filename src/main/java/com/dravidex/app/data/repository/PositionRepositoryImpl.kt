/*
 * Keeps a user's trading positions in two in-memory state flows, one open and one closed, and
 * backs them with a Room DAO and a remote backend API. Opening, closing and refreshing each call
 * the backend with the stored token. Returned positions are written into Room through mirror,
 * which upserts by the backend id (odId), and then the flows are updated. Price ticks arrive by
 * odId and patch both Room and the open flow. Refreshes replace the flows wholesale but keep
 * in-memory price and profit for positions still open and unsettled.
 */
package com.dravidex.app.data.repository

import com.dravidex.app.data.local.dao.PositionDao
import com.dravidex.app.data.local.dao.TransactionDao
import com.dravidex.app.data.local.entity.PositionEntity
import com.dravidex.app.data.remote.api.BackendApi
import com.dravidex.app.data.remote.dto.PositionDto
import com.dravidex.app.domain.model.Position
import com.dravidex.app.domain.model.PositionStatus
import com.dravidex.app.domain.model.TradeDirection
import com.dravidex.app.domain.model.WalletType
import com.dravidex.app.domain.repository.PositionRepository
import com.dravidex.app.ui.i18n.L10n
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

@Singleton
class PositionRepositoryImpl @Inject constructor(
    private val positionDao: PositionDao,
    private val transactionDao: TransactionDao,
    private val backendApi: BackendApi,
    private val userRepository: UserRepositoryImpl
) : PositionRepository {

    /**
     * Starts empty and is filled only by openPosition and the refresh methods. closePosition
     * removes entries by local row id, and updatePositionPrice patches entries by odId.
     */
    private val _openPositionsFlow = MutableStateFlow<List<Position>>(emptyList())
    /**
     * Written only by refreshPositions, so it stays empty until that method succeeds.
     */
    private val _closedPositionsFlow = MutableStateFlow<List<Position>>(emptyList())

    /**
     * Exposes the cached list read-only, so collectors see nothing until a refresh or openPosition
     * has run.
     */
    override fun getOpenPositions(userId: Long): Flow<List<Position>> {
        return _openPositionsFlow.asStateFlow()
    }

    override fun getClosedPositions(userId: Long): Flow<List<Position>> {
        return _closedPositionsFlow.asStateFlow()
    }

    /**
     * Unlike the open and closed views, this reads Room directly, so it shows every row mirror has
     * written.
     */
    override fun getAllPositions(userId: Long): Flow<List<Position>> {
        return positionDao.getAllPositions(userId).map { entities ->
            entities.map { it.toDomain() }
        }
    }

    /**
     * Checks the open cache, then the closed cache, then Room. The caches can hold newer prices
     * than Room, because refreshes keep in-memory prices while mirror rewrites currentPrice to the
     * open price.
     */
    override suspend fun getPositionById(positionId: Long): Position? {
        val fromOpen = _openPositionsFlow.value.find { it.id == positionId }
        if (fromOpen != null) return fromOpen
        val fromClosed = _closedPositionsFlow.value.find { it.id == positionId }
        if (fromClosed != null) return fromClosed
        return positionDao.getPositionById(positionId)?.toDomain()
    }

    /**
     * 开仓 - 调用后端API
     */
    override suspend fun openPosition(position: Position): Result<Long> {
        // Without a token the call fails before any network request is made.
        val token = userRepository.getToken() ?: return Result.failure(Exception(L10n.t("repo_not_logged_in")))
        
        return try {
            // Any direction other than BUY is sent as 2.
            val response = backendApi.openPosition(
                token = token,
                coinId = position.coinId,
                direction = if (position.direction == TradeDirection.BUY) 1 else 2,
                amount = position.amount,
                walletType = position.walletType.name,
                duration = position.duration
            )
            
            // Both the HTTP status and the body's own success flag must hold.
            if (response.isSuccessful && response.body()?.isSuccess == true) {
                // 解析返回的持仓数据
                val positionDto = response.body()?.data?.let { json ->
                    val type = object : TypeToken<PositionDto>() {}.type
                    Gson().fromJson<PositionDto>(json, type)
                }
                
                if (positionDto != null) {
                    // 保存到本地
                    val entity = mirror(positionDto)
                    
                    // 更新内存缓存
                    val domainPosition = entity.toDomain()
                    _openPositionsFlow.value = listOf(domainPosition) + _openPositionsFlow.value
                    
                    // The returned id is the local row id that the lists key positions by.
                    Result.success(entity.id)
                } else {
                    // A successful response with no parseable data still counts as a failure.
                    Result.failure(Exception(L10n.t("repo_open_position_data_err")))
                }
            } else {
                // Prefers the backend's message and falls back to a localized text.
                val errorMsg = response.body()?.msg ?: L10n.t("repo_open_position_err")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Network and parse exceptions are returned as a failed Result rather than thrown.
            Result.failure(e)
        }
    }

    /**
     * 更新持仓价格
     */
    override suspend fun updatePositionPrice(odId: Long, currentPrice: Double, profitLoss: Double) {
        // An odId with no stored row ends the call, and the cache is not touched either.
        val position = positionDao.getPositionByOdId(odId) ?: return
        // Profit rate is a percentage of the staked amount, e.g. profitLoss 5 on amount 50 gives
        // 10.0. A zero or negative amount gives 0.0, which avoids dividing by zero.
        val profitRate = if (position.amount > 0) (profitLoss / position.amount * 100) else 0.0
        positionDao.updatePriceAndProfitByOdId(odId, currentPrice, profitLoss, profitRate)
        
        // 更新内存缓存
        _openPositionsFlow.value = _openPositionsFlow.value.map { p ->
            if (p.odId == odId) {
                // The cache is matched by odId as well, so Room and the flow carry the same
                // values.
                p.copy(
                    currentPrice = currentPrice,
                    profitLoss = profitLoss,
                    profitRate = profitRate
                )
            } else p
        }
    }

    /**
     * 平仓 - 调用后端API
     */
    override suspend fun closePosition(positionId: Long, profitLoss: Double) {
        // Without a token the close is dropped silently and nothing reports it.
        val token = userRepository.getToken() ?: return
        
        try {
            // The backend knows the position by its own id (odId), not by the local row id.
            // Long.toInt keeps the low 32 bits, so ids above Int.MAX_VALUE reach the API as a
            // different number.
            val odId = positionDao.getPositionById(positionId)?.odId ?: positionId
            val response = backendApi.closePosition(token, odId.toInt())
            // A close the backend refuses leaves the position open here too.
            if (!response.isSuccessful || response.body()?.isSuccess != true) return
            
            // 更新本地状态
            _openPositionsFlow.value = _openPositionsFlow.value.filter { it.id != positionId }
            
            // The row is read again after the backend accepts the close. Its currentPrice becomes
            // the close price, so that price is the last value from updatePositionPrice, or the
            // open price if no tick has arrived.
            val position = positionDao.getPositionById(positionId)
            if (position != null) {
                val closePrice = position.currentPrice
                // For example, profitLoss -20 on amount 100 gives -20.0.
                val profitRate = if (position.amount > 0) {
                    (profitLoss / position.amount * 100)
                } else 0.0
                
                // Only Room is marked closed here. The closed flow picks this position up on the
                // next refreshPositions.
                positionDao.closePosition(
                    positionId = positionId,
                    closePrice = closePrice,
                    profit = profitLoss,
                    profitRate = profitRate,
                    closeTime = System.currentTimeMillis()
                )
            }
        } catch (e: Exception) {
            // 平仓失败时忽略
        }
    }

    /**
     * Mirrors a backend position into Room, updating the row that already holds its odId, and
     * returns it with its row id, so each listed position has its own id.
     */
    private suspend fun mirror(dto: PositionDto): PositionEntity {
        // Reuses the id of the row that already holds this odId so the insert overwrites it, and
        // uses 0 when no such row exists. The value insertPosition returns is then taken as the
        // row id.
        val entity = dto.toEntity().let { it.copy(id = positionDao.getPositionByOdId(it.odId)?.id ?: 0) }
        return entity.copy(id = positionDao.insertPosition(entity))
    }

    /**
     * The body is empty, so calling it changes nothing.
     */
    override suspend fun settleExpiredPositions(currentPrices: Map<String, Double>) {
    }

    /**
     * 从后端刷新持仓列表
     */
    suspend fun refreshPositions(): Result<Pair<List<Position>, List<Position>>> {
        // Without a token the refresh fails before any request.
        val token = userRepository.getToken() ?: return Result.failure(Exception(L10n.t("repo_not_logged_in")))

        return try {
            // 获取持仓
            val openResponse = backendApi.getPositions(token, 1)
            // 获取平仓
            val closedResponse = backendApi.getPositions(token, 2)

            // Only the open-positions response decides success. The closed body is parsed whenever
            // it is present, so a failed closed request just yields an empty closed list.
            if (openResponse.isSuccessful && openResponse.body()?.isSuccess == true) {
                val openPositions = openResponse.body()?.data?.let { json ->
                    val type = object : TypeToken<List<PositionDto>>() {}.type
                    Gson().fromJson<List<PositionDto>>(json, type)
                } ?: emptyList()

                val closedPositions = closedResponse.body()?.data?.let { json ->
                    val type = object : TypeToken<List<PositionDto>>() {}.type
                    Gson().fromJson<List<PositionDto>>(json, type)
                } ?: emptyList()

                // Index the in-memory open positions by odId.
                val openByOdId = _openPositionsFlow.value.associateBy { it.odId }

                // Convert to domain, keeping the in-memory price and profit values
                // for positions that are still open and unsettled.
                val openList = openPositions.mapNotNull { dto ->
                    try {
                        // Each DTO is mirrored into Room first, so Room holds the backend values
                        // even when the flow keeps in-memory prices.
                        val domain = mirror(dto).toDomain()
                        // Keyed by the DTO id as a Long, the same conversion toEntity uses for
                        // odId.
                        val inMemory = openByOdId[dto.id.toLong()]
                        // Keeps the live price and profit, for example a ticked price of 101.5
                        // instead of the open price that mirror wrote, but only while the backend
                        // still reports the position as open and unsettled.
                        if (inMemory != null && domain.status == PositionStatus.OPEN && !domain.settled) {
                            domain.copy(
                                currentPrice = inMemory.currentPrice,
                                profitLoss = inMemory.profitLoss,
                                profitRate = inMemory.profitRate
                            )
                        } else {
                            domain
                        }
                    } catch (e: Exception) {
                        // An exception while mirroring or converting drops only that position, not
                        // the whole refresh.
                        null
                    }
                }
                val closedList = closedPositions.mapNotNull { dto ->
                    try {
                        mirror(dto).toDomain()
                    } catch (e: Exception) {
                        null
                    }
                }
                
                // 更新内存缓存
                _openPositionsFlow.value = openList
                // Both lists are replaced, so positions the backend no longer returns leave the
                // cache but stay in Room.
                _closedPositionsFlow.value = closedList
                
                Result.success(Pair(openList, closedList))
            } else {
                val errorMsg = openResponse.body()?.msg ?: L10n.t("repo_fetch_positions_err")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 触发后端自动结算 - 刷新持仓状态
     */
    override suspend fun triggerAutoSettle() {
        try {
            // The response is not checked. Only a thrown exception skips the refresh.
            backendApi.autoSettle()
        } catch (e: Exception) {
            return
        }
        try {
            // The Result is discarded, and failures inside refreshPositions come back as a Result
            // rather than an exception.
            refreshPositions()
        } catch (e: Exception) {
        }
    }
    
    /**
     * 仅刷新持仓（不刷新平仓），并保留内存中未结算持仓的价格与盈亏。
     */
    suspend fun refreshOpenPositionsOnly(): Result<List<Position>> {
        // Same merge as refreshPositions, but the closed flow is left untouched.
        val token = userRepository.getToken() ?: return Result.failure(Exception(L10n.t("repo_not_logged_in")))

        return try {
            val response = backendApi.getPositions(token, 1)

            // A failed response leaves the open flow as it was.
            if (response.isSuccessful && response.body()?.isSuccess == true) {
                val openPositions = response.body()?.data?.let { json ->
                    val type = object : TypeToken<List<PositionDto>>() {}.type
                    Gson().fromJson<List<PositionDto>>(json, type)
                } ?: emptyList()

                val openByOdId = _openPositionsFlow.value.associateBy { it.odId }

                val openList = openPositions.mapNotNull { dto ->
                    try {
                        val domain = mirror(dto).toDomain()
                        val inMemory = openByOdId[dto.id.toLong()]
                        if (inMemory != null && domain.status == PositionStatus.OPEN && !domain.settled) {
                            domain.copy(
                                currentPrice = inMemory.currentPrice,
                                profitLoss = inMemory.profitLoss,
                                profitRate = inMemory.profitRate
                            )
                        } else {
                            domain
                        }
                    } catch (e: Exception) {
                        null
                    }
                }

                // Replaces the open cache, so positions that have just closed drop out before the
                // closed list is refreshed.
                _openPositionsFlow.value = openList

                Result.success(openList)
            } else {
                val errorMsg = response.body()?.msg ?: L10n.t("repo_fetch_positions_err")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

// The remote API sends times in seconds; the local store keeps milliseconds.
fun PositionDto.toEntity(): PositionEntity {
    // currentPrice starts at the open price. Direction 1 maps to BUY and anything else to SELL,
    // and status 1 maps to OPEN and anything else to CLOSED. Times are multiplied by 1000, e.g. 60
    // s becomes 60000 ms, and a closeTime of 0 or less stays 0.
    return PositionEntity(
        odId = this.id.toLong(),
        userId = this.userId.toLong(),
        walletType = this.walletType,
        coinId = this.coinId,
        coinName = this.coinName,
        coinSymbol = this.coinSymbol,
        direction = if (this.direction == 1) "BUY" else "SELL",
        amount = this.amount,
        openPrice = this.openPrice,
        currentPrice = this.openPrice,
        closePrice = this.closePrice,
        profit = this.profit,
        profitRate = this.profitRate,
        duration = this.duration,
        expireTime = this.expireTime * 1000L,
        status = if (this.status == 1) "OPEN" else "CLOSED",
        settled = this.settled == 1,
        openTime = this.openTime * 1000L,
        closeTime = if (this.closeTime > 0) this.closeTime * 1000L else 0L
    )
}

/**
 * id is the local row id and odId the backend id. Direction and status use valueOf, which throws
 * for strings other than the enum names, while the wallet type goes through safeValueOf.
 */
fun PositionEntity.toDomain(): Position {
    return Position(
        id = this.id,
        odId = this.odId,
        userId = this.userId,
        walletType = WalletType.safeValueOf(this.walletType),
        coinId = this.coinId,
        coinName = this.coinName,
        coinSymbol = this.coinSymbol,
        direction = TradeDirection.valueOf(this.direction),
        amount = this.amount,
        openPrice = this.openPrice,
        currentPrice = this.currentPrice,
        closePrice = this.closePrice,
        profitLoss = this.profit,
        profitRate = this.profitRate,
        status = PositionStatus.valueOf(this.status),
        settled = this.settled,
        openTime = this.openTime,
        expireTime = this.expireTime,
        duration = this.duration
    )
}
