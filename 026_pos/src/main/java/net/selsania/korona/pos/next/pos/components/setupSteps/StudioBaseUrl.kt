package net.selsania.korona.pos.next.pos.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.LocalStrings

@Composable
private fun StudioBaseUrlButton() {

    // Resets the stored base URL to an empty string.
    IconButton(
        onClick = {
            StudioBaseUrl.studioBaseUrl = ""
        }
    ) {
        StudioBaseUrlClearIcon()
    }
}

@Composable
private fun StudioBaseUrlClearIcon() {
    // The label is localized through the active Lyricist strings.
    Icon(Icons.Default.Clear, LocalStrings.current.clear)
}
