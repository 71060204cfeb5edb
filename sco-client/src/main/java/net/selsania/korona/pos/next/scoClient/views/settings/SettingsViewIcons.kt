/*
 * Holds two composable lambdas that draw the menu and back icons, each with a text description for
 * accessibility.
 */
package net.selsania.korona.pos.next.scoClient.views.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object SettingsViewIcons {
    internal val menuIcon: @Composable () -> Unit = { Icon(Icons.Default.Menu, "Menu") }

    /**
     * AutoMirrored flips the arrow in right-to-left layouts.
     */
    internal val backIcon: @Composable (() -> Unit) = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
}
