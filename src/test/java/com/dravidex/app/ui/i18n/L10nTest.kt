package com.dravidex.app.ui.i18n

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The string table's rules: arguments in order, fallbacks, and the wallet formatters. */
class L10nTest {

    @After
    fun backToEnglish() = L10n.set(AppLanguage.EN)

    @Test
    fun argumentsAreFilledInOrderInEveryLanguage() {
        assertEquals("Hello, Ann", L10n.t("home_hello", "Ann"))
        L10n.set(AppLanguage.JA)
        // Japanese names the fee first, so its text takes the arguments by position.
        assertEquals(
            "残高不足：手数料 2.00 USDT を含め 1,002.00 USDT が必要です",
            L10n.t("wallet_withdraw_insufficient", "1,002.00", "2.00")
        )
        L10n.set(AppLanguage.ZH)
        assertEquals("餘額不足：需要 1,002.00 USDT（含手續費 2.00 USDT）", L10n.t("wallet_withdraw_insufficient", "1,002.00", "2.00"))
        assertEquals("持倉中 (3)", L10n.t("positions_open_tab", 3))
    }

    @Test
    fun missingTextsFallBack() {
        // A language without its own text (absent or empty) shows the English one.
        val row = arrayOf("Hi", "", "やあ")
        assertEquals("Hi", L10n.textIn(row, AppLanguage.ZH))
        assertEquals("Hi", L10n.textIn(row, AppLanguage.KO))
        assertEquals("やあ", L10n.textIn(row, AppLanguage.JA))
        // A key no table holds shows the key; an unknown language code means English.
        L10n.init("fr")
        assertEquals(AppLanguage.EN, L10n.currentLanguage.value)
        assertEquals("no_such_key", L10n.t("no_such_key"))
        L10n.init("es")
        assertEquals("Reintentar", L10n.t("common_retry"))
    }

    @Test
    fun switchingLanguageChangesWhatTReturns() {
        assertEquals("Wallet", L10n.t("nav_wallet"))
        L10n.set(AppLanguage.KO)
        assertEquals("지갑", L10n.t("nav_wallet"))
        L10n.set(AppLanguage.ZH)
        assertEquals("錢包", L10n.t("nav_wallet"))
    }

    @Test
    fun walletAmountsAndTransactionTypes() {
        // fNum output: decimals kept, thousands grouped, no unit; "--" and the like pass through.
        assertEquals("1,234,567.50", L10n.fmtMoneyV("1234567.50", schema = "USD"))
        assertEquals("0.0001", L10n.fmtMoneyV("0.0001", schema = "USD"))
        assertEquals("-12,000", L10n.fmtMoneyV("-12000", schema = "USD"))
        assertEquals("--", L10n.fmtMoneyV("--", schema = "USD"))
        assertEquals("USD", L10n.moneyUnitV("USD"))
        // Backend types as WalletDetailScreen passes them; an unknown one shows its code.
        assertEquals("USDT to VK", L10n.txTypeV("EXCHANGE_U_TO_VK"))
        assertEquals("NEW_TYPE", L10n.txTypeV("NEW_TYPE"))
        L10n.set(AppLanguage.JA)
        assertEquals("出金", L10n.txTypeV("WITHDRAW"))
        assertEquals("米ドル", L10n.moneyUnitV("USD"))
    }
}
