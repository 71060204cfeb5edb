/*
 * Holds the clear-button contents for the server port and server name fields. Each button writes
 * an empty string into the matching ServerConfig property and takes its icon from a separate
 * member of this object. The icon is read when the button lambda runs, not when the object is
 * initialized, so declaring the icons below the buttons does not leave the content null.
 */
package net.selsania.korona.pos.next.pos.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal object ServerConfigClearButtons {
    /**
     * Clear button for the server port. remember keeps one onClick instance across recompositions,
     * so IconButton gets the same handler each time.
     */
    val serverPortClearButton: @Composable () -> Unit = {
        IconButton(
            onClick = remember {
                {
                    ServerConfig.serverPort = ""
                }
            },
            content = ServerConfigClearButtons.serverPortClearIcon,
        )
    }

    /**
     * Works like the port button, but empties the server name.
     */
    val serverNameClearButton: @Composable () -> Unit = {
        IconButton(
            onClick = remember {
                {
                    ServerConfig.serverName = ""
                }
            },
            content = ServerConfigClearButtons.serverNameClearIcon,
        )
    }

    /**
     * Both icons are the same, and their description is the fixed text "Clear" rather than a
     * translated string.
     */
    val serverPortClearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear",
        )
    }

    val serverNameClearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear",
        )
    }
}
