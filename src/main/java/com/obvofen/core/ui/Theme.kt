/*
 * Builds a light Material 3 color scheme from the KsColors palette, wraps content in it, and
 * formats amounts as Indian-rupee currency.
 */
package com.obvofen.core.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import java.text.NumberFormat
import java.util.Locale

/**
 * Roles not set here keep lightColorScheme defaults, and with no dark scheme defined the app stays
 * light regardless of system mode.
 */
private val colors: ColorScheme = lightColorScheme(
    primary = KsColors.Green,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE6F2DD),
    onPrimaryContainer = KsColors.GreenDark,
    secondary = KsColors.Orange,
    onSecondary = Color.White,
    tertiary = KsColors.Leaf,
    background = KsColors.Cream,
    onBackground = KsColors.Ink,
    surface = Color.White,
    onSurface = KsColors.Ink,
    onSurfaceVariant = KsColors.Muted,
    outline = KsColors.Line,
    error = KsColors.Error,
)

@Composable
fun KsTheme(content: @Composable () -> Unit) {
    // Only colors are customized; typography and shapes stay at MaterialTheme defaults.
    MaterialTheme(colorScheme = colors, content = content)
}

/** Indian-rupee money formatting. */
fun rupees(amount: Double): String =
    NumberFormat.getCurrencyInstance(Locale("en", "IN")).format(amount)
