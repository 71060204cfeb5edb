/*
 * Provides shared Compose content for POS setup: a Clear icon and a button that uses it to empty
 * PosConfig.posToken.
 */
package net.selsania.korona.pos.next.sharedPos.components.setupSteps

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton

internal object PosConfigComposables {
    /**
     * The content description gives accessibility services a label for the icon.
     */
    val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear"
        )
    }

    // Button that clears the entered POS token
    val clearPosTokenButton: @Composable () -> Unit = {
        IconButton(
            onClick = { PosConfig.posToken = "" },
            content = clearIcon
        )
    }
}
