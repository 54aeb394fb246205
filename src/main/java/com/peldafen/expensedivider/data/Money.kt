package com.peldafen.expensedivider.data

import com.peldafen.expensedivider.data.remote.CurrencyDto
import kotlin.math.absoluteValue

/**
 * Money handling for the whole app.
 *
 * Amounts travel as decimal STRINGS (`"150.25"`, `"0"`, `"-19.99"`) and are
 * converted to Long minor units (the currency's smallest unit) where
 * arithmetic is needed. Amounts never go through floating point.
 */
object Money {

    /**
     * Built-in currency list, used until [setCurrencies] supplies one.
     */
    val FALLBACK_CURRENCIES: List<CurrencyDto> = listOf(
        CurrencyDto("INR", "Indian Rupee", "₹", 2),
        CurrencyDto("USD", "US Dollar", "$", 2),
        CurrencyDto("EUR", "Euro", "€", 2),
        CurrencyDto("GBP", "British Pound", "£", 2),
        CurrencyDto("AED", "UAE Dirham", "AED", 2),
        CurrencyDto("AUD", "Australian Dollar", "A$", 2),
        CurrencyDto("CAD", "Canadian Dollar", "C$", 2),
        CurrencyDto("SGD", "Singapore Dollar", "S$", 2),
        CurrencyDto("SAR", "Saudi Riyal", "SAR", 2),
        CurrencyDto("NPR", "Nepalese Rupee", "रू", 2),
        CurrencyDto("BDT", "Bangladeshi Taka", "৳", 2),
        CurrencyDto("LKR", "Sri Lankan Rupee", "Rs", 2),
        CurrencyDto("JPY", "Japanese Yen", "¥", 0),
        CurrencyDto("KWD", "Kuwaiti Dinar", "KWD", 3),
    )

    @Volatile
    private var currencies: Map<String, CurrencyDto> =
        FALLBACK_CURRENCIES.associateBy(CurrencyDto::code)

    /**
     * Replaces the currency list. An empty list is ignored and the current
     * map keeps being served.
     */
    fun setCurrencies(list: List<CurrencyDto>) {
        if (list.isNotEmpty()) currencies = list.associateBy(CurrencyDto::code)
    }

    fun all(): List<CurrencyDto> = currencies.values.toList()

    fun of(code: String): CurrencyDto =
        currencies[code] ?: CurrencyDto(code, code, code, 2) // unknown code: pass it through

    fun symbol(code: String): String = of(code).symbol
    fun decimals(code: String): Int = of(code).decimals

    /**
     * Entry-time validation: a plain decimal with no more significant
     * fraction digits than this currency's decimals allow.
     */
    fun isValidAmount(text: String, code: String): Boolean {
        val s = text.trim()
        if (!AMOUNT_PATTERN.matches(s)) return false
        if (s.substringAfter('.', "").trimEnd('0').length > decimals(code)) return false
        return s.any { it in '1'..'9' } // must be non-zero
    }

    /** A percentage split's input: `12`, `3.5`, `33.33` — 0 < v ≤ 100. */
    fun isValidPercent(text: String): Boolean {
        val s = text.trim()
        if (!PERCENT_PATTERN.matches(s)) return false
        if (s.substringAfter('.', "").trimEnd('0').length > 2) return false // basis points
        val v = s.toDoubleOrNull() ?: return false
        return v > 0 && v <= 100
    }

    /**
     * Renders a decimal string for humans: `"1234.5"` + INR → `₹1,234.50`.
     * With [signed], non-zero positive amounts get a leading `+`.
     *
     * All integer string work below — no `Long` round-trip, so amounts beyond
     * `Long.MAX_VALUE` minor units format exactly instead of overflowing.
     */
    fun format(amount: String?, code: String, withSymbol: Boolean = true, signed: Boolean = false): String {
        val s = (amount ?: "0").trim()
        val negative = s.startsWith("-")
        val unsigned = s.removePrefix("-").removePrefix("+")
        val intPart = unsigned.substringBefore('.').ifEmpty { "0" }
        val d = decimals(code)
        val frac = unsigned.substringAfter('.', "").padEnd(d, '0').take(d)
        val grouped = intPart.reversed().chunked(3).joinToString(",").reversed()
        val number = if (d == 0) grouped else "$grouped.$frac"
        val sym = symbol(code)
        val prefix = when {
            !withSymbol -> ""
            sym.length > 1 && sym.all(Char::isLetter) -> "$sym " // "AED 100" not "AED100"
            else -> sym
        }
        return if (negative) "-$prefix$number"
        else if (signed && !isZero(s)) "+$prefix$number"
        else "$prefix$number"
    }

    /** True for `"0"`, `"0.00"`, `""`, null — anything without a digit 1–9. */
    fun isZero(amount: String?): Boolean =
        (amount ?: "0").all { it !in '1'..'9' }

    /** True for strictly negative amounts (nets, balances). */
    fun isNegative(amount: String?): Boolean =
        (amount ?: "0").trim().startsWith("-") && !isZero(amount)

    /** Magnitude without sign, still a string (`"-19.99"` → `"19.99"`). */
    fun abs(amount: String?): String = (amount ?: "0").trim().removePrefix("-")

    /**
     * Decimal string → minor units as Long. Null if the string isn't a valid
     * decimal for this currency (over 13 integer digits, too many decimals).
     */
    fun toMinor(amount: String?, code: String): Long? {
        val s = (amount ?: "").trim().removePrefix("+")
        val negative = s.startsWith("-")
        val unsigned = s.removePrefix("-")
        if (!AMOUNT_PATTERN.matches(unsigned)) return null
        val d = decimals(code)
        val frac0 = unsigned.substringAfter('.', "")
        if (frac0.trimEnd('0').length > d) return null
        val factor = power10(d)
        val intPart = unsigned.substringBefore('.').toLongOrNull() ?: return null
        val frac = frac0.padEnd(d, '0').take(d).toLongOrNull() ?: 0L
        val v = intPart * factor + frac
        return if (negative) -v else v
    }

    /**
     * A percentage string → basis points (33.33 % = 3333). Null if the string
     * isn't a valid percentage with at most two significant decimals.
     */
    fun percentToBasisPoints(text: String?): Int? {
        val s = (text ?: "").trim()
        if (!PERCENT_PATTERN.matches(s)) return null
        val frac = s.substringAfter('.', "")
        if (frac.trimEnd('0').length > 2) return null
        val intPart = s.substringBefore('.').ifEmpty { "0" }.toIntOrNull() ?: return null
        val fracPart = frac.padEnd(2, '0').take(2).toIntOrNull() ?: 0
        return intPart * 100 + fracPart
    }

    /** 14999L, INR → `"149.99"`: minor units back to a decimal string. */
    fun fromMinor(minor: Long, code: String): String {
        val d = decimals(code)
        val sign = if (minor < 0) "-" else ""
        val magnitude = minor.absoluteValue
        if (d == 0) return sign + magnitude
        val factor = power10(d)
        return sign + magnitude / factor + "." + (magnitude % factor).toString().padStart(d, '0')
    }

    private fun power10(d: Int): Long = (1..d).fold(1L) { acc, _ -> acc * 10L }

    // Up to 13 integer digits and 6 fraction digits.
    private val AMOUNT_PATTERN = Regex("^\\d{1,13}(\\.\\d{1,6})?$")

    // Up to 3 integer digits and 6 fraction digits. Fraction trailing zeros
    // are stripped before the 2-decimal check, so `"10.500"` is one decimal.
    private val PERCENT_PATTERN = Regex("^\\d{1,3}(\\.\\d{1,6})?$")
}
