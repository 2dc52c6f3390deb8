/*
 * Pairs a token with a TeamUser, both under their property names in JSON.
 */
package com.obvofen.core.api

import kotlinx.serialization.Serializable

@Serializable
data class TeamSession(
    val token: String,
    val user: TeamUser,
)
