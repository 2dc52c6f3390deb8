/*
 * Holds a team member's id, name, role and optional phone for kotlinx serialization.
 */
package com.obvofen.core.api

import kotlinx.serialization.Serializable

/**
 * Phone may be absent from input and then defaults to null.
 */
@Serializable
data class TeamUser(
    val id: Long,
    val name: String,
    val role: String,
    val phone: String? = null,
)
