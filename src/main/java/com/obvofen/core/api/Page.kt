package com.obvofen.core.api

import kotlinx.serialization.Serializable

/**
 * A list payload nested under the JSON "data" key.
 */
@Serializable
data class Page<T>(val data: List<T>)
