package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.runtime.Composable

/**
 * Draws nothing; it fills a composable content slot that must be passed but should stay empty.
 */
internal val discountEmptyContent = @Composable {}
