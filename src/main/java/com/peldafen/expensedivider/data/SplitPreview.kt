package com.peldafen.expensedivider.data

/**
 * Deterministic minor-unit split previews.
 *
 * Equal splits hand the leftover units out one each to the first keys, in
 * the order given.
 *
 * Percentage splits take basis points ([Money.percentToBasisPoints],
 * 33.33 % = 3333): each part gets `amount × bp / 10000` truncated, then the
 * leftover units go out one at a time to the biggest fractional remainders
 * (largest-remainder method). All exact Long math.
 */
object SplitPreview {

    /**
     * Equal share for [totalMinor] split across [keys]; the remainder goes
     * one unit each to the first keys in the given order. Empty keys → empty map.
     */
    fun equal(totalMinor: Long, keys: List<String>): Map<String, Long> {
        if (keys.isEmpty()) return emptyMap()
        val base = totalMinor / keys.size
        val remainder = (totalMinor - base * keys.size).toInt()
        return keys.mapIndexed { i, key -> key to base + (if (i < remainder) 1L else 0L) }.toMap()
    }

    /**
     * Percent split: [basisPoints] × 0.01 % per part. Leftover units go to the
     * largest remainders, ties broken by the order the parts are given.
     */
    fun percentage(totalMinor: Long, basisPoints: List<Pair<String, Int>>): Map<String, Long> {
        if (basisPoints.isEmpty()) return emptyMap()
        val result = linkedMapOf<String, Long>()
        var allocated = 0L
        val rows = basisPoints.mapIndexed { order, (key, bp) ->
            val scaled = bp * totalMinor
            val base = scaled / 10_000L
            result[key] = base
            allocated += base
            Triple(key, scaled % 10_000L, order) // fractional remainder, tie-break order
        }
        val sorted = rows.sortedWith(compareByDescending<Triple<String, Long, Int>> { it.second }.thenBy { it.third })
        var leftover = totalMinor - allocated
        var i = 0
        while (leftover > 0L && i < sorted.size) {
            val key = sorted[i].first
            result[key] = (result[key] ?: 0L) + 1L
            leftover--
            i++
        }
        return result
    }

    /**
     * Display order for the breakdown: payer first, then signed-up users by
     * id, then email-only participants by address.
     */
    fun orderKeys(keys: Collection<String>, payerKey: String): List<String> =
        keys.sortedWith(
            compareBy(
                {
                    when {
                        it == payerKey -> 0
                        it.startsWith("u:") -> 1
                        else -> 2
                    }
                },
                { if (it.startsWith("u:")) it.removePrefix("u:").toLongOrNull() ?: 0L else 0L },
                { if (it.startsWith("e:")) it.removePrefix("e:") else "" },
            ),
        )
}
