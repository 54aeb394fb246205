package com.peldafen.expensedivider.data

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Date helpers. Calendar dates travel as ISO `yyyy-MM-dd`; timestamps as ISO-8601 UTC
 * (`2025-03-05T10:15:30Z`). DatePicker millis are UTC midnight of the picked day.
 */
object Dates {
    private val display = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault())

    /** Today's local date as `yyyy-MM-dd`. */
    fun todayIso(): String = LocalDate.now().toString()

    /** `yyyy-MM-dd` as a display date such as "5 Mar 2025"; the input itself when it does not parse. */
    fun formatDate(iso: String): String =
        runCatching { LocalDate.parse(iso).format(display) }.getOrDefault(iso)

    /** How long ago [ts] was ("just now", "5m ago", "2h ago", "3d ago", else its date); "" if null or unparseable. */
    fun relative(ts: String?): String {
        val instant = parseInstant(ts) ?: return ""
        val ago = Duration.between(instant, Instant.now())
        return when {
            ago.toMinutes() < 1 -> "just now"
            ago.toHours() < 1 -> "${ago.toMinutes()}m ago"
            ago.toDays() < 1 -> "${ago.toHours()}h ago"
            ago.toDays() < 7 -> "${ago.toDays()}d ago"
            else -> instant.atZone(java.time.ZoneId.systemDefault()).toLocalDate().format(display)
        }
    }

    /** "expires in 3 days", "expires in 5h", "expired"; "" if [ts] is null or unparseable. */
    fun expiresIn(ts: String?): String {
        val instant = parseInstant(ts) ?: return ""
        val left = Duration.between(Instant.now(), instant)
        return when {
            left.isNegative || left.isZero -> "expired"
            left.toDays() >= 1 -> "expires in ${left.toDays()} day${if (left.toDays() == 1L) "" else "s"}"
            left.toHours() >= 1 -> "expires in ${left.toHours()}h"
            else -> "expires in ${left.toMinutes().coerceAtLeast(1)}m"
        }
    }

    /** `yyyy-MM-dd` to the UTC-midnight millis a DatePicker uses; null if it does not parse. */
    fun utcMillisFromIso(iso: String): Long? =
        runCatching { LocalDate.parse(iso).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }.getOrNull()

    /** DatePicker millis (UTC) to `yyyy-MM-dd`. */
    fun isoFromUtcMillis(millis: Long): String =
        Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC).toLocalDate().toString()

    private fun parseInstant(ts: String?): Instant? =
        ts?.let { runCatching { OffsetDateTime.parse(it).toInstant() }.getOrNull() }
}
