package net.selsania.korona.pos.next.posClient.views.posView.main

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.lyricist.LocalStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.posClient.views.posView.MainPosView
import net.selsania.korona.pos.next.posClient.views.posView.PosView

@Composable
private fun ColumnScope.ReceiptTabContent() {
    // No content description, since the text label beside the icon names the tab.
    Icon(imageVector = Icons.Default.Receipt, contentDescription = null)
    Text(text = LocalStrings.current.receipt)
}

@Composable
private fun ColumnScope.MainTabItemContent(mainView: PosView.Main) {
    // The middle tab's icon and label follow the current main view: book for MAIN, pay for TOTAL.
    when (mainView.mainPosView) {
        MainPosView.MAIN -> {
            Icon(imageVector = Icons.Default.Sell, contentDescription = null)
            Text(text = LocalStrings.current.book)
        }
        MainPosView.TOTAL -> {
            Icon(imageVector = Icons.Default.Payments, contentDescription = null)
            Text(text = LocalStrings.current.pay)
        }
    }
}

@Composable
private fun ColumnScope.ActionsTabContent() {
    Icon(imageVector = Icons.Default.Apps, contentDescription = null)
    Text(text = LocalStrings.current.actions)
}

/**
 * The CoroutineScope receiver is unused; invoking this only animates the pager to the receipt
 * page.
 */
private class ReceiptTabClick(
    private val pagerState: PagerState,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(PosViewVerticalTab.RECEIPT.ordinal)
    }

}

private class MainTabClick(
    private val pagerState: PagerState,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(PosViewVerticalTab.MAIN.ordinal)
    }
}

private class ActionsTabClick(
    private val pagerState: PagerState,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(PosViewVerticalTab.ACTIONS.ordinal)
    }
}

// Each tab scrolls the pager to its own page when clicked.
@Composable
private fun PagerTabs(pagerState: PagerState, mainView: PosView.Main) {
    // Tabs must stay in PosViewVerticalTab ordinal order, because each tab's selection and scroll
    // target use its ordinal as the page index.
    val isReceipt = pagerState.currentPage == PosViewVerticalTab.RECEIPT.ordinal
    // Keyed on pagerState, so the click lambda survives recomposition and is rebuilt only for a
    // new pager. Each click launches in its own MainScope, independent of this composition.
    val onReceiptClick: () -> Unit = remember(pagerState) {
        { MainScope().launch(block = ReceiptTabClick(pagerState)) }
    }
    Tab(
        selected = isReceipt,
        onClick = onReceiptClick,
    ) {
        ReceiptTabContent()
    }

    val isMain = pagerState.currentPage == PosViewVerticalTab.MAIN.ordinal
    val onMainClick: () -> Unit = remember(pagerState) {
        { MainScope().launch(block = MainTabClick(pagerState)) }
    }
    Tab(
        selected = isMain,
        onClick = onMainClick,
    ) {
        MainTabItemContent(mainView)
    }

    val isActions = pagerState.currentPage == PosViewVerticalTab.ACTIONS.ordinal
    val onActionsClick: () -> Unit = remember(pagerState) {
        { MainScope().launch(block = ActionsTabClick(pagerState)) }
    }
    Tab(
        selected = isActions,
        onClick = onActionsClick,
    ) {
        ActionsTabContent()
    }
}

@Composable
private fun PagerTabRow(pagerState: PagerState, mainView: PosView.Main) {
    // The indicator uses the pager's current page as a tab index, so PagerTabs must emit exactly
    // one tab per page, in page order.
    TabRow(selectedTabIndex = pagerState.currentPage) {
        PagerTabs(pagerState, mainView)
    }
}
