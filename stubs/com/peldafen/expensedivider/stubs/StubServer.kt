/*
 * Stands in for: the Expense Divider REST server (`<BASE_URL>/api/v1/…`), which cannot be had here. In memory, on the
 * JDK's HTTP server; every reply is computed from what earlier requests stored. Google sign-in is checked against
 * the unsigned ID tokens that GoogleIdTokens mints (audience = [StubServer.webClientId]).
 * Run alone: `mvn -B -o test-compile exec:java -Dexec.mainClass=com.peldafen.expensedivider.stubs.StubServerKt
 * -Dexec.classpathScope=test -Dstub.port=8080`.
 */
package com.peldafen.expensedivider.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.util.Base64
import java.util.concurrent.Executors

/** An error reply: HTTP [status] with `{ok:false, error:{code,message,fields,details}}`. */
class StubError(val status: Int, val code: String, message: String, val fields: Map<String, String>? = null,
                val details: JsonElement? = null) : RuntimeException(message)

/** The in-memory server. [start] binds it; [baseUrl] is `http://<host>:<port>/expense-divider`. */
class StubServer(private val port: Int = 0, private val host: String = "127.0.0.1") {
    /** The Google web client id the config reply carries and ID tokens must name as their audience. */
    val webClientId: String = "stub-web-client.apps.googleusercontent.com"

    /** Lifetime of new access tokens, in seconds. */
    @Volatile var accessTtlSeconds: Long = 3600

    /** Number of `auth/refresh` calls answered so far. */
    @Volatile var refreshCount: Int = 0
        private set

    private var http: HttpServer? = null
    private val rnd = SecureRandom()
    private var seq = 0L
    private val users = LinkedHashMap<Long, StubUser>()
    private val sessions = LinkedHashMap<Long, StubSession>()
    private val access = HashMap<String, StubAccess>()
    private val groups = LinkedHashMap<Long, StubGroup>()
    private val expenses = LinkedHashMap<Long, StubExpense>()
    private val settlements = LinkedHashMap<Long, StubSettlement>()
    private val invitations = LinkedHashMap<Long, StubInvitation>()
    private val methods = LinkedHashMap<Long, StubPaymentMethod>()
    private val activity = ArrayList<StubActivity>()

    val baseUrl: String get() = "http://$host:${http?.address?.port ?: port}/expense-divider"

    /** Binds and starts serving; returns this. */
    fun start(): StubServer {
        val s = HttpServer.create(InetSocketAddress(host, port), 0)
        s.createContext("/expense-divider/api/v1/") { ex -> serve(ex) }
        s.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.start()
        http = s
        return this
    }

    /** Stops serving. */
    fun stop() { http?.stop(0); http = null }

    /** Makes every access token issued so far expired, so the next call with one gets 401. */
    @Synchronized fun expireAccessTokens() { access.values.forEach { it.expiresAt = Instant.EPOCH } }

    // ── plumbing ──────────────────────────────────────────────────────────────────────────────────

    private class Req(val method: String, val parts: List<String>, val query: Map<String, String>, val raw: ByteArray,
                      val bearer: String?) {
        val body: JsonObject by lazy {
            if (raw.isEmpty()) JsonObject(emptyMap()) else runCatching { Json.parseToJsonElement(String(raw)).jsonObject }
                .getOrElse { throw StubError(400, "bad_request", "The request body is not valid JSON.") }
        }
        fun has(k: String) = body.containsKey(k) && body[k] !is JsonNull
        fun str(k: String): String? = (body[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
        fun long(k: String): Long? = (body[k] as? JsonPrimitive)?.longOrNull
        fun id(i: Int): Long = parts[i].toLongOrNull() ?: throw StubError(404, "not_found", "Not found.")
    }

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.removePrefix("/expense-divider/api/v1/").trimEnd('/')
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
                .associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=')) }
            val auth = ex.requestHeaders.getFirst("Authorization")
            val req = Req(ex.requestMethod, path.split('/').map(::dec), query, ex.requestBody.readBytes(),
                auth?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim())
            val result: Any = try {
                synchronized(this) { route(req) }
            } catch (e: StubError) {
                e
            } catch (e: Exception) {
                StubError(500, "server_error", "Server error: ${e.message}")
            }
            when (result) {
                is ByteArray -> send(ex, 200, "image/jpeg", result)
                is StubError -> send(ex, result.status, "application/json", json(mapOf("ok" to false, "error" to mapOf(
                    "code" to result.code, "message" to result.message, "fields" to result.fields, "details" to result.details)))
                    .toString().toByteArray())
                else -> send(ex, 200, "application/json", json(mapOf("ok" to true, "data" to result)).toString().toByteArray())
            }
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", if (type == "application/json") "$type; charset=utf-8" else type)
        ex.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    /** Kotlin values (maps, lists, strings, numbers, booleans, null, JsonElement) as JSON. */
    private fun json(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to json(it.value) })
        is Iterable<*> -> JsonArray(v.map { json(it) })
        else -> JsonPrimitive(v.toString())
    }

    private fun obj(vararg p: Pair<String, Any?>): Map<String, Any?> = linkedMapOf(*p)
    private fun notFound(): Nothing = throw StubError(404, "not_found", "Not found.")
    private fun invalid(fields: Map<String, String>, msg: String = fields.values.first()): Nothing =
        throw StubError(422, "validation_failed", msg, fields)
    private fun token(bytes: Int) = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(rnd::nextBytes))

    /** The signed-in user, or 401 `unauthorized`. */
    private fun me(r: Req): StubUser = optionalMe(r) ?: throw StubError(401, "unauthorized", "Please sign in again.")

    private fun optionalMe(r: Req): StubUser? {
        val a = access[r.bearer ?: return null] ?: return null
        if (!a.expiresAt.isAfter(Instant.now()) || sessions[a.sessionId]?.revoked != false) return null
        return users[a.userId]?.takeIf { !it.deleted }
    }

    private fun route(r: Req): Any {
        val p = r.parts
        val m = r.method
        fun at(method: String, vararg shape: String) = m == method && p.size == shape.size &&
            shape.indices.all { shape[it] == "*" || shape[it] == p[it] }
        return when {
            at("GET", "health") -> obj("healthy" to true, "db" to true, "storage" to true, "google" to true, "version" to 1)
            at("GET", "config") -> obj("apiVersion" to 1, "googleWebClientId" to webClientId, "inviteDays" to INVITE_DAYS,
                "splitTypes" to listOf("equal", "exact", "percentage"), "currencies" to STUB_CURRENCIES.map {
                    obj("code" to it.code, "name" to it.name, "symbol" to it.symbol, "decimals" to it.decimals) })
            at("POST", "auth", "google") -> googleSignIn(r)
            at("POST", "auth", "refresh") -> refresh(r)
            at("POST", "auth", "logout") -> me(r).let { u ->
                access[r.bearer]?.let { sessions[it.sessionId]?.revoked = true }; obj("signedOut" to true) }
            at("GET", "users", "me") -> obj("user" to userDto(me(r)))
            at("PATCH", "users", "me") -> updateMe(me(r), r)
            at("DELETE", "users", "me") -> deleteMe(me(r))
            at("GET", "users", "search") -> search(me(r), r)
            at("GET", "dashboard") -> dashboard(me(r))
            at("GET", "activity") -> activityFeed(me(r), r)
            at("GET", "groups") -> me(r).let { u -> obj("groups" to myGroups(u).map { groupDto(it, u, false) }) }
            at("POST", "groups") -> createGroup(me(r), r)
            at("GET", "groups", "*") -> me(r).let { u -> obj("group" to groupDto(member(r.id(1), u), u, true)) }
            at("PATCH", "groups", "*") -> updateGroup(me(r), r)
            at("DELETE", "groups", "*") -> deleteGroup(me(r), r.id(1))
            at("PUT", "groups", "*", "image") -> groupImage(me(r), r, r.raw)
            at("GET", "groups", "*", "image") -> member(r.id(1), me(r)).image ?: notFound()
            at("DELETE", "groups", "*", "image") -> groupImage(me(r), r, null)
            at("GET", "groups", "*", "members") -> me(r).let { u -> obj("members" to memberDtos(member(r.id(1), u))) }
            at("POST", "groups", "*", "members") -> addMember(me(r), r)
            at("DELETE", "groups", "*", "members", "*") -> removeMember(me(r), r.id(1), r.id(4))
            at("GET", "groups", "*", "invitations") -> groupInvitations(me(r), r.id(1))
            at("POST", "groups", "*", "invitations") -> invite(me(r), r)
            at("DELETE", "groups", "*", "invitations", "*") -> revoke(me(r), r.id(1), r.id(4))
            at("GET", "invitations", "pending") -> me(r).let { u -> obj("invitations" to received(u).map { receivedDto(it) }) }
            at("POST", "invitations", "pending", "*", "accept") -> me(r).let { u ->
                accept(u, received(u).firstOrNull { it.id == r.id(2) } ?: notFound()) }
            at("POST", "invitations", "pending", "*", "decline") -> me(r).let { u ->
                (received(u).firstOrNull { it.id == r.id(2) } ?: notFound()).status = "declined"; obj("declined" to true) }
            at("GET", "invitations", "*") -> preview(optionalMe(r), byToken(p[1]))
            at("POST", "invitations", "*", "accept") -> accept(me(r), byToken(p[1]))
            at("GET", "groups", "*", "expenses") -> listExpenses(me(r), r)
            at("POST", "groups", "*", "expenses") -> me(r).let { u -> saveExpense(u, member(r.id(1), u), null, r) }
            at("GET", "expenses", "*") -> me(r).let { u -> obj("expense" to expenseDto(visibleExpense(r.id(1), u), u)) }
            at("PATCH", "expenses", "*") -> me(r).let { u ->
                val e = editableExpense(r.id(1), u); saveExpense(u, groups.getValue(e.groupId), e, r) }
            at("DELETE", "expenses", "*") -> deleteExpense(me(r), r.id(1))
            at("PUT", "expenses", "*", "receipt") -> receipt(me(r), r.id(1), r.raw)
            at("GET", "expenses", "*", "receipt") -> visibleExpense(r.id(1), me(r)).receipt ?: notFound()
            at("DELETE", "expenses", "*", "receipt") -> receipt(me(r), r.id(1), null)
            at("GET", "groups", "*", "balances") -> me(r).let { u -> balances(member(r.id(1), u), u) }
            at("GET", "groups", "*", "settlements") -> listSettlements(me(r), r)
            at("POST", "groups", "*", "settlements") -> recordSettlement(me(r), r)
            at("PATCH", "settlements", "*") -> updateSettlement(me(r), r)
            at("GET", "payment-methods") -> me(r).let { u ->
                obj("paymentMethods" to methods.values.filter { it.userId == u.id }.map { methodDto(it, u.defaultCurrency, null) }) }
            at("POST", "payment-methods") -> savePaymentMethod(me(r), null, r)
            at("PATCH", "payment-methods", "*") -> me(r).let { u -> savePaymentMethod(u, ownMethod(u, r.id(1)), r) }
            at("DELETE", "payment-methods", "*") -> me(r).let { u -> methods.remove(ownMethod(u, r.id(1)).id); obj("deleted" to true) }
            else -> notFound()
        }
    }

    // ── auth and users ────────────────────────────────────────────────────────────────────────────

    private fun googleSignIn(r: Req): Any {
        val claims = GoogleIdTokens.verify(r.str("idToken") ?: "", webClientId)
            ?: throw StubError(400, "invalid_google_token", "Google sign-in could not be verified.")
        val sub = claims["sub"]!!.jsonPrimitive.content
        val existing = users.values.firstOrNull { it.sub == sub && !it.deleted }
        val user = existing ?: StubUser(++seq, sub, claims["email"]!!.jsonPrimitive.content.lowercase(),
            claims["name"]?.jsonPrimitive?.contentOrNull ?: "", claims["picture"]?.jsonPrimitive?.contentOrNull,
            r.str("currency")?.takeIf { StubMoney.currency(it) != null } ?: "INR").also { users[it.id] = it }
        val session = StubSession(++seq, user.id, token(32), Instant.now().plusSeconds(REFRESH_TTL))
        sessions[session.id] = session
        return authResponse(session, user, existing == null)
    }

    private fun refresh(r: Req): Any {
        val s = sessions.values.firstOrNull { it.refreshToken == r.str("refreshToken") && !it.revoked }
            ?: throw StubError(401, "invalid_refresh_token", "Your session has ended. Please sign in again.")
        if (!s.refreshExpiresAt.isAfter(Instant.now())) throw StubError(401, "session_expired", "Your session has expired.")
        val u = users[s.userId]?.takeIf { !it.deleted } ?: throw StubError(401, "invalid_refresh_token", "Account gone.")
        s.refreshToken = token(32)
        s.refreshExpiresAt = Instant.now().plusSeconds(REFRESH_TTL)
        refreshCount++
        return authResponse(s, u, false)
    }

    private fun authResponse(s: StubSession, u: StubUser, isNew: Boolean): Any {
        val at = token(32)
        val exp = Instant.now().plusSeconds(accessTtlSeconds)
        access[at] = StubAccess(s.id, u.id, exp)
        return obj("tokenType" to "Bearer", "accessToken" to at, "accessTokenExpiresAt" to exp.toString(),
            "expiresIn" to accessTtlSeconds, "refreshToken" to s.refreshToken,
            "refreshTokenExpiresAt" to s.refreshExpiresAt.toString(), "user" to userDto(u), "isNewUser" to isNew)
    }

    private fun userDto(u: StubUser) = obj("id" to u.id, "username" to u.username, "name" to u.name, "email" to u.email,
        "picture" to u.picture, "defaultCurrency" to u.defaultCurrency, "needsUsername" to (u.username == null),
        "createdAt" to u.createdAt)

    private fun updateMe(u: StubUser, r: Req): Any {
        val name = r.str("username")?.trim()?.lowercase()
        val cur = r.str("defaultCurrency")
        if (name != null) {
            if (!Regex("^[a-z][a-z0-9_.]{2,29}$").matches(name)) invalid(mapOf("username" to
                "Use 3–30 letters, digits, '_' or '.', starting with a letter."))
            if (users.values.any { it.id != u.id && !it.deleted && it.username == name })
                invalid(mapOf("username" to "That username is taken."))
        }
        if (cur != null && StubMoney.currency(cur) == null) invalid(mapOf("defaultCurrency" to "Unknown currency."))
        name?.let { u.username = it }
        cur?.let { u.defaultCurrency = it }
        return obj("user" to userDto(u))
    }

    private fun deleteMe(u: StubUser): Any {
        val open = myGroups(u).mapNotNull { g -> nets(g)["u:${u.id}"]?.takeIf { it != 0L }?.let { g to it } }
        if (open.isNotEmpty()) throw StubError(409, "unsettled_balances",
            "Settle up in ${open.joinToString { it.first.name }} before deleting your account.", null,
            json(mapOf("groups" to open.map { (g, n) ->
                obj("name" to g.name, "net" to StubMoney.format(n, g.currency), "currency" to g.currency) })))
        myGroups(u).forEach { g ->
            g.members.remove(u.id)
            if (g.members.isEmpty()) dropGroup(g)
            else if (g.members.values.none { it.role == "admin" }) g.members.values.first().role = "admin"
        }
        methods.values.removeIf { it.userId == u.id }
        sessions.values.filter { it.userId == u.id }.forEach { it.revoked = true }
        u.deleted = true; u.name = "Deleted user"; u.email = ""; u.username = null; u.picture = null
        return obj("deleted" to true)
    }

    private fun search(u: StubUser, r: Req): Any {
        val q = r.query["q"]?.trim()?.lowercase() ?: ""
        val g = r.query["groupId"]?.toLongOrNull()?.let { groups[it] }
        val found = if (q.length < 2) emptyList() else users.values.filter { !it.deleted &&
            (it.username?.contains(q) == true || it.name.lowercase().contains(q) || it.email == q) }
        return obj("users" to found.take(20).map { obj("id" to it.id, "username" to it.username, "name" to it.name,
            "picture" to it.picture, "isMe" to (it.id == u.id), "isMember" to (g?.members?.containsKey(it.id) == true)) })
    }

    // ── groups and members ────────────────────────────────────────────────────────────────────────

    private fun myGroups(u: StubUser) = groups.values.filter { u.id in it.members }.sortedByDescending { it.lastActivityAt }

    /** The group if the user is a current member, else 404 `not_found`. */
    private fun member(id: Long, u: StubUser): StubGroup = groups[id]?.takeIf { u.id in it.members } ?: notFound()

    private fun admin(id: Long, u: StubUser): StubGroup = member(id, u).also {
        if (it.members[u.id]?.role != "admin") throw StubError(403, "forbidden", "Only a group admin can do that.")
    }

    private fun participant(key: String): Map<String, Any?> = if (key.startsWith("e:"))
        obj("type" to "invitee", "email" to key.removePrefix("e:"))
    else users[key.removePrefix("u:").toLong()].let { u -> obj("type" to "user", "id" to key.removePrefix("u:").toLong(),
        "username" to u?.username, "name" to u?.name, "picture" to u?.picture) }

    private fun memberDtos(g: StubGroup): List<Any> {
        val nets = nets(g)
        return g.members.values.map { m -> users.getValue(m.userId).let { u -> obj("type" to "user", "id" to u.id,
            "username" to u.username, "name" to u.name, "picture" to u.picture, "role" to m.role, "joinedAt" to m.joinedAt,
            "net" to StubMoney.format(nets["u:${u.id}"] ?: 0, g.currency)) } }
    }

    private fun groupDto(g: StubGroup, u: StubUser, full: Boolean): Map<String, Any?> {
        val ex = expenses.values.filter { it.groupId == g.id }
        return obj("id" to g.id, "name" to g.name, "description" to g.description, "icon" to g.icon,
            "hasImage" to (g.image != null), "imageVersion" to g.imageVersion.toString(), "currency" to g.currency,
            "myRole" to g.members[u.id]?.role, "memberCount" to g.members.size,
            "myNet" to StubMoney.format(nets(g)["u:${u.id}"] ?: 0, g.currency), "createdBy" to g.createdBy,
            "createdAt" to g.createdAt, "updatedAt" to g.updatedAt, "lastActivityAt" to g.lastActivityAt,
            "members" to if (full) memberDtos(g) else null, "totalExpenses" to StubMoney.format(ex.sumOf { it.amount }, g.currency),
            "expenseCount" to ex.size, "pendingInvitations" to invitations.values.count { it.groupId == g.id && it.status == "pending" && it.isOpen })
    }

    private fun groupFields(r: Req, creating: Boolean): Map<String, String> {
        val f = LinkedHashMap<String, String>()
        val name = r.str("name")
        if ((creating || r.has("name")) && (name.isNullOrBlank() || name.trim().length > 60)) f["name"] = "Enter a name (up to 60 characters)."
        if ((r.str("description")?.length ?: 0) > 300) f["description"] = "Keep the description under 300 characters."
        if (r.has("currency") && StubMoney.currency(r.str("currency")) == null) f["currency"] = "Unknown currency."
        return f
    }

    private fun createGroup(u: StubUser, r: Req): Any {
        groupFields(r, true).takeIf { it.isNotEmpty() }?.let { invalid(it) }
        val ids = (r.body["memberIds"] as? JsonArray)?.map { it.jsonPrimitive.longOrNull ?: 0 } ?: emptyList()
        ids.forEach { if (users[it]?.deleted != false) invalid(mapOf("memberIds" to "Unknown user $it.")) }
        val g = StubGroup(++seq, r.str("name")!!.trim(), r.str("description")?.takeIf { it.isNotEmpty() }, r.str("icon"),
            r.str("currency") ?: u.defaultCurrency, u.id)
        groups[g.id] = g
        g.members[u.id] = StubMember(u.id, "admin")
        ids.filter { it != u.id }.forEach { g.members[it] = StubMember(it, "member") }
        log(g, u.id, "group_created", g.id) { "${who(u.id, it)} created the group \"${g.name}\"" }
        return obj("group" to groupDto(g, u, true))
    }

    private fun updateGroup(u: StubUser, r: Req): Any {
        val g = admin(r.id(1), u)
        groupFields(r, false).takeIf { it.isNotEmpty() }?.let { invalid(it) }
        val cur = r.str("currency")
        if (cur != null && cur != g.currency && expenses.values.any { it.groupId == g.id })
            invalid(mapOf("currency" to "The currency can't change once the group has expenses."))
        r.str("name")?.let { g.name = it.trim() }
        if (r.has("description")) g.description = r.str("description")?.takeIf { it.isNotEmpty() }
        if (r.has("icon")) g.icon = r.str("icon")
        cur?.let { g.currency = it }
        g.updatedAt = stubNow()
        log(g, u.id, "group_updated", g.id) { "${who(u.id, it)} updated the group \"${g.name}\"" }
        return obj("group" to groupDto(g, u, true))
    }

    private fun deleteGroup(u: StubUser, id: Long): Any {
        val g = member(id, u)
        if (g.description != DIRECT && g.members[u.id]?.role != "admin") throw StubError(403, "forbidden", "Only a group admin can delete the group.")
        dropGroup(g)
        return obj("deleted" to true)
    }

    private fun dropGroup(g: StubGroup) {
        groups.remove(g.id)
        expenses.values.removeIf { it.groupId == g.id }
        settlements.values.removeIf { it.groupId == g.id }
        invitations.values.removeIf { it.groupId == g.id }
        activity.removeIf { it.groupId == g.id }
    }

    private fun groupImage(u: StubUser, r: Req, jpeg: ByteArray?): Any {
        val g = admin(r.id(1), u)
        if (jpeg != null && (jpeg.size < 3 || jpeg[0] != 0xFF.toByte() || jpeg[1] != 0xD8.toByte()))
            throw StubError(415, "unsupported_media_type", "Send a JPEG image.")
        g.image = jpeg
        g.imageVersion++
        g.updatedAt = stubNow()
        return obj("group" to groupDto(g, u, true))
    }

    private fun addMember(u: StubUser, r: Req): Any {
        val g = member(r.id(1), u)
        val other = r.long("userId")?.let { users[it] }?.takeIf { !it.deleted } ?: throw StubError(404, "not_found", "No such user.")
        if (other.id in g.members) throw StubError(409, "already_member", "${other.name} is already in this group.")
        g.members[other.id] = StubMember(other.id, "member")
        log(g, u.id, "member_added", other.id) { "${who(u.id, it)} added ${who(other.id, it, false)} to \"${g.name}\"" }
        return obj("members" to memberDtos(g))
    }

    private fun removeMember(u: StubUser, id: Long, userId: Long): Any {
        val g = member(id, u)
        if (userId != u.id && g.members[u.id]?.role != "admin") throw StubError(403, "forbidden", "Only a group admin can remove members.")
        if (userId !in g.members) notFound()
        if ((nets(g)["u:$userId"] ?: 0L) != 0L) throw StubError(409, "unsettled_balance",
            "${if (userId == u.id) "You" else users[userId]?.name} can only leave once the balance is settled.")
        g.members.remove(userId)
        if (g.members.isEmpty()) { dropGroup(g); return obj("removed" to true, "groupDeleted" to true) }
        if (g.members.values.none { it.role == "admin" }) g.members.values.first().role = "admin"
        if (userId == u.id) log(g, u.id, "member_left", userId) { "${who(u.id, it)} left \"${g.name}\"" }
        else log(g, u.id, "member_removed", userId) { "${who(u.id, it)} removed ${who(userId, it, false)} from \"${g.name}\"" }
        return obj("removed" to true, "groupDeleted" to false)
    }

    // ── invitations ───────────────────────────────────────────────────────────────────────────────

    private fun invitationDto(i: StubInvitation) = obj("id" to i.id, "email" to i.email, "status" to i.status,
        "invitedBy" to participant("u:${i.invitedBy}"), "createdAt" to i.createdAt, "expiresAt" to i.expiresAt.toString(),
        "expenseCount" to expenses.values.count { e -> e.groupId == i.groupId && e.splits.any { it.key == "e:${i.email}" } })

    private fun groupInvitations(u: StubUser, id: Long): Any {
        val g = member(id, u)
        return obj("invitations" to invitations.values.filter { it.groupId == g.id && it.isOpen }.sortedByDescending { it.id }
            .map { invitationDto(it) })
    }

    private fun invite(u: StubUser, r: Req): Any {
        val g = member(r.id(1), u)
        val email = r.str("email")?.trim()?.lowercase() ?: ""
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) invalid(mapOf("email" to "Enter a valid email address."))
        if (g.members.keys.any { users[it]?.email == email }) invalid(mapOf("email" to "That person is already in this group."))
        val old = invitations.values.firstOrNull { it.groupId == g.id && it.email == email && it.isOpen }
        val inv = old ?: StubInvitation(++seq, g.id, email, u.id).also { invitations[it.id] = it }
        inv.token = token(32)
        inv.status = "pending"
        inv.expiresAt = Instant.now().plusSeconds(INVITE_DAYS * 86_400L)
        val url = "$baseUrl/invite/${inv.token}"
        return obj("invitation" to invitationDto(inv), "url" to url, "resent" to (old != null),
            "shareText" to "${u.name} invited you to \"${g.name}\" on Expense Divider: $url")
    }

    private fun revoke(u: StubUser, id: Long, invId: Long): Any {
        val g = member(id, u)
        val inv = invitations[invId]?.takeIf { it.groupId == g.id } ?: notFound()
        inv.status = "revoked"
        return obj("revoked" to true)
    }

    private fun received(u: StubUser) = invitations.values.filter { it.email == u.email && it.status == "pending" && it.isOpen }

    private fun previewGroup(g: StubGroup?) = obj("id" to g?.id, "name" to g?.name, "icon" to g?.icon, "memberCount" to (g?.members?.size ?: 0))

    private fun receivedDto(i: StubInvitation) = obj("id" to i.id, "group" to previewGroup(groups[i.groupId]),
        "invitedBy" to participant("u:${i.invitedBy}"), "createdAt" to i.createdAt, "expiresAt" to i.expiresAt.toString())

    private fun byToken(t: String) = invitations.values.firstOrNull { it.token.isNotEmpty() && it.token == t } ?: notFound()

    private fun preview(u: StubUser?, i: StubInvitation): Any {
        val status = if ((i.status == "pending" || i.status == "declined") && !i.isOpen) "expired" else i.status
        val local = i.email.substringBefore('@')
        return obj("invitation" to obj("status" to status, "group" to previewGroup(groups[i.groupId]),
            "invitedBy" to participant("u:${i.invitedBy}"), "emailHint" to local.take(1) + "***@" + i.email.substringAfter('@'),
            "expiresAt" to i.expiresAt.toString(), "viewer" to u?.let { obj("emailMatches" to (it.email == i.email),
                "isMember" to (groups[i.groupId]?.members?.containsKey(it.id) == true), "needsUsername" to (it.username == null)) }))
    }

    /** Joins [u] to the invitation's group and turns the invitee's shares into the new member's. */
    private fun accept(u: StubUser, i: StubInvitation): Any {
        val g = groups[i.groupId] ?: notFound()
        if (!i.isOpen) throw StubError(410, "invitation_closed", "This invitation is no longer open.")
        if (u.email != i.email) throw StubError(403, "email_mismatch", "This invitation was sent to another email address. Switch account to accept it.")
        i.status = "accepted"
        if (u.id !in g.members) {
            g.members[u.id] = StubMember(u.id, "member")
            expenses.values.filter { it.groupId == g.id }.forEach { e ->
                val mine = e.splits.filter { it.key == "e:${i.email}" || it.key == "u:${u.id}" }
                if (mine.isNotEmpty()) e.splits = (e.splits.filter { it !in mine } + StubSplit("u:${u.id}", mine.sumOf { it.minor },
                    mine.mapNotNull { it.bp }.takeIf { it.isNotEmpty() }?.sum())).associateBy { it.key }
                    .let { byKey -> StubSplits.order(byKey.keys, "u:${e.paidBy}").map { byKey.getValue(it) } }
            }
            log(g, u.id, "member_joined", u.id) { "${who(u.id, it)} joined \"${g.name}\"" }
        }
        return obj("group" to groupDto(g, u, true))
    }

    // ── expenses ──────────────────────────────────────────────────────────────────────────────────

    private fun visibleExpense(id: Long, u: StubUser) = expenses[id]?.also { member(it.groupId, u) } ?: notFound()

    private fun canEdit(e: StubExpense, u: StubUser) =
        e.createdBy == u.id || e.paidBy == u.id || groups[e.groupId]?.members?.get(u.id)?.role == "admin"

    private fun editableExpense(id: Long, u: StubUser) = visibleExpense(id, u).also {
        if (!canEdit(it, u)) throw StubError(403, "forbidden", "You can't edit this expense.")
    }

    private fun expenseDto(e: StubExpense, u: StubUser, groupName: String? = null): Map<String, Any?> {
        val cur = groups[e.groupId]?.currency ?: "INR"
        val share = e.splits.firstOrNull { it.key == "u:${u.id}" }?.minor ?: 0
        return obj("id" to e.id, "groupId" to e.groupId, "title" to e.title, "amount" to StubMoney.format(e.amount, cur),
            "currency" to cur, "date" to e.date, "paidBy" to participant("u:${e.paidBy}"), "splitType" to e.splitType,
            "splits" to e.splits.map { s -> obj("participant" to participant(s.key), "amount" to StubMoney.format(s.minor, cur),
                "percent" to s.bp?.let { "${it / 100}.${(it % 100).toString().padStart(2, '0')}" }) },
            "notes" to e.notes, "hasReceipt" to (e.receipt != null), "myShare" to StubMoney.format(share, cur),
            "myNet" to StubMoney.format((if (e.paidBy == u.id) e.amount else 0) - share, cur), "canEdit" to canEdit(e, u),
            "createdBy" to participant("u:${e.createdBy}"), "createdAt" to e.createdAt, "updatedAt" to e.updatedAt,
            "groupName" to groupName)
    }

    private fun listExpenses(u: StubUser, r: Req): Any {
        val g = member(r.id(1), u)
        val limit = r.query["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 30
        val before = r.query["before"]?.split('_')?.takeIf { it.size == 2 }
        val all = expenses.values.filter { it.groupId == g.id }.sortedWith(compareByDescending<StubExpense> { it.date }.thenByDescending { it.id })
            .filter { before == null || it.date < before[0] || (it.date == before[0] && it.id < (before[1].toLongOrNull() ?: 0)) }
        val page = all.take(limit)
        return obj("expenses" to page.map { expenseDto(it, u) },
            "next" to if (all.size > limit) page.last().let { "${it.date}_${it.id}" } else null)
    }

    private fun validDate(s: String?) = s != null && Regex("^\\d{4}-\\d{2}-\\d{2}$").matches(s) &&
        runCatching { LocalDate.parse(s) }.isSuccess

    private fun saveExpense(u: StubUser, g: StubGroup, old: StubExpense?, r: Req): Any {
        val f = LinkedHashMap<String, String>()
        val title = r.str("title")?.trim() ?: ""
        if (title.isEmpty() || title.length > 100) f["title"] = "Enter a title (up to 100 characters)."
        if ((r.str("notes")?.length ?: 0) > 1000) f["notes"] = "Keep notes under 1000 characters."
        val total = StubMoney.parse(r.str("amount"), g.currency)?.takeIf { it > 0 }
        if (total == null) f["amount"] = "Enter a valid amount."
        if (!validDate(r.str("date"))) f["date"] = "Pick a valid date."
        val payer = r.long("paidBy")
        if (payer == null || payer !in g.members) f["paidBy"] = "The payer must be a member of the group."
        val type = r.str("splitType") ?: "equal"
        if (type !in listOf("equal", "exact", "percentage")) f["splitType"] = "Unknown split type."
        val rows = (r.body["participants"] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
        val inputs = rows.map { o ->
            val uid = (o["userId"] as? JsonPrimitive)?.longOrNull
            val email = (o["email"] as? JsonPrimitive)?.contentOrNull?.trim()?.lowercase()
            val key = if (uid != null) "u:$uid" else "e:${email ?: ""}"
            val ok = if (uid != null) uid in g.members else email != null && (old?.splits?.any { it.key == key } == true ||
                invitations.values.any { it.groupId == g.id && it.email == email && it.isOpen })
            if (!ok) f["participants"] = "Everyone in the split must be a member or invited to the group."
            Triple(key, (o["amount"] as? JsonPrimitive)?.contentOrNull, (o["percent"] as? JsonPrimitive)?.contentOrNull)
        }
        if (inputs.isEmpty()) f["participants"] = "Choose who shares this expense."
        if (inputs.map { it.first }.toSet().size != inputs.size) f["participants"] = "Each person can appear only once."
        if (f.isNotEmpty()) invalid(f)
        val keys = StubSplits.order(inputs.map { it.first }, "u:$payer")
        val byKey = inputs.associateBy { it.first }
        val splits: List<StubSplit> = when (type) {
            "equal" -> StubSplits.equal(total!!, keys).map { StubSplit(it.key, it.value, null) }
            "exact" -> keys.map { k -> StubSplit(k, StubMoney.parse(byKey.getValue(k).second ?: "0", g.currency)
                ?: invalid(mapOf("amount" to "Each share must be a valid amount.")), null) }
                .also { if (it.sumOf { s -> s.minor } != total) invalid(mapOf("amount" to "The shares must add up exactly to the total.")) }
            else -> {
                val bps = keys.map { k -> k to (StubMoney.basisPoints(byKey.getValue(k).third)?.takeIf { it <= 10_000 }
                    ?: invalid(mapOf("participants" to "Percentages take at most 2 decimals, between 0 and 100."))) }
                if (bps.sumOf { it.second } != 10_000) invalid(mapOf("participants" to "The percentages must add up to 100."))
                val bpOf = bps.toMap()
                StubSplits.percentage(total!!, bps).map { StubSplit(it.key, it.value, bpOf.getValue(it.key)) }
            }
        }
        val e = old ?: StubExpense(++seq, g.id, u.id).also { expenses[it.id] = it }
        e.title = title; e.amount = total!!; e.date = r.str("date")!!; e.paidBy = payer!!; e.splitType = type
        e.splits = splits; e.notes = r.str("notes")?.takeIf { it.isNotBlank() }; e.updatedAt = stubNow()
        val amt = StubMoney.display(e.amount, g.currency)
        if (old == null) log(g, u.id, "expense_added", e.id) { "${who(u.id, it)} added \"$title\" ($amt) in \"${g.name}\"" }
        else log(g, u.id, "expense_updated", e.id) { "${who(u.id, it)} updated \"$title\" ($amt) in \"${g.name}\"" }
        return obj("expense" to expenseDto(e, u))
    }

    private fun deleteExpense(u: StubUser, id: Long): Any {
        val e = editableExpense(id, u)
        val g = groups.getValue(e.groupId)
        expenses.remove(id)
        log(g, u.id, "expense_deleted", e.id) { "${who(u.id, it)} deleted \"${e.title}\" (${StubMoney.display(e.amount, g.currency)}) in \"${g.name}\"" }
        return obj("deleted" to true)
    }

    private fun receipt(u: StubUser, id: Long, jpeg: ByteArray?): Any {
        val e = visibleExpense(id, u)
        if (jpeg != null && (jpeg.size < 3 || jpeg[0] != 0xFF.toByte() || jpeg[1] != 0xD8.toByte()))
            throw StubError(415, "unsupported_media_type", "Send a JPEG image.")
        e.receipt = jpeg
        e.updatedAt = stubNow()
        return obj("expense" to expenseDto(e, u))
    }

    // ── balances and settlements ──────────────────────────────────────────────────────────────────

    /** Net per participant key: paid − shares + settlements paid − settlements received (pending and confirmed). */
    private fun nets(g: StubGroup): Map<String, Long> {
        val n = LinkedHashMap<String, Long>()
        fun add(k: String, v: Long) { n[k] = (n[k] ?: 0L) + v }
        expenses.values.filter { it.groupId == g.id }.forEach { e -> add("u:${e.paidBy}", e.amount); e.splits.forEach { add(it.key, -it.minor) } }
        settlements.values.filter { it.groupId == g.id && (it.status == "pending" || it.status == "confirmed") }
            .forEach { add("u:${it.paidBy}", it.amount); add("u:${it.paidTo}", -it.amount) }
        return n
    }

    private fun balances(g: StubGroup, u: StubUser): Any {
        val nets = nets(g)
        val keys = (g.members.keys.map { "u:$it" } + nets.keys).distinct().let { ks ->
            ks.filter { it.startsWith("u:") && it.removePrefix("u:").toLong() in g.members } +
                ks.filter { it.startsWith("u:") && it.removePrefix("u:").toLong() !in g.members }.sortedBy { it.removePrefix("u:").toLong() } +
                ks.filter { it.startsWith("e:") }.sorted()
        }
        return obj("groupId" to g.id, "currency" to g.currency,
            "totalExpenses" to StubMoney.format(expenses.values.filter { it.groupId == g.id }.sumOf { it.amount }, g.currency),
            "myNet" to StubMoney.format(nets["u:${u.id}"] ?: 0, g.currency),
            "balances" to keys.map { k -> obj("participant" to participant(k), "net" to StubMoney.format(nets[k] ?: 0, g.currency),
                "isMember" to (k.startsWith("e:") || k.removePrefix("u:").toLong() in g.members)) },
            "debts" to StubSplits.simplify(nets).map { (from, to, amt) -> obj("from" to participant(from), "to" to participant(to),
                "amount" to StubMoney.format(amt, g.currency), "paymentMethods" to if (from == "u:${u.id}" && to.startsWith("u:"))
                    methods.values.filter { it.userId == to.removePrefix("u:").toLong() }.map { methodDto(it, g.currency, amt) } else null) })
    }

    private fun settlementDto(s: StubSettlement, u: StubUser): Map<String, Any?> {
        val cur = groups[s.groupId]?.currency ?: "INR"
        val pending = s.status == "pending"
        return obj("id" to s.id, "groupId" to s.groupId, "paidBy" to participant("u:${s.paidBy}"), "paidTo" to participant("u:${s.paidTo}"),
            "amount" to StubMoney.format(s.amount, cur), "currency" to cur, "status" to s.status, "date" to s.date, "note" to s.note,
            "createdBy" to participant("u:${s.createdBy}"), "confirmedAt" to s.confirmedAt, "createdAt" to s.createdAt,
            "updatedAt" to s.updatedAt, "canConfirm" to (pending && u.id == s.paidTo), "canEdit" to (pending && u.id == s.createdBy),
            "canCancel" to (pending && (u.id == s.paidBy || u.id == s.createdBy)))
    }

    private fun listSettlements(u: StubUser, r: Req): Any {
        val g = member(r.id(1), u)
        val limit = r.query["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 30
        val before = r.query["before"]?.toLongOrNull() ?: Long.MAX_VALUE
        val all = settlements.values.filter { it.groupId == g.id && it.id < before }.sortedByDescending { it.id }
        val page = all.take(limit)
        return obj("settlements" to page.map { settlementDto(it, u) }, "next" to if (all.size > limit) page.last().id else null)
    }

    private fun recordSettlement(u: StubUser, r: Req): Any {
        val g = member(r.id(1), u)
        val f = LinkedHashMap<String, String>()
        val by = r.long("paidBy"); val to = r.long("paidTo")
        if (by == null || by !in g.members) f["paidBy"] = "The payer must be a member of the group."
        if (to == null || to !in g.members) f["paidTo"] = "The receiver must be a member of the group."
        else if (by == to) f["paidTo"] = "Payer and receiver must be different people."
        val amount = StubMoney.parse(r.str("amount"), g.currency)?.takeIf { it > 0 }
        if (amount == null) f["amount"] = "Enter a valid amount."
        val date = r.str("date") ?: r.str("occurredOn")
        if (!validDate(date)) f["date"] = "Pick a valid date."
        if ((r.str("note")?.length ?: 0) > 300) f["note"] = "Keep the note under 300 characters."
        if (f.isNotEmpty()) invalid(f)
        val s = StubSettlement(++seq, g.id, by!!, to!!, amount!!, date!!, r.str("note")?.takeIf { it.isNotBlank() }, u.id,
            if (u.id == to) "confirmed" else "pending")
        if (s.status == "confirmed") s.confirmedAt = s.createdAt
        settlements[s.id] = s
        val amt = StubMoney.display(s.amount, g.currency)
        log(g, u.id, "settlement_recorded", s.id) { "${who(u.id, it)} recorded a payment of $amt from ${who(by, it, false)} to ${who(to, it, false)}" }
        return obj("settlement" to settlementDto(s, u))
    }

    private fun updateSettlement(u: StubUser, r: Req): Any {
        val s = settlements[r.id(1)] ?: notFound()
        val g = member(s.groupId, u)
        val st = r.str("status")
        val dto = settlementDto(s, u)
        fun deny(): Nothing = throw StubError(403, "forbidden", "You can't change this payment.")
        if (s.status != "pending") throw StubError(409, "not_pending", "This payment is already ${s.status}.")
        when (st) {
            "confirmed", "rejected" -> if (dto["canConfirm"] != true) deny()
            "cancelled" -> if (dto["canCancel"] != true) deny()
            null -> if (dto["canEdit"] != true) deny()
            else -> invalid(mapOf("status" to "Unknown status."))
        }
        if (st == null) {
            r.str("amount")?.let { s.amount = StubMoney.parse(it, g.currency)?.takeIf { v -> v > 0 } ?: invalid(mapOf("amount" to "Enter a valid amount.")) }
            r.str("date")?.let { if (validDate(it)) s.date = it else invalid(mapOf("date" to "Pick a valid date.")) }
            if (r.has("note")) s.note = r.str("note")?.takeIf { it.isNotBlank() }
        } else {
            s.status = st
            if (st == "confirmed") s.confirmedAt = stubNow()
        }
        s.updatedAt = stubNow()
        val amt = StubMoney.display(s.amount, g.currency)
        log(g, u.id, "settlement_${st ?: "updated"}", s.id) {
            "${who(u.id, it)} ${when (st) { "confirmed" -> "confirmed"; "rejected" -> "rejected"; "cancelled" -> "cancelled"; else -> "edited" }} " +
                "the payment of $amt from ${who(s.paidBy, it, false)} to ${who(s.paidTo, it, false)}"
        }
        return obj("settlement" to settlementDto(s, u))
    }

    // ── payment methods ───────────────────────────────────────────────────────────────────────────

    private fun ownMethod(u: StubUser, id: Long) = methods[id]?.takeIf { it.userId == u.id } ?: notFound()

    private fun methodDto(p: StubPaymentMethod, currency: String, amount: Long?): Map<String, Any?> {
        val enc = { s: String -> URLEncoder.encode(s, "UTF-8").replace("+", "%20") }
        val upi = if (p.type != "upi") null else "upi://pay?pa=${p.identifier}&pn=" +
            enc(p.accountHolder ?: p.displayName.ifBlank { users[p.userId]?.name ?: "" }) + "&cu=$currency" +
            (amount?.let { "&am=${StubMoney.format(it, currency)}" } ?: "")
        return obj("id" to p.id, "type" to p.type, "displayName" to p.displayName, "identifier" to p.identifier,
            "accountHolder" to p.accountHolder, "bankName" to p.bankName, "bankCode" to p.bankCode,
            "instructions" to p.instructions, "createdAt" to p.createdAt, "updatedAt" to p.updatedAt, "upiUri" to upi)
    }

    private fun savePaymentMethod(u: StubUser, old: StubPaymentMethod?, r: Req): Any {
        fun v(k: String, cur: String?) = if (r.body.containsKey(k)) r.str(k)?.trim()?.takeIf { it.isNotEmpty() } else cur
        val type = v("type", old?.type) ?: "other"
        val name = v("displayName", old?.displayName?.takeIf { it.isNotEmpty() })
        val id = v("identifier", old?.identifier)
        val holder = v("accountHolder", old?.accountHolder)
        val code = v("bankCode", old?.bankCode)?.uppercase()
        val bank = v("bankName", old?.bankName)
        val instr = v("instructions", old?.instructions)
        val f = LinkedHashMap<String, String>()
        when (type) {
            "upi" -> if (id == null || !Regex("^[A-Za-z0-9._-]{2,128}@[A-Za-z][A-Za-z0-9.]{1,63}$").matches(id))
                f["identifier"] = "Enter a valid UPI ID, like name@bank."
            "bank" -> {
                if (id == null || !Regex("^[A-Za-z0-9 -]{4,34}$").matches(id)) f["identifier"] = "Enter a valid account number or IBAN."
                if (holder == null) f["accountHolder"] = "Enter the account holder's name."
            }
            "other" -> {
                if (name == null) f["displayName"] = "Enter a name for this method."
                if (id == null && instr == null) f["instructions"] = "Add an ID or instructions."
            }
            else -> f["type"] = "Unknown payment method type."
        }
        if ((name?.length ?: 0) > 60) f["displayName"] = "Keep the name under 60 characters."
        if ((instr?.length ?: 0) > 500) f["instructions"] = "Keep the instructions under 500 characters."
        if ((bank?.length ?: 0) > 100) f["bankName"] = "Keep the bank name under 100 characters."
        if (code != null && !Regex("^[A-Z0-9]{3,20}$").matches(code)) f["bankCode"] = "Enter a valid bank code."
        if (f.isNotEmpty()) invalid(f)
        val p = old ?: StubPaymentMethod(++seq, u.id).also { methods[it.id] = it }
        p.type = type; p.displayName = name ?: ""; p.identifier = id; p.accountHolder = holder; p.bankCode = code
        p.bankName = bank; p.instructions = instr; p.updatedAt = stubNow()
        return obj("paymentMethod" to methodDto(p, u.defaultCurrency, null))
    }

    // ── dashboard and activity ────────────────────────────────────────────────────────────────────

    /** "You" (or "you") for the viewer, else the user's name. */
    private fun who(id: Long, viewer: Long, start: Boolean = true) =
        if (id == viewer) (if (start) "You" else "you") else users[id]?.name?.ifBlank { null } ?: users[id]?.username ?: "Someone"

    private fun log(g: StubGroup, actor: Long, type: String, ref: Long?, summary: (Long) -> String) {
        activity += StubActivity(++seq, g.id, g.name, actor, type, ref, summary)
        g.lastActivityAt = stubNow()
    }

    private fun activityFeed(u: StubUser, r: Req): Any {
        val gid = r.query["groupId"]?.toLongOrNull()
        gid?.let { member(it, u) }
        val limit = r.query["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 30
        val before = r.query["before"]?.toLongOrNull() ?: Long.MAX_VALUE
        val all = activity.filter { a -> a.id < before && (gid == null || a.groupId == gid) && groups[a.groupId]?.members?.containsKey(u.id) == true }
            .sortedByDescending { it.id }
        val page = all.take(limit)
        return obj("activity" to page.map { a -> obj("id" to a.id, "type" to a.type,
            "group" to obj("id" to a.groupId, "name" to (groups[a.groupId]?.name ?: a.groupName)), "actor" to participant("u:${a.actorId}"),
            "isMine" to (a.actorId == u.id), "referenceId" to a.referenceId, "summary" to a.summary(u.id), "createdAt" to a.createdAt) },
            "next" to if (all.size > limit) page.last().id else null)
    }

    private fun dashboard(u: StubUser): Any {
        val mine = myGroups(u)
        val totals = mine.groupBy { it.currency }.map { (cur, gs) ->
            val ns = gs.map { nets(it)["u:${u.id}"] ?: 0L }
            val owed = ns.filter { it > 0 }.sum(); val owe = -ns.filter { it < 0 }.sum()
            obj("currency" to cur, "owedToYou" to StubMoney.format(owed, cur), "youOwe" to StubMoney.format(owe, cur),
                "net" to StubMoney.format(owed - owe, cur))
        }
        val ids = mine.map { it.id }.toSet()
        return obj("totals" to totals, "recentGroups" to mine.take(5).map { groupDto(it, u, false) },
            "recentExpenses" to expenses.values.filter { it.groupId in ids }.sortedByDescending { it.id }.take(5)
                .map { expenseDto(it, u, groups[it.groupId]?.name) },
            "pendingInvitations" to received(u).size)
    }

    companion object {
        const val INVITE_DAYS = 14
        const val DIRECT = "[direct]"
        private const val REFRESH_TTL = 60L * 86_400
    }
}

/** Starts the stub server on 127.0.0.1 (port: first argument, else `-Dstub.port`, else 8080) and blocks. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stub.port")?.toIntOrNull() ?: 8080
    val server = StubServer(port).start()
    println("Stub server at ${server.baseUrl} (API ${server.baseUrl}/api/v1/, web client id ${server.webClientId})")
    Thread.currentThread().join()
}
