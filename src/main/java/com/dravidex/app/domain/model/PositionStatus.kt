/*
 * Lifecycle state of a Position, which starts as OPEN.
 */
package com.dravidex.app.domain.model

enum class PositionStatus {
    OPEN,
    CLOSED
}
