/*
 * Renders the portrait point-of-sale screen. An input row sits on top, with a three-page
 * horizontal pager below it, framed by a tab row above and a total-or-back button row underneath.
 * Three LaunchedEffects keep the pager, posUI.tabPage and a local copy of the print-preview value
 * in step, while tab clicks animate the pager directly and the settled page is written back to
 * posUI. Each page picks its content from mainPosView: the receipt page builds translated labels
 * and sends item actions over posUI's websocket, the main page shows quick keys or cash keys, and
 * the actions page shows the selected tab's grid. Sub-grid selections come back through callbacks
 * that push the sub-grid being left onto a history list before storing the new one.
 */
package net.selsania.korona.pos.next.posClient.views.posView.main

import net.selsania.korona.pos.next.shared.components.receipt.ReceiptViewState
import net.selsania.korona.pos.next.posClient.components.PosInput
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.LocalStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.PosLayout
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.BackButton
import net.selsania.korona.pos.next.posClient.components.CashGrid
import net.selsania.korona.pos.next.posClient.components.TotalButton
import net.selsania.korona.pos.next.posClient.components.TransactionFooter
import net.selsania.korona.pos.next.posClient.components.posGrid.PageTypeEnum
import net.selsania.korona.pos.next.posClient.components.posGrid.PosGrid
import net.selsania.korona.pos.next.posClient.components.posGrid.PosGridTabs
import net.selsania.korona.pos.next.posClient.components.posGrid.SubGridType
import net.selsania.korona.pos.next.posClient.components.posGrid.Tab
import net.selsania.korona.pos.next.posClient.views.posView.MainPosView
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.shared.components.receipt.DiscountDialogTranslations
import net.selsania.korona.pos.next.shared.components.receipt.Receipt
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptItemDialogComponent
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptTranslations


/**
 * All tab, quick-key, sub-grid and history state is owned by the caller and passed in as
 * MutableState, so it outlives this composable only as long as the caller keeps it. The
 * PosView.Main receiver supplies mainPosView, which decides what the main page, the actions page
 * and the bottom row show.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PosView.Main.PosViewMainVertical(
    posUI: PosUI,
    scrollStateReceipt: ScrollState,
    currentTab: MutableState<Tab>,
    currentTabName: MutableState<String>,
    currentTabSub: MutableState<UUID?>,
    currentTabSubHistory: MutableState<MutableList<UUID>>,
    quickKeyName: MutableState<String>,
    quickKeySub: MutableState<UUID?>,
    quickKeySubHistory: MutableState<MutableList<UUID>>,
    receiptViewState: MutableState<ReceiptViewState>
) {

    // It starts from the current print-preview value so it already holds a value before the
    // collecting effect below first runs. remember keeps the same state across recompositions, and
    // the effect overwrites it on every later change.
    val lastPageEnum = remember { mutableStateOf(posUI.printPreview.value) }

    // The page count is fixed at three, and page indexes are compared with PosViewVerticalTab
    // ordinals. The reverse-sync effect indexes the enum entries by settled page, so the enum
    // needs at least three entries for every page to map back to one.
    val pagerState: PagerState =
        rememberPagerState(
            pageCount = {
                3
            },
        )

    // Keyed on posUI, so it restarts only when a different PosUI instance arrives. snapshotFlow
    // emits the current tabPage first, so on entry the pager, which starts at page 0, animates to
    // the stored tab. Any later write to tabPage moves the pager the same way.
    LaunchedEffect(posUI) {
        snapshotFlow { posUI.tabPage.value }.collect {
            pagerState.animateScrollToPage(it.ordinal)
        }
    }

    // This is the reverse sync: a swipe writes the page back to posUI once the pager settles, so a
    // jump across pages is not pulled back to a page it passes. The effect above then animates to
    // the page already shown, so the two do not ping-pong.
    LaunchedEffect(posUI) {
        // It stores the enum entry whose index equals the settled page. For example, coming to
        // rest on index 1 writes entries[1] into posUI.tabPage.
        snapshotFlow { pagerState.settledPage }.collect {
            posUI.tabPage.value = PosViewVerticalTab.entries.toTypedArray()[it]
        }
    }

    LaunchedEffect(posUI) {
        // Copies each new print-preview value into lastPageEnum. Like the other two effects, it
        // restarts only when posUI changes.
        snapshotFlow { posUI.printPreview.value }.collect {
            lastPageEnum.value = it
        }
    }

    // The input row stays above the pages; the tab row and the total/back row frame them. Each
    // page applies innerPadding so its content starts below the tab row.
    Column(modifier = Modifier.fillMaxSize().padding(start = 10.dp, end = 10.dp, bottom = 10.dp)) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Column {
            // PosInput sits outside the Scaffold, so the tab row, the pager and the bottom row
            // share only the height left below the input.
            PosInput(posUI = posUI)
        }
    }
    // The Scaffold measures the tab row and the 60dp bottom row and returns their heights as
    // innerPadding, so the bottom inset each page applies includes the button row.
    Scaffold(
        topBar = {
            PagerTabRow(pagerState, this@PosViewMainVertical)
        },
        bottomBar = {
            posViewMainVerticalRowContent(this@PosViewMainVertical, posUI)
        },
    ) { innerPadding ->
    Column(modifier = Modifier.fillMaxWidth()) {

        // Pages are composed by index, and the branches below compare that index with
        // PosViewVerticalTab ordinals. An index that matches none of them renders an empty page.
        HorizontalPager(
            modifier = Modifier,
            state = pagerState,
        ) { page ->
            if (page == PosViewVerticalTab.RECEIPT.ordinal) {
                        Row(modifier = Modifier.fillMaxWidth().padding(innerPadding).weight(4f))
                        {
                            // The transaction is read inside the page, so the receipt page
                            // recomposes when posUI.transaction changes. A null transaction or a
                            // null sales list counts as zero sales.
                            val transaction = posUI.transaction.value
                            val sales = transaction?.sales?.size ?: 0
                            // The current sale count is wrapped in a fresh state for Receipt; for
                            // example, a transaction holding 3 sales passes 3.
                            val salesInReciept = mutableStateOf(sales)
                            // Every label is read from LocalStrings.current at composition time,
                            // so a change of the provided strings rebuilds this object with the
                            // new text.
                            val receiptTranslations = ReceiptTranslations(
                                amount = LocalStrings.current.amount,
                                cashier = LocalStrings.current.cashier,
                                currencyDivider = LocalStrings.current.currencyDivider,
                                customer = LocalStrings.current.customer,
                                customerGroupShort = LocalStrings.current.customerGroupShort,
                                date = LocalStrings.current.date,
                                locale = LocalStrings.current.currentLanguageTag,
                                number = LocalStrings.current.number,
                                numbers = LocalStrings.current.numbers,
                                organizationalUnitShort = LocalStrings.current.organizationalUnitShort,
                                pointOfSale = LocalStrings.current.pointOfSale,
                                receipt = LocalStrings.current.receipt,
                                remove = LocalStrings.current.remove,
                                returnItem = LocalStrings.current.returnItem,
                                manualDiscountAbsolute = LocalStrings.current.manualDiscountAbsolute,
                                manualDiscountRelative = LocalStrings.current.manualDiscountRelative,
                                unredeemedCoupons = LocalStrings.current.unredeemedCoupons,
                                producerFailure = LocalStrings.current.producerFailure,
                                cancelReceipt = LocalStrings.current.cancelReceipt,
                                paymentTerminalError = LocalStrings.current.paymentTerminalError,
                                less = LocalStrings.current.less,
                                discount = LocalStrings.current.discount,
                                warning = LocalStrings.current.warning,
                                close = LocalStrings.current.close,
                                edit = LocalStrings.current.edit,
                                editNote = LocalStrings.current.editNote,
                                image = LocalStrings.current.image,
                            )
                            // The discount dialog reuses the same manual-discount labels as the
                            // receipt for its absolute and relative options.
                            val discountDialogTranslations = DiscountDialogTranslations(
                                absoluteDiscount = LocalStrings.current.manualDiscountAbsolute,
                                relativeDiscount = LocalStrings.current.manualDiscountRelative,
                                value = LocalStrings.current.value,
                                confirm = LocalStrings.current.confirm,
                                removeDiscount = LocalStrings.current.removeDiscount,
                                clear = LocalStrings.current.clear
                            )
                            // Receipt receives the transaction, print-preview and view-state
                            // holders themselves rather than their values, so it reads them on its
                            // own. Item actions come back through the trailing lambda, together
                            // with the dialog that raised them, and are sent over the websocket.
                            Receipt(
                                posUI.transaction,
                                salesInReciept,
                                posUI.printPreview,
                                receiptTranslations,
                                discountDialogTranslations,
                                scrollStateReceipt,
                                receiptViewState,
                            ) { item, clientSendable ->
                                sendClientSendable(posUI, item, clientSendable)
                            }
                        }
                    }
            else
            if (page == PosViewVerticalTab.MAIN.ordinal) {
                // mainPosView comes from the PosView.Main receiver. MAIN shows the quick-key tabs
                // and grid, and TOTAL shows the cash keys above the transaction footer.
                when (mainPosView) {
                    MainPosView.MAIN -> {
                        // quick grid
                        Row(modifier = Modifier.fillMaxWidth().padding(innerPadding).weight(4f))
                        {
                            Column {
                                PosGridTabs(
                                    posUI,
                                    quickKeyName,
                                    quickKeySub,
                                    quickKeySubHistory
                                )
                                // The quick grid always uses the BOOKING layout with QUICK_BUTTON
                                // pages and is given quickKeySub's id as the sub-grid to show. The
                                // callback picks the state to change from the grid type it
                                // receives, so a TAB-type entry here updates currentTabSub rather
                                // than quickKeySub.
                                PosGrid(
                                    posUI = posUI,
                                    pageEnum = PosLayout.PageEnum.BOOKING,
                                    pageTypeEnum = PageTypeEnum.QUICK_BUTTON,
                                    nameCallback = { name -> setQuickKeyName(quickKeyName, name) },
                                    subGridCallback = { gridType: SubGridType?, gridUuid: UUID? ->
                                        onSubGridSelected(
                                            currentTabSub,
                                            quickKeySub,
                                            currentTabSubHistory,
                                            quickKeySubHistory,
                                            gridType,
                                            gridUuid
                                        )
                                    },
                                    subGridId = quickKeySub.value
                                )
                            }
                        }
                    }

                    MainPosView.TOTAL -> {
                        // total keys like cash and such
                        Row(modifier = Modifier.fillMaxWidth().padding(innerPadding).weight(4f))
                        {
                            Column {
                                CashGrid(
                                    posUI = posUI
                                )
                                // CashGrid takes its natural height, and the two weighted rows
                                // then split what is left 1:2. With 300dp left over, the empty row
                                // gets 100dp and the footer gets 200dp.
                                Row(
                                    modifier = Modifier.weight(1f),
                                ) {}
                                Row(
                                    modifier = Modifier.fillMaxWidth().weight(2f).padding(2.dp),
                                ) {
                                    TransactionFooter(posUI = posUI)
                                }
                            }
                        }
                    }
                }
            } else
            if (page == PosViewVerticalTab.ACTIONS.ordinal) {
                Row(modifier = Modifier.fillMaxWidth().padding(innerPadding).weight(4f))
                {
                    Column {
                        PosGridTabs(
                            posUI,
                            currentTab,
                            currentTabName,
                            currentTabSub,
                            currentTabSubHistory
                        )

                        // Maps the selected tab to its grid page type. The when has no else, so
                        // adding a Tab value stops this from compiling until the new value is
                        // mapped.
                        val pageTypeEnum: PageTypeEnum = when (currentTab.value) {
                            Tab.ONE -> PageTypeEnum.TAB_1
                            Tab.TWO -> PageTypeEnum.TAB_2
                            Tab.THREE -> PageTypeEnum.TAB_3
                        }
                        // The same tab position shows BOOKING layout keys in the main view and
                        // PAYMENT layout keys in the total view. Both read their sub-grid from
                        // currentTabSub, and each wires its own name and sub-grid callbacks.
                        when (mainPosView) {
                            MainPosView.MAIN -> {
                                PosGrid(
                                    posUI = posUI,
                                    pageEnum = PosLayout.PageEnum.BOOKING,
                                    pageTypeEnum = pageTypeEnum,
                                    nameCallback = { name ->
                                        setCurrentTabName(
                                            currentTabName,
                                            name
                                        )
                                    },
                                    subGridCallback = { gridType: SubGridType?, gridUuid: UUID? ->
                                        onSubGridSelectedSecond(
                                            currentTabSub = currentTabSub,
                                            quickKeySub = quickKeySub,
                                            currentTabSubHistory = currentTabSubHistory,
                                            quickKeySubHistory = quickKeySubHistory,
                                            subGridType = gridType,
                                            subGridId = gridUuid
                                        )
                                    },
                                    subGridId = currentTabSub.value
                                )
                            }

                            MainPosView.TOTAL -> {
                                PosGrid(
                                    posUI = posUI,
                                    pageEnum = PosLayout.PageEnum.PAYMENT,
                                    pageTypeEnum = pageTypeEnum,
                                    nameCallback = { name ->
                                        setCurrentTabNameSecond(
                                            currentTabName,
                                            name
                                        )
                                    },
                                    subGridCallback = { gridType: SubGridType?, gridUuid: UUID? ->
                                        onSubGridSelectedThird(
                                            currentTabSub = currentTabSub,
                                            quickKeySub = quickKeySub,
                                            currentTabSubHistory = currentTabSubHistory,
                                            quickKeySubHistory = quickKeySubHistory,
                                            subGridType = gridType,
                                            subGridId = gridUuid
                                        )
                                    },
                                    subGridId = currentTabSub.value
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    }
    }
}

/**
 * Tab content runs in a ColumnScope, so the icon sits above its label. The icon has no content
 * description because the text beside it names the tab.
 */
@Composable
private fun ColumnScope.ReceiptTabContent() {
    Icon(imageVector = Icons.Default.Receipt, contentDescription = null)
    Text(text = LocalStrings.current.receipt)
}

/**
 * The middle tab follows mainPosView: it shows a sell icon with the book label while booking, and
 * a payments icon with the pay label in the total view.
 */
@Composable
private fun ColumnScope.MainTabItemContent(mainView: PosView.Main) {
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
 * Implements the suspend lambda type that launch accepts, so an instance can be handed to launch
 * as the coroutine body that animates to the receipt page.
 */
private class ReceiptTabClick(
    private val pagerState: PagerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(PosViewVerticalTab.RECEIPT.ordinal)
    }

}

/**
 * Same pattern as the receipt click, targeting the main page.
 */
private class MainTabClick(
    private val pagerState: PagerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(PosViewVerticalTab.MAIN.ordinal)
    }
}

/**
 * Same pattern as the receipt click, targeting the actions page.
 */
private class ActionsTabClick(
    private val pagerState: PagerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(PosViewVerticalTab.ACTIONS.ordinal)
    }
}

// Each tab scrolls the pager to its own page when clicked.
@Composable
private fun PagerTabs(pagerState: PagerState, mainView: PosView.Main) {
    // currentPage is the page nearest the snap position, so the highlight moves to a new tab while
    // a swipe is still under way.
    val isReceipt = pagerState.currentPage == PosViewVerticalTab.RECEIPT.ordinal
    // Keyed on pagerState, so the click lambda survives recomposition and is rebuilt only for a
    // new pager. Each click launches in the composition's scope, whose frame clock the animation needs.
    val scope = rememberCoroutineScope()
    val onReceiptClick: () -> Unit = remember(pagerState) {
        { scope.launch(block = ReceiptTabClick(pagerState)) }
    }
    Tab(
        selected = isReceipt,
        onClick = onReceiptClick,
    ) {
        ReceiptTabContent()
    }

    val isMain = pagerState.currentPage == PosViewVerticalTab.MAIN.ordinal
    val onMainClick: () -> Unit = remember(pagerState) {
        { scope.launch(block = MainTabClick(pagerState)) }
    }
    Tab(
        selected = isMain,
        onClick = onMainClick,
    ) {
        MainTabItemContent(mainView)
    }

    val isActions = pagerState.currentPage == PosViewVerticalTab.ACTIONS.ordinal
    val onActionsClick: () -> Unit = remember(pagerState) {
        { scope.launch(block = ActionsTabClick(pagerState)) }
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
    // The indicator index and each tab's selected flag read the same currentPage, so the indicator
    // and the highlighted tab always agree.
    TabRow(selectedTabIndex = pagerState.currentPage) {
        PagerTabs(pagerState, mainView)
    }
}

// Row content that switches between the total and back buttons depending on the main view.
@Composable
private fun posViewMainVerticalRowContent(posView: PosView.Main, posUI: PosUI) {
    // The row has a fixed 60dp height, which the Scaffold reserves at the bottom of every page.
    Row(
        Modifier
            .fillMaxWidth()
            .height(60.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        when(posView.mainPosView) {
            MainPosView.MAIN -> {
                Column (verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                    TotalButton(posUI)
                }
            }
            MainPosView.TOTAL -> {
                Column (verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                    BackButton(posUI)
                }
            }
        }
    }
}

// Private helpers that send a message over the websocket and that update the
// selected sub-grid, its history and the current tab name or quick-key name.
private fun sendClientSendable(
    posUI: PosUI,
    receiptItemDialog: ReceiptItemDialogComponent?,
    clientSendable: ClientSendable
) {
    // The dialog is hidden from the lambda handed to send. If no websocket is set, nothing is sent
    // and a shown dialog stays open; a null dialog is simply skipped.
    posUI.posWebsocket.value?.send(clientSendable) {
        receiptItemDialog?.hide()
    }
}

private fun setQuickKeyName(quickKeyName: MutableState<String>, it: String) {
    quickKeyName.value = it
}

/**
 * Records the sub-grid being left in the matching history list, then switches to the new one. For
 * example, with quickKeySub = A, a QUICK_BUTTON selection of B leaves the quick-key history ending
 * in A and sets quickKeySub to B. A null current id is not recorded, and a null type changes
 * nothing.
 */
private fun onSubGridSelected(
    currentTabSub: MutableState<UUID?>,
    quickKeySub: MutableState<UUID?>,
    currentTabSubHistory: MutableState<MutableList<UUID>>,
    quickKeySubHistory: MutableState<MutableList<UUID>>,
    subGridType: SubGridType?,
    subGridId: UUID?
) {
    when (subGridType) {
        SubGridType.TAB -> {
            // The history list is changed in place inside its state, so this add alone does not
            // notify Compose; only the assignment on the next line signals a change.
            currentTabSub.value?.let { currentTabSubHistory.value.add(it) }
            currentTabSub.value = subGridId
        }

        SubGridType.QUICK_BUTTON -> {
            quickKeySub.value?.let { quickKeySubHistory.value.add(it) }
            quickKeySub.value = subGridId
        }

        null -> {}
    }
}

private fun setCurrentTabName(currentTabName: MutableState<String>, it: String) {
    currentTabName.value = it
}

/**
 * Behaves the same as onSubGridSelected: the grid type, not the grid that called, chooses which
 * sub-grid state and which history change.
 */
private fun onSubGridSelectedSecond(
    currentTabSub: MutableState<UUID?>,
    quickKeySub: MutableState<UUID?>,
    currentTabSubHistory: MutableState<MutableList<UUID>>,
    quickKeySubHistory: MutableState<MutableList<UUID>>,
    subGridType: SubGridType?,
    subGridId: UUID?
) {
    when (subGridType) {
        SubGridType.TAB -> {
            currentTabSub.value?.let { currentTabSubHistory.value.add(it) }
            currentTabSub.value = subGridId
        }

        SubGridType.QUICK_BUTTON -> {
            quickKeySub.value?.let { quickKeySubHistory.value.add(it) }
            quickKeySub.value = subGridId
        }

        null -> {}
    }
}

private fun setCurrentTabNameSecond(currentTabName: MutableState<String>, it: String) {
    currentTabName.value = it
}

/**
 * Same logic again, used by the actions page's payment grid.
 */
private fun onSubGridSelectedThird(
    currentTabSub: MutableState<UUID?>,
    quickKeySub: MutableState<UUID?>,
    currentTabSubHistory: MutableState<MutableList<UUID>>,
    quickKeySubHistory: MutableState<MutableList<UUID>>,
    subGridType: SubGridType?,
    subGridId: UUID?
) {
    when (subGridType) {
        SubGridType.TAB -> {
            currentTabSub.value?.let { currentTabSubHistory.value.add(it) }
            currentTabSub.value = subGridId
        }

        SubGridType.QUICK_BUTTON -> {
            quickKeySub.value?.let { quickKeySubHistory.value.add(it) }
            quickKeySub.value = subGridId
        }

        null -> {}
    }
}
