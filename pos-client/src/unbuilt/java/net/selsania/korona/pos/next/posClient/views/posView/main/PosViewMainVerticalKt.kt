/*
 * Two private composables for the vertical layout of the main POS view, both relaying one shared
 * set of state holders (tab, sub-tab history, quick-key path and receipt view) unchanged. The
 * pager wraps a full-size HorizontalPager and hands that set to posViewMainVerticalPage for each
 * page, while the update function forwards it to PosViewMainVertical. Because the holders are
 * MutableState objects rather than values, a write made on any page is seen by every other reader
 * and triggers their recomposition.
 */
package net.selsania.korona.pos.next.posClient.views.posView.main

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.posGrid.Tab
import net.selsania.korona.pos.next.posClient.views.posView.PosView

// Full-size horizontal pager; each page is rendered by posViewMainVerticalPage.
@Composable
private fun posViewMainVerticalPager(
    pagerState: PagerState,
    columnScope: ColumnScope,
    mainView: PosView.Main,
    posUI: PosUI,
    scrollStateReceipt: ScrollState,

    receiptViewState: MutableState<String?>,

    quickKeyName: MutableState<String?>,
    quickKeySub: MutableState<String?>,
    quickKeySubHistory: MutableState<MutableList<String>?>,
    currentTabSub: MutableState<String?>,
    currentTabSubHistory: MutableState<MutableList<String>?>,
    currentTab: MutableState<Tab>,
    currentTabName: MutableState<String?>,

    innerPadding: PaddingValues,
) {
    // The caller creates and owns pagerState, which sets the page count and current page. Inside
    // pageContent, `this` is the PagerScope and `page` is the index, and both go last to
    // posViewMainVerticalPage.
    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize(),
        pageContent = { page ->
            posViewMainVerticalPage(columnScope, innerPadding, mainView, posUI, scrollStateReceipt, receiptViewState, quickKeyName, quickKeySub, quickKeySubHistory, currentTabSub, currentTabSubHistory, currentTab, currentTabName, this, page)
        }
    )
}

// Re-invokes PosViewMainVertical with the same state when the composition restarts.
@Composable
private fun posViewMainVerticalUpdate(
    mainView: PosView.Main,
    posUI: PosUI,
    scrollStateReceipt: ScrollState,

    currentTab: MutableState<Tab>,
    currentTabName: MutableState<String?>,
    currentTabSub: MutableState<String?>,
    currentTabSubHistory: MutableState<MutableList<String>?>,

    quickKeyName: MutableState<String?>,
    quickKeySub: MutableState<String?>,
    quickKeySubHistory: MutableState<MutableList<String>?>,

    receiptViewState: MutableState<String?>,
) {
    // Arguments are positional, and several share the type MutableState<String?>. Swapping two of
    // them, such as currentTabSub and quickKeySub, would still compile but would mix their states.
    PosViewMainVertical(mainView, posUI, scrollStateReceipt, currentTab, currentTabName, currentTabSub, currentTabSubHistory, quickKeyName, quickKeySub, quickKeySubHistory, receiptViewState)
}
