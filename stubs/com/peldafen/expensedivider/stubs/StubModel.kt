/*
 * Stands in for: the Expense Divider REST server's storage and business rules (exact minor-unit money per currency,
 * expense shares, balances, simplified debts). In memory; used only by StubServer.
 */
package com.peldafen.expensedivider.stubs

import java.time.Instant
import java.time.temporal.ChronoUnit

/** A currency of the config table: code, name, symbol and number of decimals. */
data class StubCurrency(val code: String, val name: String, val symbol: String, val decimals: Int)

/** The currency table served by `GET config`, the same codes and decimals as the app's fallback table. */
val STUB_CURRENCIES: List<StubCurrency> = listOf(
    StubCurrency("INR", "Indian Rupee", "₹", 2), StubCurrency("USD", "US Dollar", "$", 2),
    StubCurrency("EUR", "Euro", "€", 2), StubCurrency("GBP", "British Pound", "£", 2),
    StubCurrency("AED", "UAE Dirham", "AED", 2), StubCurrency("AUD", "Australian Dollar", "A$", 2),
    StubCurrency("CAD", "Canadian Dollar", "C$", 2), StubCurrency("SGD", "Singapore Dollar", "S$", 2),
    StubCurrency("SAR", "Saudi Riyal", "SAR", 2), StubCurrency("NPR", "Nepalese Rupee", "रू", 2),
    StubCurrency("BDT", "Bangladeshi Taka", "৳", 2), StubCurrency("LKR", "Sri Lankan Rupee", "Rs", 2),
    StubCurrency("JPY", "Japanese Yen", "¥", 0), StubCurrency("KWD", "Kuwaiti Dinar", "KWD", 3),
)

/** Exact money: decimal strings to and from Long minor units. */
object StubMoney {
    private val AMOUNT = Regex("^\\d{1,13}(\\.\\d{1,6})?$")

    fun currency(code: String?): StubCurrency? = STUB_CURRENCIES.firstOrNull { it.code == code }

    /** Minor units of a positive-or-zero amount, or null if it is malformed or has too many decimals. */
    fun parse(text: String?, code: String): Long? {
        val s = text?.trim() ?: return null
        if (!AMOUNT.matches(s)) return null
        val d = currency(code)?.decimals ?: 2
        val frac = s.substringAfter('.', "").trimEnd('0')
        if (frac.length > d) return null
        val scale = pow10(d)
        return s.substringBefore('.').toLong() * scale + (if (frac.isEmpty()) 0L else frac.padEnd(d, '0').toLong())
    }

    /** A plain decimal string with exactly the currency's decimals, e.g. `"-19.99"`. */
    fun format(minor: Long, code: String): String {
        val d = currency(code)?.decimals ?: 2
        val abs = Math.abs(minor)
        val sign = if (minor < 0) "-" else ""
        if (d == 0) return "$sign$abs"
        return "$sign${abs / pow10(d)}.${(abs % pow10(d)).toString().padStart(d, '0')}"
    }

    /** For summary sentences: symbol, grouped integer part, e.g. `₹1,234.50`. */
    fun display(minor: Long, code: String): String {
        val c = currency(code)
        val plain = format(Math.abs(minor), code)
        val int = plain.substringBefore('.').reversed().chunked(3).joinToString(",").reversed()
        val num = int + (if ('.' in plain) "." + plain.substringAfter('.') else "")
        val sym = c?.symbol ?: code
        return (if (minor < 0) "-" else "") + sym + (if (sym.length > 1 && sym.all { it.isLetter() }) " " else "") + num
    }

    /** Basis points of a percent with at most 2 significant decimals (`"33.33"` → 3333), or null. */
    fun basisPoints(text: String?): Int? {
        val s = text?.trim() ?: return null
        if (!Regex("^\\d{1,3}(\\.\\d{1,6})?$").matches(s)) return null
        val frac = s.substringAfter('.', "").trimEnd('0')
        if (frac.length > 2) return null
        return s.substringBefore('.').toInt() * 100 + (if (frac.isEmpty()) 0 else frac.padEnd(2, '0').toInt())
    }

    private fun pow10(d: Int): Long { var p = 1L; repeat(d) { p *= 10 }; return p }
}

/** Share computation in the app's order (SplitPreview's rules). */
object StubSplits {
    /** Payer first, then `u:<id>` by id, then `e:<email>` by address. */
    fun order(keys: Collection<String>, payerKey: String): List<String> = keys.sortedWith(
        compareBy<String>({ if (it == payerKey) 0 else if (it.startsWith("u:")) 1 else 2 },
            { if (it.startsWith("u:")) it.removePrefix("u:").toLong() else 0L },
            { if (it.startsWith("e:")) it.removePrefix("e:") else "" }),
    )

    /** `floor(total/n)` each; the first `total mod n` keys get one unit more. */
    fun equal(total: Long, keys: List<String>): Map<String, Long> {
        val base = total / keys.size
        val rem = total - base * keys.size
        return keys.mapIndexed { i, k -> k to base + if (i < rem) 1 else 0 }.toMap()
    }

    /** `floor(total×bp/10000)` each; leftover units one each to the largest remainders, ties in input order. */
    fun percentage(total: Long, bps: List<Pair<String, Int>>): Map<String, Long> {
        val out = LinkedHashMap<String, Long>()
        bps.forEach { (k, bp) -> out[k] = bp * total / 10_000 }
        var left = total - out.values.sum()
        bps.withIndex().sortedWith(compareByDescending<IndexedValue<Pair<String, Int>>> { it.value.second * total % 10_000 }
            .thenBy { it.index }).forEach { if (left > 0) { out[it.value.first] = out.getValue(it.value.first) + 1; left-- } }
        return out
    }

    /** Greedy largest debtor against largest creditor; returns (from, to, amount) with amount > 0. */
    fun simplify(nets: Map<String, Long>): List<Triple<String, String, Long>> {
        val debt = nets.filter { it.value < 0 }.mapValues { -it.value }.toMutableMap()
        val cred = nets.filter { it.value > 0 }.toMutableMap()
        val out = ArrayList<Triple<String, String, Long>>()
        while (debt.isNotEmpty() && cred.isNotEmpty()) {
            val d = debt.maxByOrNull { it.value }!!
            val c = cred.maxByOrNull { it.value }!!
            val amt = minOf(d.value, c.value)
            out += Triple(d.key, c.key, amt)
            if (d.value == amt) debt.remove(d.key) else debt[d.key] = d.value - amt
            if (c.value == amt) cred.remove(c.key) else cred[c.key] = c.value - amt
        }
        return out
    }
}

/** ISO-8601 UTC timestamp with seconds, e.g. `2025-03-05T10:15:30Z`. */
fun stubNow(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

class StubUser(val id: Long, val sub: String, var email: String, var name: String, var picture: String?,
               var defaultCurrency: String, val createdAt: String = stubNow()) {
    var username: String? = null
    var deleted = false
}

/** A device session: its current refresh token (rotated on refresh). */
class StubSession(val id: Long, val userId: Long, var refreshToken: String, var refreshExpiresAt: Instant, var revoked: Boolean = false)

class StubAccess(val sessionId: Long, val userId: Long, var expiresAt: Instant)

class StubMember(val userId: Long, var role: String, val joinedAt: String = stubNow())

class StubGroup(val id: Long, var name: String, var description: String?, var icon: String?, var currency: String,
                val createdBy: Long) {
    val createdAt = stubNow()
    var updatedAt = createdAt
    var lastActivityAt = createdAt
    var image: ByteArray? = null
    var imageVersion = 0
    val members = LinkedHashMap<Long, StubMember>()
}

/** One participant's share: key `u:<id>` or `e:<email>`, minor units, basis points for percentage splits. */
class StubSplit(var key: String, var minor: Long, val bp: Int?)

class StubExpense(val id: Long, val groupId: Long, val createdBy: Long) {
    var title = ""; var amount = 0L; var date = ""; var paidBy = 0L; var splitType = "equal"
    var splits: List<StubSplit> = emptyList()
    var notes: String? = null
    var receipt: ByteArray? = null
    val createdAt = stubNow()
    var updatedAt = createdAt
}

class StubSettlement(val id: Long, val groupId: Long, val paidBy: Long, val paidTo: Long, var amount: Long,
                     var date: String, var note: String?, val createdBy: Long, var status: String) {
    var confirmedAt: String? = null
    val createdAt = stubNow()
    var updatedAt = createdAt
}

class StubInvitation(val id: Long, val groupId: Long, val email: String, val invitedBy: Long) {
    var token = ""
    var status = "pending"
    var createdAt = stubNow()
    var expiresAt: Instant = Instant.now()
    val isOpen get() = (status == "pending" || status == "declined") && expiresAt.isAfter(Instant.now())
}

class StubPaymentMethod(val id: Long, val userId: Long) {
    var type = "other"; var displayName = ""; var identifier: String? = null; var accountHolder: String? = null
    var bankName: String? = null; var bankCode: String? = null; var instructions: String? = null
    val createdAt = stubNow()
    var updatedAt = createdAt
}

/** An activity entry; [summary] writes the sentence for a given viewer ("You …" for the actor). */
class StubActivity(val id: Long, val groupId: Long, val groupName: String, val actorId: Long, val type: String,
                   val referenceId: Long?, val summary: (viewer: Long) -> String) {
    val createdAt = stubNow()
}
