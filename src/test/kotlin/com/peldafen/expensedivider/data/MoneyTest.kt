/*
 * Pins Money's validation, formatting, minor-unit and percent conversions, which follow each
 * currency's decimal count: none for JPY, two for INR and USD, three for KWD.
 */
package com.peldafen.expensedivider.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MoneyTest {
    @Test
    fun amountValidityFollowsTheCurrencyDecimals() {
        assertTrue(Money.isValidAmount("150.25", "INR"))
        assertTrue(Money.isValidAmount("150.250", "INR")) // trailing zeros are not significant
        // A third non-zero decimal is rejected for INR, while a zero third decimal on the line
        // above passes.
        assertFalse(Money.isValidAmount("150.255", "INR"))
        assertFalse(Money.isValidAmount("1.5", "JPY"))
        assertTrue(Money.isValidAmount("1.125", "KWD"))
        // Zero, negative and over-long amounts all fail; only positive values of acceptable length
        // pass.
        assertFalse(Money.isValidAmount("0.00", "INR"))
        assertFalse(Money.isValidAmount("-5", "INR"))
        assertFalse(Money.isValidAmount("12345678901234", "INR"))
    }

    @Test
    fun formatsWithSymbolSignAndGrouping() {
        assertEquals("₹1,234,567.50", Money.format("1234567.5", "INR"))
        assertEquals("-₹19.99", Money.format("-19.99", "INR"))
        assertEquals("+$5.00", Money.format("5", "USD", signed = true))
        // signed adds a plus only to positive values, so zero stays unsigned.
        assertEquals("₹0.00", Money.format("0", "INR", signed = true))
        assertEquals("AED 100.00", Money.format("100", "AED"))
        assertEquals("¥1,000", Money.format("1000", "JPY"))
        // 1.999 gives 1.99, not 2.00, because extra decimals are cut off.
        assertEquals("1.99", Money.format("1.999", "USD", withSymbol = false)) // truncated, not rounded
    }

    @Test
    fun convertsToAndFromMinorUnits() {
        assertEquals(15025L, Money.toMinor("150.25", "INR"))
        assertEquals(-1999L, Money.toMinor("-19.99", "INR"))
        assertEquals(1125L, Money.toMinor("1.125", "KWD"))
        // The result is null, not a rounded value, when the input has more decimals than the
        // currency allows or is not a number.
        assertNull(Money.toMinor("1.001", "INR"))
        assertNull(Money.toMinor("abc", "INR"))
        assertEquals("149.99", Money.fromMinor(14999L, "INR"))
        assertEquals("-0.05", Money.fromMinor(-5L, "INR"))
        assertEquals("1.005", Money.fromMinor(1005L, "KWD"))
        assertEquals("700", Money.fromMinor(700L, "JPY"))
    }

    @Test
    fun percentBecomesBasisPoints() {
        // Basis points are the percent times 100, so at most two significant decimals are allowed:
        // 33.33 becomes 3333, while 33.333 gives null.
        assertEquals(3333, Money.percentToBasisPoints("33.33"))
        assertEquals(1050, Money.percentToBasisPoints("10.500"))
        assertEquals(10000, Money.percentToBasisPoints("100"))
        assertNull(Money.percentToBasisPoints("33.333"))
        assertNull(Money.percentToBasisPoints("-5"))
    }
}
