package net.selsania.korona.pos.next.sco.views

import net.selsania.korona.pos.next.sharedPos.components.setupSteps.SetupStep

/**
 * Represents the currently active top-level view inside the Standalone SCO experience.
 */
sealed interface StandaloneScoView {

    /**
     * A full-screen loading indicator.
     */
    object Loading : StandaloneScoView

    /**
     * The Setup screen for the contained [setupStep] is active.
     */
    data class Setup(val setupStep: SetupStep) : StandaloneScoView
}
