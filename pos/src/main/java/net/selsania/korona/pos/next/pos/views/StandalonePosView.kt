/*
 * Closed set of standalone POS views, either a setup step or loading, so a when over it can be
 * exhaustive without an else branch.
 */
package net.selsania.korona.pos.next.pos.views

import net.selsania.korona.pos.next.shared.views.View
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.SetupStep

sealed interface StandalonePosView: View {
    data class Setup(
        val setupStep: SetupStep
    ): StandalonePosView

    data object Loading: StandalonePosView
}
