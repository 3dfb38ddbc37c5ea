package com.dravidex.app.data.repository

import com.dravidex.app.data.local.entity.PositionEntity
import com.dravidex.app.data.remote.dto.PositionDto
import com.dravidex.app.domain.model.Position
import com.dravidex.app.domain.model.PositionStatus
import com.dravidex.app.domain.model.TradeDirection
import com.dravidex.app.domain.model.WalletType

// The remote API sends times in seconds; the local store keeps milliseconds.
fun PositionDto.toEntity(): PositionEntity {
    // Times arrive in seconds and are stored in milliseconds, e.g. 90 s becomes 90000; duration is
    // copied unscaled. Direction 1 maps to BUY and status 1 to OPEN; any other code maps to SELL
    // or CLOSED. A non-positive closeTime is stored as 0. currentPrice starts at openPrice.
    return PositionEntity(
        odId = this.id,
        userId = this.userId,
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
 * direction and status must be exact enum names or valueOf throws.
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
        profit = this.profit,
        profitRate = this.profitRate,
        status = PositionStatus.valueOf(this.status),
        settled = this.settled,
        openTime = this.openTime,
        expireTime = this.expireTime,
        duration = this.duration
    )
}
