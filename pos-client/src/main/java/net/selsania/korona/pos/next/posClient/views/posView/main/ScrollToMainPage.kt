/*
 * Jumps the pager without animation to the MAIN ordinal, suspending until the scroll completes.
 */
package net.selsania.korona.pos.next.posClient.views.posView.main

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToMainPage(
    pagerState: PagerState,
) = pagerState.scrollToPage(PosViewVerticalTab.MAIN.ordinal)
