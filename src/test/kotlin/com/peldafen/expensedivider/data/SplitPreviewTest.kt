/*
 * Checks the share arithmetic of SplitPreview in whole minor units: equal splits, percentage
 * splits whose weights sum to 10000, and the order of participant keys. Each case pins an exact
 * map, so a change to rounding or tie order fails the test.
 */
package com.peldafen.expensedivider.data

import org.junit.Assert.assertEquals
import org.junit.Test

class SplitPreviewTest {
    @Test
    fun equalSplitGivesTheRemainderToTheFirstKeys() {
        // 100 over three keys gives 33 each with 1 left over. That unit goes to the first key in
        // list order, "u:2", not to the first by key text.
        assertEquals(mapOf("u:2" to 34L, "u:1" to 33L, "u:3" to 33L), SplitPreview.equal(100, listOf("u:2", "u:1", "u:3")))
        // 5 over three gives 1 each with 2 left over, so the first two keys in order get 2.
        assertEquals(mapOf("a" to 2L, "b" to 2L, "c" to 1L), SplitPreview.equal(5, listOf("a", "b", "c")))
    }

    @Test
    fun percentageSplitUsesLargestRemaindersWithTiesInOrder() {
        // The three floors are 33 each and sum to 99. The spare unit goes to "c", whose remainder
        // of .34 beats the .33 of the others.
        val thirds = SplitPreview.percentage(100, listOf("a" to 3333, "b" to 3333, "c" to 3334))
        assertEquals(mapOf("a" to 33L, "b" to 33L, "c" to 34L), thirds)
        // 1001 minor at 50/50: both remainders equal, the first in order gets the extra unit
        assertEquals(mapOf("a" to 501L, "b" to 500L), SplitPreview.percentage(1001, listOf("a" to 5000, "b" to 5000)))
        // 999 × 1000/10000 = 99.9, 999 × 2500/10000 = 249.75 and 999 × 6500/10000 = 649.35. The
        // floors sum to 997, so the two spare units go to "a" and "b", which have the largest
        // remainders.
        val shares = SplitPreview.percentage(999, listOf("a" to 1000, "b" to 2500, "c" to 6500))
        assertEquals(999L, shares.values.sum())
        assertEquals(mapOf("a" to 100L, "b" to 250L, "c" to 649L), shares)
    }

    @Test
    fun orderKeysPutsThePayerFirstThenUsersByIdThenEmails() {
        val keys = listOf("e:zed@x.io", "u:10", "e:amy@x.io", "u:9", "u:2")
        // "u:2" sorts before "u:10", so user ids compare as numbers, not as text. Emails come
        // last, alphabetically.
        assertEquals(listOf("u:9", "u:2", "u:10", "e:amy@x.io", "e:zed@x.io"), SplitPreview.orderKeys(keys, "u:9"))
        // An email payer also moves to the front, and the rest keep the same users-then-emails
        // order.
        assertEquals(listOf("e:zed@x.io", "u:2", "u:9", "u:10", "e:amy@x.io"), SplitPreview.orderKeys(keys, "e:zed@x.io"))
    }
}
