/*
 * Wraps the shared reset handler so that a reset in the standalone build also rewinds the setup
 * state. The existing handler runs first. After it, the reinit flag is set, the server is stopped,
 * and the views are sent back to the Welcome setup step.
 */
package net.selsania.korona.pos.next.pos.components.dialog

import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.pos.SetupUI
import net.selsania.korona.pos.next.pos.server
import net.selsania.korona.pos.next.pos.views.CurrentStandaloneView
import net.selsania.korona.pos.next.pos.views.StandalonePosView
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.dialog.onReset
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.Welcome

fun modifyOnReset(setupUI: SetupUI) {
    // The current handler is captured before onReset is reassigned. Reading onReset inside the new
    // lambda would call the wrapper itself and recurse.
    val posOnReset = onReset
    onReset = { posUI, posStore, posNextAppApiClient, onDismissRequest ->
        posOnReset(posUI, posStore, posNextAppApiClient, onDismissRequest)
        setupUI.reinitServerConfig.value = true
        runCatching { server.stop(100, 100) }
        posUI.currentView.value = CurrentView.POS
        setupUI.currentStandaloneView.value = CurrentStandaloneView.SETUP
        setupUI.currentStandalonePosView.value = StandalonePosView.Setup(Welcome)
    }
}
