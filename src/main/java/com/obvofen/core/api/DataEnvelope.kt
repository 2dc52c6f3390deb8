/*
 * Generic serializable wrapper that holds a payload of type T under data.
 */
package com.obvofen.core.api

import kotlinx.serialization.Serializable

@Serializable
data class DataEnvelope<T>(val data: T)
