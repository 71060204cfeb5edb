/*
 * Defines the settings categories, each tied to one filled Material icon through its constructor.
 */
package net.selsania.korona.pos.next.scoClient.views.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.DevicesOther
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.ShoppingBasket
import androidx.compose.material.icons.filled.Tune
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The icon is fixed per entry, and entries keep their declaration order in ordinal and entries.
 */
enum class SettingsCategory(
    val icon: ImageVector,
) {
    GENERAL(
        Icons.Filled.Tune,
    ),
    SCO(
        Icons.Filled.ShoppingBasket,
    ),
    DEVICE_CONFIGURATIONS(
        Icons.Filled.DevicesOther,
    ),
    DEBUGGING(
        Icons.Filled.BugReport,
    ),
    INFO(
        Icons.Filled.Info,
    ),
}
