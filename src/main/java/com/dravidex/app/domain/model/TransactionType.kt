/*
 * Kind of Transaction, either RECHARGE or TRADE.
 */
package com.dravidex.app.domain.model

enum class TransactionType {
    RECHARGE,
    TRADE
}
