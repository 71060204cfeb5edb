/*
 * Names the settings categories and pairs each with a Material icon vector; declaration order
 * fixes each ordinal and the order of entries.
 */
package net.selsania.korona.pos.next.posClient.views.posView.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.DevicesOther
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Tune
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The icon has no default value, so any new category must supply its own vector.
 */
enum class SettingsCategory(
    val icon: ImageVector,
) {
    GENERAL(
        icon =
            Icons.Default.Tune,
    ),
    CUSTOMER_DISPLAY(
        icon =
            Icons.Default.Cast,
    ),
    DEVICE_CONFIGURATIONS(
        icon =
            Icons.Default.DevicesOther,
    ),
    DEBUGGING(
        icon =
            Icons.Default.BugReport,
    ),
    INFO(
        icon =
            Icons.Default.Info,
    ),
    /**
     * This semicolon closes the constant list, so members can be declared after it.
     */
    ;
}
