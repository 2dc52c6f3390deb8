/*
 * Serializable wrapper for a list of items, where a missing items key decodes as an empty list.
 */
package com.obvofen.core.api

import kotlinx.serialization.Serializable

@Serializable
data class Suggested(val items: List<SuggestedItem> = emptyList())
