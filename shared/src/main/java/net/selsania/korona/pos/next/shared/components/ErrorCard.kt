/*
 * Shows a message in a full-width card that uses the theme's error colours, with a warning icon
 * before the text.
 */
package net.selsania.korona.pos.next.shared.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A card in the error colours that shows [text] beside a warning icon.
 */
@Composable
fun ErrorCard(text: String) {
    // fillMaxWidth comes before padding, so the card fills the parent's width and the 8dp margin
    // is taken from inside that width.
    Card(
        modifier = Modifier.fillMaxWidth().padding(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer
        )
    ) {
        // Vertical centring keeps the icon centred against the text, even when a long message
        // wraps onto several lines.
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon only decorates, so its null description lets screen readers announce just
            // the text.
            Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
            // No colour is set here, so the text takes the card's onErrorContainer content colour.
            Text(text)
        }
    }
}
