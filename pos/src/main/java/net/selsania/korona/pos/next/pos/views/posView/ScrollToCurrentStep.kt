/*
 * Scrolls a pager to the page of the setup step the setup UI is showing, using that step's
 * position in the given step list as the page index.
 */
package net.selsania.korona.pos.next.pos.views.posView

import androidx.compose.foundation.pager.PagerState
import net.selsania.korona.pos.next.pos.SetupUI
import net.selsania.korona.pos.next.pos.views.StandalonePosView
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.SetupStep

suspend fun scrollToCurrentStep(pagerState: PagerState, setupSteps: List<SetupStep>, setupUI: SetupUI) {
    // Requires the current view to be a Setup view; any other view makes this cast throw.
    val currentStandalonePosView = setupUI.currentStandalonePosView.value as StandalonePosView.Setup
    val currentStep = currentStandalonePosView.setupStep
    // Gives -1 when the current step is not in the list.
    val index = setupSteps.indexOf(currentStep)
    pagerState.scrollToPage(index)
}
