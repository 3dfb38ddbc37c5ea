package com.dravidex.app.domain.model

enum class WalletType {
    USDT,   // USDT钱包（余额）
    VK,     // VK钱包
    FUND,   // 投资钱包
    REAL,   // 真实账户
    DEMO;   // 模拟账户

    /**
     * Matching is exact and case-sensitive, so "usdt" or null also yields DEMO.
     */
    companion object {
        /**
         * 安全解析钱包类型字符串。
         * 未知值回退到 DEMO。
         */
        fun safeValueOf(name: String?): WalletType =
            entries.find { it.name == name } ?: DEMO
    }
}
