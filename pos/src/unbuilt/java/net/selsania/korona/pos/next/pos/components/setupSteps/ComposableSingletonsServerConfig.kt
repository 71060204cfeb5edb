package net.selsania.korona.pos.next.pos.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal object `ComposableSingletons$ServerConfigKt` {
    /**
     * Clear button for the server port. remember keeps one onClick instance across recompositions,
     * so IconButton gets the same handler each time.
     */
    val `lambda$-889969793`: @Composable () -> Unit = {
        IconButton(
            onClick = remember {
                {
                    ServerConfig.serverPort = ""
                }
            },
            content = `ComposableSingletons$ServerConfigKt`.`lambda$-28131518`,
        )
    }

    val `lambda$-666140426`: @Composable () -> Unit = {
        IconButton(
            onClick = remember {
                {
                    ServerConfig.serverName = ""
                }
            },
            content = `ComposableSingletons$ServerConfigKt`.`lambda$-1368246279`,
        )
    }

    val `lambda$-28131518`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear",
        )
    }

    val `lambda$-1368246279`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear",
        )
    }
}
