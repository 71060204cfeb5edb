/*
 * Wraps the shared reset handler so that a reset also sends the standalone app back to its setup
 * flow.
 */
package net.selsania.korona.pos.next.sco.components.dialog

import net.selsania.korona.pos.next.sco.SetupUI
import net.selsania.korona.pos.next.pos.server
import net.selsania.korona.pos.next.sco.views.CurrentStandaloneView
import net.selsania.korona.pos.next.sco.views.StandaloneScoView
import net.selsania.korona.pos.next.scoClient.components.dialog.onReset
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.Welcome

fun modifyOnReset(setupUI: SetupUI) {
    // Captures the old handler before reassigning it, since reading onReset inside the new lambda
    // would call itself; each further call wraps once more.
    val scoOnReset = onReset
    // Runs the original reset first, then sets the reinit flag, stops the server and shows the
    // Welcome setup step.
    onReset = { scoUI, scoStore, storageDir, posNextAppApiClient, onDismissRequest ->
        scoOnReset(scoUI, scoStore, storageDir, posNextAppApiClient, onDismissRequest)
        setupUI.reinitServerConfig.value = true
        // Stop the local server; a failure here is ignored
        runCatching { server.stop(100, 100) }
        scoUI.currentView.value = CurrentView.ATTENDANT
        setupUI.currentStandaloneView.value = CurrentStandaloneView.SETUP
        setupUI.currentStandaloneScoView.value = StandaloneScoView.Setup(Welcome)
    }
}
