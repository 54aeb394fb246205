/*
 * Serializable request body holding a single userId field.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AddMemberRequest(val userId: Long)
