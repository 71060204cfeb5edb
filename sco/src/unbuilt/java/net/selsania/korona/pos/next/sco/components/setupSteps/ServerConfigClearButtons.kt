/*
 * Supplies composable lambdas for clear buttons on the server port and server name fields. Each
 * button's click writes an empty string into the matching ServerConfig property, and the icon
 * lambda beside it fills the button's content slot.
 */
package net.selsania.korona.pos.next.sco.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Each button wraps its onClick in remember, so recompositions at the same call site hand
 * IconButton the same lambda instance.
 */
internal object ServerConfigClearButtons {
  internal val serverPortClearIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, contentDescription = "Clear")
  }

  // Clear button for the server port field
  internal val serverPortClearButton: @Composable () -> Unit = {
    IconButton(onClick = remember { { ServerConfig.serverPort = "" } }, content = serverPortClearIcon)
  }

  internal val serverNameClearIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, contentDescription = "Clear")
  }

  // Clear button for the server name field
  internal val serverNameClearButton: @Composable () -> Unit = {
    IconButton(onClick = remember { { ServerConfig.serverName = "" } }, content = serverNameClearIcon)
  }
}
