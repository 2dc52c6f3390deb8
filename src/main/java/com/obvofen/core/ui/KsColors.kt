/*
 * Fixed brand palette for the Compose theme; each value is opaque 0xAARRGGBB.
 */
package com.obvofen.core.ui

import androidx.compose.ui.graphics.Color

object KsColors {
    val Green = Color(0xFF055736)
    val GreenDark = Color(0xFF06371D)
    val Leaf = Color(0xFF69AD34)
    val Orange = Color(0xFFFD8414)
    val Cream = Color(0xFFFBFAF6)
    val Ink = Color(0xFF1D2A21)
    val Muted = Color(0xFF5D6A60)
    val Line = Color(0xFFE6E9DF)
    val Error = Color(0xFFC4262E)
}
