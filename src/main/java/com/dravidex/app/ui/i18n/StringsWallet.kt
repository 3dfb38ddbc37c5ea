/*
 * Wallet texts keyed by id, each array holding one translation per language in a fixed order; the
 * price text takes one %s argument.
 */
package com.dravidex.app.ui.i18n

internal val walletStrings: Map<String, Array<String>> = mapOf(
    "wallet_total_assets" to arrayOf("Total assets", "總資產", "総資産", "총 자산", "Activos totales"),
    "wallet_vk_price" to arrayOf("VK price: %s USDT", "VK 價格：%s USDT", "VK 価格：%s USDT", "VK 가격: %s USDT", "Precio de VK: %s USDT"),
)
