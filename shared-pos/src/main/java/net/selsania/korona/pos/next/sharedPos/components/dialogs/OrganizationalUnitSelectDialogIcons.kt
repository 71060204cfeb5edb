/*
 * Provides a composable lambda that draws the Material AccountTree hierarchy icon, with
 * OrganizationalUnit as its fixed accessibility content description.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val organizationalUnitIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.AccountTree,
        contentDescription = "OrganizationalUnit"
    )
}
