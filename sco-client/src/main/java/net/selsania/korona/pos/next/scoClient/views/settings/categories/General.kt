/*
 * Renders the general settings category by passing its three arguments straight to the Settings
 * composable, adding no state of its own.
 */
package net.selsania.korona.pos.next.scoClient.views.settings.categories

import androidx.compose.runtime.Composable
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.Settings
import net.selsania.korona.pos.next.scoClient.store.ScoStore

@Composable
internal fun CategoryGeneral(
    scoUI: ScoUI,
    scoStore: ScoStore,
    storageDir: String,
) {
    Settings(scoUI, scoStore, storageDir)
}
