/*
 * Stands in for: Google's ID tokens (the JWT a Google account hands to the app at sign-in) and the server's check
 * of them. The tokens are unsigned (`alg: none`); the stub server accepts one whose `aud` is its web client id.
 */
package com.peldafen.expensedivider.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import java.security.MessageDigest
import java.util.Base64

/** Mints and verifies the stand-in Google ID tokens. */
object GoogleIdTokens {
    private const val ISSUER = "https://accounts.google.com"
    private val b64 = Base64.getUrlEncoder().withoutPadding()

    /** A token for the account [email]/[name] with audience [audience], valid for an hour. */
    fun mint(audience: String, email: String, name: String): String {
        val now = System.currentTimeMillis() / 1000
        val sub = MessageDigest.getInstance("SHA-256").digest(email.lowercase().toByteArray())
            .take(8).joinToString("") { "%02x".format(it) }
        val header = JsonObject(mapOf("alg" to JsonPrimitive("none"), "typ" to JsonPrimitive("JWT")))
        val payload = JsonObject(mapOf("iss" to JsonPrimitive(ISSUER), "aud" to JsonPrimitive(audience),
            "sub" to JsonPrimitive(sub), "email" to JsonPrimitive(email.lowercase()), "email_verified" to JsonPrimitive(true),
            "name" to JsonPrimitive(name), "iat" to JsonPrimitive(now), "exp" to JsonPrimitive(now + 3600)))
        return b64.encodeToString(header.toString().toByteArray()) + "." + b64.encodeToString(payload.toString().toByteArray()) + "."
    }

    /** The token's claims when issuer, audience, expiry, subject and email check out; else null. */
    fun verify(token: String, audience: String): JsonObject? = runCatching {
        val parts = token.split('.')
        if (parts.size != 3) return null
        val claims = Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
        fun s(k: String) = (claims[k] as? JsonPrimitive)?.contentOrNull
        val exp = (claims["exp"] as? JsonPrimitive)?.longOrNull ?: 0
        claims.takeIf { s("iss") == ISSUER && s("aud") == audience && exp > System.currentTimeMillis() / 1000 &&
            !s("sub").isNullOrEmpty() && !s("email").isNullOrEmpty() }
    }.getOrNull()
}
