/*
 * Decodes one activity page; missing keys give an empty list and a null next.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ActivityResponse(
    val activity: List<ActivityDto> = emptyList(),
    val next: Long? = null,
)
