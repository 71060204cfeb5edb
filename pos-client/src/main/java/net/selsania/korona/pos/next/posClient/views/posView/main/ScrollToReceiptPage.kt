/*
 * Jumps the pager without animation to the RECEIPT ordinal, suspending until the scroll completes.
 */
package net.selsania.korona.pos.next.posClient.views.posView.main

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToReceiptPage(
    pagerState: PagerState,
) = pagerState.scrollToPage(PosViewVerticalTab.RECEIPT.ordinal)
