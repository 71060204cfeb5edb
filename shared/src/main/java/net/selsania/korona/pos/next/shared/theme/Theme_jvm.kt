/*
 * Composable taking a dark-appearance flag; its empty body ignores the flag and emits nothing.
 */
package net.selsania.korona.pos.next.shared.theme

import androidx.compose.runtime.Composable

@Composable
fun SystemAppearance(isDark: Boolean) {}
