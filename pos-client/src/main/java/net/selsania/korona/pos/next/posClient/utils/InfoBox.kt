/*
 * Renders a full-width column of list rows for one item. The caller's builder adds entry lambdas,
 * and each lambda is called in composition with the item to produce a row.
 */
package net.selsania.korona.pos.next.posClient.utils

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * The side panel of a list view: one row per entry, each built from the selected item.
 */
@Composable
fun <T> InfoBox(item: T, entries: MutableList<@Composable (T) -> InfoBoxItem>.() -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        // A fresh list is filled on every recomposition. Rows appear in the order the builder adds
        // them.
        mutableListOf<@Composable (T) -> InfoBoxItem>().apply(entries).forEach { entry ->
            val info = entry(item)
            // A null text shows an empty headline.
            ListItem(
                headlineContent = { Text(info.text ?: "") },
                overlineContent = { Text(info.caption) },
                leadingContent = { Icon(info.icon, contentDescription = info.caption) },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
        }
    }
}
