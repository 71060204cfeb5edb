/*
 * Holds the clear button for the Studio base URL field. Its click writes an empty string into
 * StudioBaseUrl.studioBaseUrl, and the icon is looked up on this object only when the button
 * renders.
 */
package net.selsania.korona.pos.next.pos.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal object StudioBaseUrlClearButtons {
    /**
     * Clears the Studio base URL to an empty string. remember keeps onClick stable across
     * recompositions.
     */
    val studioBaseUrlClearButton: @Composable () -> Unit = {
        IconButton(
            onClick = remember {
                {
                    StudioBaseUrl.studioBaseUrl = ""
                }
            },
            content = StudioBaseUrlClearButtons.studioBaseUrlClearIcon,
        )
    }

    /**
     * The description is the fixed text "Clear" and does not change with the active language.
     */
    val studioBaseUrlClearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear",
        )
    }
}
