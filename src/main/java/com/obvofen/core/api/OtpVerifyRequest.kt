package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Code check body; deviceName goes over the wire as the key device_name.
 */
@Serializable
internal data class OtpVerifyRequest(val phone: String, val code: String, @SerialName("device_name") val deviceName: String)
