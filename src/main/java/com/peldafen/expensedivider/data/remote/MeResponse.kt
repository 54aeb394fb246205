/*
 * Wraps one user, which decoding requires since it has no default.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(val user: UserDto)
