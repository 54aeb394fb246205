/*
 * Group reference nested in ActivityDto; both fields have defaults, so an empty object decodes and
 * ActivityDto can build its default group.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ActivityGroupDto(
    val id: Long = 0,
    val name: String = "",
)
