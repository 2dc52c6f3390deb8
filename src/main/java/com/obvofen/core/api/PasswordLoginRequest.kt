/*
 * Request body for password login, with deviceName serialized under the key device_name.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PasswordLoginRequest(val phone: String, val password: String, @SerialName("device_name") val deviceName: String)
