/*
 * Login request body; the device name goes out under the JSON key device_name.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TeamLoginRequest(
    val email: String,
    val password: String,
    @SerialName("device_name") val deviceName: String,
)
