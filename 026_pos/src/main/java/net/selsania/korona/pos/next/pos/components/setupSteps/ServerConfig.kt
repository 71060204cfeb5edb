package net.selsania.korona.pos.next.pos.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.LocalStrings

@Composable
private fun ServerConfigNameButton() {

    // Clears only the server name; the port keeps its value.
    IconButton(
        onClick = {
            ServerConfig.serverName = ""
        }
    ) {
        ServerConfigNameClearIcon()
    }
}

@Composable
private fun ServerConfigNameClearIcon() {
    // The label comes from the active Lyricist strings, so screen readers hear it in the current
    // language.
    Icon(Icons.Default.Clear, LocalStrings.current.clear)
}


@Composable
private fun ServerConfigPortButton() {
    IconButton(
        onClick = {
            ServerConfig.serverPort = ""
        }
    ) {
        ServerConfigPortClearIcon()
    }
}

@Composable
private fun ServerConfigPortClearIcon() {
    Icon(Icons.Default.Clear, LocalStrings.current.clear)
}
