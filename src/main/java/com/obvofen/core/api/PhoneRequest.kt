/*
 * Serializable request body that carries a single field, the phone string.
 */
package com.obvofen.core.api

import kotlinx.serialization.Serializable

@Serializable
internal data class PhoneRequest(val phone: String)
