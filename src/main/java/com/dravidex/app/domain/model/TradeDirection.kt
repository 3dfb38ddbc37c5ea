/*
 * Side taken by a Position's trade: BUY or SELL.
 */
package com.dravidex.app.domain.model

enum class TradeDirection {
    BUY, SELL
}
