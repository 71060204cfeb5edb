/*
 * Provides a composable lambda that draws the Material credit card icon, described as a terminal
 * message rather than a card.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val creditCardIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.CreditCard,
        contentDescription = "Credit Card Terminal Message"
    )
}
