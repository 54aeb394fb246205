/*
 * Checks that Dates converts between ISO dates and UTC millis in both directions, whatever the
 * default zone.
 */
package com.peldafen.expensedivider.data

import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DatesTest {
    @Test
    fun datePickerUtcMillisAndIsoDateConvertBothWaysInAnyZone() {
        val saved = TimeZone.getDefault()
        // A zone behind UTC exposes any use of local time, and the finally restores the JVM
        // default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        try {
            assertEquals(1741132800000L, Dates.utcMillisFromIso("2025-03-05"))
            assertEquals("2025-03-05", Dates.isoFromUtcMillis(1741132800000L))
            assertNull(Dates.utcMillisFromIso("05/03/2025"))
        } finally {
            TimeZone.setDefault(saved)
        }
    }
}
