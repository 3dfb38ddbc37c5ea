/*
 * Names the six wallet dialogs; VkWalletState.activeDialog holds one of them, or null when none is
 * open.
 */
package com.dravidex.app.ui.screens.vk

enum class VkDialogType {
    EXCHANGE_TO_VK, EXCHANGE_TO_USDT, TRANSFER_IN, TRANSFER_OUT, DEPOSIT, WITHDRAW
}
