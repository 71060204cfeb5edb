/*
 * Lays out a POS screen as a header row, holding a back button and the title, above a body row
 * where an optional side panel can sit to the left of the main content. The caller-owned expanded
 * state drives both rows: it widens the back-button column and shows the panel, and the panel's
 * close button sets it back to false. When the available width is under 900 dp, the panel stays
 * hidden whatever the state says.
 */
package net.selsania.korona.pos.next.sharedPos.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun PosViewWrapper(
    translations: PosViewWrapperTranslations,
    title: @Composable ColumnScope.() -> Unit,
    backFunction: () -> Unit,
    supportingContent: @Composable (RowScope.() -> Unit)? = null,
    expanded: MutableState<Boolean>,
    maxWidth: Dp,
    mainContent: @Composable ColumnScope.() -> Unit
) {
    // Widths under 900 dp count as mobile; for example, a maxWidth of 800 dp keeps the side panel
    // hidden even when expanded is true.
    val isMobile = maxWidth < 900.dp
    // The back button column lines up with the side panel while it is shown
    val backFunctionColumnModifier = if(expanded.value && !isMobile){
        // This matches the panel's fixed 330 dp width further down, so the two values should
        // change together.
        Modifier.width(330.dp)
    } else {
        // Without a width, the column only wraps the icon button.
        Modifier
    }
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .padding(end = 8.dp, start = 8.dp, bottom = 8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = backFunctionColumnModifier) {
                IconButton(onClick = backFunction) {
                    Icon(
                        Icons.AutoMirrored.Default.ArrowBack,
                        contentDescription = translations.back
                    )
                }
            }
            // The title gets all of the header width left over after the back-button column.
            Column(modifier = Modifier.weight(1f)) {
                title()
            }
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            // This uses the same condition as the back-button modifier, so the header and body
            // widen and shrink together; changing one without the other misaligns them.
            AnimatedVisibility(
                visible = expanded.value && !isMobile,
                enter = fadeIn() + expandHorizontally()
            ) {
                // A null supportingContent leaves the panel empty even when expanded is true;
                // otherwise the lambda arrives as it and is called inside the panel's lower row.
                supportingContent?.let {
                    VerticalDivider()
                    Column(
                        modifier = Modifier
                            .width(330.dp)
                            .background(MaterialTheme.colorScheme.secondaryContainer)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Invisible, read-only text field placed next to the close button
                            TextField(
                                value = "",
                                onValueChange = {},
                                modifier = Modifier.alpha(0f),
                                readOnly = true
                            )
                            // Writing false to the shared state hides the panel and, on
                            // recomposition, returns the back-button column to its natural width.
                            IconButton(onClick = { expanded.value = false }) {
                                Icon(
                                    Icons.Default.Close,
                                    contentDescription = translations.close
                                )
                            }
                        }
                        HorizontalDivider()
                        Row(modifier = Modifier.fillMaxWidth()) {
                            it()
                        }
                    }
                    VerticalDivider()
                }
            }
            // The main content fills whatever width is left, so it narrows while the panel is
            // visible.
            Column(modifier = Modifier.weight(1f)) {
                mainContent()
            }
        }
    }
}
