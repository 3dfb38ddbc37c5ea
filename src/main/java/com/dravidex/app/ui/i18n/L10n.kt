package com.dravidex.app.ui.i18n

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * The app's string table. Every entry holds one text per [AppLanguage], in the enum's order
 * (en, zh, ja, ko, es); a missing or empty text falls back to English, a missing key to the key.
 */
object L10n {

    private val language = mutableStateOf(AppLanguage.EN)

    /** Composables that call [t] read this state, so they recompose when the language changes. */
    val currentLanguage: State<AppLanguage> get() = language

    private val table: Map<String, Array<String>> by lazy {
        commonStrings + authStrings + tradeStrings + profileStrings + walletStrings
    }

    /** Sets the language from a saved code; unknown codes fall back as [AppLanguage.fromCode]. */
    fun init(lang: String) {
        language.value = AppLanguage.fromCode(lang)
    }

    fun set(lang: AppLanguage) {
        language.value = lang
    }

    /** The text of [key] in the current language, with `%s` / `%d` arguments filled in order. */
    fun t(key: String, vararg args: Any?): String {
        val text = textIn(table[key] ?: return key, language.value)
        return if (args.isEmpty()) text else String.format(Locale.US, text, *args)
    }

    /** The text of [lang] in one table row; a missing or empty text falls back to English. */
    internal fun textIn(texts: Array<String>, lang: AppLanguage): String =
        texts.getOrNull(lang.ordinal)?.takeIf { it.isNotEmpty() } ?: texts[0]

    /**
     * An amount already formatted to its decimals (fNum), grouped by thousands, without the unit of
     * the display [schema] ([moneyUnitV] gives that); text that is no number stays as it is.
     */
    fun fmtMoneyV(value: String, schema: String): String {
        val number = value.toBigDecimalOrNull() ?: return value
        val decimals = value.substringAfter('.', "").length
        val format = DecimalFormat(if (decimals > 0) "#,##0." + "0".repeat(decimals) else "#,##0", DecimalFormatSymbols(Locale.US))
        return format.format(number)
    }

    /** The unit label of the display currency [schema]. */
    fun moneyUnitV(schema: String): String {
        val key = "money_unit_" + schema.lowercase(Locale.ROOT)
        return if (table.containsKey(key)) t(key) else schema
    }

    /** A localised label for a transaction type, or the type code itself when none exists. */
    fun txTypeV(type: String): String {
        val key = "tx_type_" + type.lowercase(Locale.ROOT)
        return if (table.containsKey(key)) t(key) else type
    }
}
