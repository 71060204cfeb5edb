/*
 * Holds the clear-button contents for the Studio API account id and username fields. Each button
 * writes an empty string into the matching StudioAPIAccount property and takes its icon from a
 * separate member here. The icons are read only when a button lambda runs, after the object is
 * fully initialized, so the order of declarations is not a problem.
 */
package net.selsania.korona.pos.next.pos.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal object StudioAPIAccountClearButtons {
    /**
     * Resets the API account id to an empty string. Wrapping onClick in remember lets
     * recomposition reuse the same handler instead of creating a new one.
     */
    val apiAccountIdClearButton: @Composable () -> Unit = {
        IconButton(
            onClick = remember {
                {
                    StudioAPIAccount.apiAccountId = ""
                }
            },
            content = StudioAPIAccountClearButtons.apiAccountIdClearIcon,
        )
    }

    /**
     * Works like the account id button, but empties the username.
     */
    val apiUsernameClearButton: @Composable () -> Unit = {
        IconButton(
            onClick = remember {
                {
                    StudioAPIAccount.apiUsername = ""
                }
            },
            content = StudioAPIAccountClearButtons.apiUsernameClearIcon,
        )
    }

    /**
     * Both icons are the same, and they use the fixed description "Clear" instead of a translated
     * string.
     */
    val apiAccountIdClearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear",
        )
    }

    val apiUsernameClearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear",
        )
    }
}
