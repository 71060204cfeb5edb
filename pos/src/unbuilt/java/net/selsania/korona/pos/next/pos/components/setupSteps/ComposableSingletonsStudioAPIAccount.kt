package net.selsania.korona.pos.next.pos.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal object `ComposableSingletons$StudioAPIAccountKt` {
    /**
     * Resets the API account id to an empty string. Wrapping onClick in remember lets
     * recomposition reuse the same handler instead of creating a new one.
     */
    val `lambda$1296570999`: @Composable () -> Unit = {
        IconButton(
            onClick = remember {
                {
                    StudioAPIAccount.apiAccountId = ""
                }
            },
            content = `ComposableSingletons$StudioAPIAccountKt`.`lambda$-1577303238`,
        )
    }

    val `lambda$-608038674`: @Composable () -> Unit = {
        IconButton(
            onClick = remember {
                {
                    StudioAPIAccount.apiUsername = ""
                }
            },
            content = `ComposableSingletons$StudioAPIAccountKt`.`lambda$-737209103`,
        )
    }

    val `lambda$-1577303238`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear",
        )
    }

    val `lambda$-737209103`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear",
        )
    }
}
