package net.selsania.korona.pos.next.posClient.views.posView.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.lyricist.LocalStrings

import kotlinx.uuid.UUID

import net.selsania.korona.pos.next.model.app.message.PosLayout
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.CashGrid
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
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptTranslations

// Pages of the vertical main view, in pager order.
enum class PosViewVerticalTab {
    /**
     * The pager uses these ordinals as page indices in both directions, so reordering the entries
     * reorders the pages, and adding one needs a matching change to the page count.
     */
    RECEIPT,
    MAIN,
    ACTIONS
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PosView.Main.PosViewMainVertical(posUI: PosUI) {

    val scrollStateReceipt = rememberScrollState()
    val receiptViewState = remember { mutableStateOf(false) }

    // This runs on every recomposition, so the value from posUI replaces whatever the receipt last
    // wrote into receiptViewState.
    receiptViewState.value = posUI.receiptExpanded.value

    // The quick-key grid on the MAIN page uses this state. The ACTIONS page reads and writes
    // quickKeySub and quickKeySubHistory too.
    val quickKeyName = remember { mutableStateOf("") }
    val quickKeySub = remember { mutableStateOf<UUID?>(null) }
    val quickKeySubHistory = remember { mutableStateOf<List<UUID>?>(null) }

    // The tab grids on the ACTIONS page use this state. It is shared by the MAIN and TOTAL modes,
    // so a stored sub grid survives a mode switch.
    val currentTabSub = remember { mutableStateOf<UUID?>(null) }
    val currentTab = remember { mutableStateOf<Tab>(Tab.ONE) }
    val currentTabSubHistory = remember { mutableStateOf<List<UUID>?>(null) }
    val currentTabName = remember { mutableStateOf("Tab 1") }

    // This starts from the print preview value at first composition and then follows it through
    // the effect below.
    val lastPageEnum = remember { mutableStateOf(posUI.printPreview.value) }

    // The page count must equal the number of PosViewVerticalTab entries. The effect below indexes
    // the entries by page, and a larger count would go out of bounds.
    val pagerState: PagerState =
        rememberPagerState(
            pageCount = {
                3
            },
        )

    // snapshotFlow emits the current value first, so on start the pager scrolls to the tab stored
    // in posUI. Both sync effects restart when posUI changes.
    LaunchedEffect(posUI) {
        snapshotFlow { posUI.tabPage.value }.collect {
            pagerState.animateScrollToPage(it.ordinal)
        }
    }

    // This is the reverse sync: a swipe writes the page back to posUI. The effect above then
    // animates to the page already shown, so the two do not ping-pong.
    LaunchedEffect(posUI) {
        snapshotFlow { pagerState.currentPage }.collect {
            posUI.tabPage.value = PosViewVerticalTab.entries.toTypedArray()[it]
        }
    }

    // This keeps lastPageEnum in step with later print preview changes. The remember above only
    // captured the first value.
    LaunchedEffect(posUI) {
        snapshotFlow { posUI.printPreview.value }.collect {
            lastPageEnum.value = it
        }
    }

    // The empty app bar only reserves the safe drawing insets. Each page applies innerPadding so
    // its content starts below the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {},
                actions = {},
                windowInsets = WindowInsets.safeDrawing
            )
        }
    ) { innerPadding ->
    Column(modifier = Modifier.fillMaxWidth()) {

        HorizontalPager(
            modifier = Modifier,
            state = pagerState,
        ) { page ->
            if (page == PosViewVerticalTab.RECEIPT.ordinal) {
                        Row(modifier = Modifier.fillMaxWidth().padding(innerPadding).weight(4f))
                        {
                            val transaction = posUI.transaction.value
                            // With no transaction this is 0.
                            val sales = transaction?.sales?.size ?: 0
                            // This is not remembered, so each recomposition of this page rebuilds
                            // it from the current sales count.
                            val salesInReciept = mutableStateOf(sales)
                            val receiptTranslations = ReceiptTranslations(
                                amount = LocalStrings.current.amount,
                                cashier = LocalStrings.current.cashier,
                                currency = LocalStrings.current.currencyDivider,
                                customer = LocalStrings.current.customer,
                                customerGroup = LocalStrings.current.customerGroupShort,
                                date = LocalStrings.current.date,
                                languageTag = LocalStrings.current.currentLanguageTag,
                                number = LocalStrings.current.number,
                                numbers = LocalStrings.current.numbers,
                                organizationalUnit = LocalStrings.current.organizationalUnitShort,
                                pos = LocalStrings.current.pointOfSale,
                                receipt = LocalStrings.current.receipt,
                                remove = LocalStrings.current.remove,
                                returnItem = LocalStrings.current.returnItem,
                                manualDiscountAbsolute = LocalStrings.current.manualDiscountAbsolute,
                                manualDiscountRelative = LocalStrings.current.manualDiscountRelative,
                                unredeemedCoupons = LocalStrings.current.unredeemedCoupons,
                                producerFailure = LocalStrings.current.producerFailure,
                                transactionName = LocalStrings.current.cancelReceipt,
                            )
                            val discountDialogTranslations = DiscountDialogTranslations(
                                manualDiscountAbsolute = LocalStrings.current.manualDiscountAbsolute,
                                manualDiscountRelative = LocalStrings.current.manualDiscountRelative,
                                discountDialogValue = LocalStrings.current.value,
                                setDiscount = LocalStrings.current.confirm,
                                removeDiscount = LocalStrings.current.removeDiscount
                            )
                            Receipt(
                                transaction = posUI.transaction,
                                selectedSales = salesInReciept,
                                printPreview = posUI.printPreview,
                                receiptTranslations = receiptTranslations,
                                discountDialogTranslations = discountDialogTranslations,
                                scrollState = scrollStateReceipt,
                                expanded = receiptViewState,
                                itemHandler = { item, clientSendable ->
                                    receiptItemHandler(posUI, item, clientSendable)
                                },
                            )
                        }
                    }
            else
            if (page == PosViewVerticalTab.MAIN.ordinal) {
                // The middle page shows the quick-key grid while booking and the cash grid in
                // total mode.
                when (mainPosView) {
                    MainPosView.MAIN -> {
                        // quick grid
                        Row(modifier = Modifier.fillMaxWidth().padding(innerPadding).weight(4f))
                        {
                            Column {
                                PosGridTabs(
                                    posUI = posUI,
                                    topLevelTabName = quickKeyName,
                                    topLevelTabSub = quickKeySub,
                                    topLevelTabSubHistory = quickKeySubHistory
                                )
                                // Passing storedSub lets the grid reopen the sub grid last
                                // selected when the page is composed again.
                                PosGrid(
                                    posUI = posUI,
                                    pageEnum = PosLayout.PageEnum.BOOKING,
                                    pageTypeEnum = PageTypeEnum.QUICK_BUTTON,
                                    changeTabName = { name -> mainQuickNameChanged(quickKeyName, name) },
                                    subGridSwitched = { gridType, gridUuid ->
                                        mainQuickGridSelected(
                                            currentTabSub,
                                            quickKeySub,
                                            currentTabSubHistory,
                                            quickKeySubHistory,
                                            gridType,
                                            gridUuid
                                        )
                                    },
                                    storedSub = quickKeySub.value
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
                                // This empty row takes one weight share, so the footer below gets
                                // two thirds of the space left under the cash grid.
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

                        // The exhaustive when maps each tab to its own page type. A new Tab value
                        // makes this fail to compile until it is mapped.
                        val pageTypeEnum: PageTypeEnum = when (currentTab.value) {
                            Tab.ONE -> PageTypeEnum.TAB_1
                            Tab.TWO -> PageTypeEnum.TAB_2
                            Tab.THREE -> PageTypeEnum.TAB_3
                        }
                        // The same tab row drives both modes. Only the layout page differs:
                        // BOOKING in main mode and PAYMENT in total mode.
                        when (mainPosView) {
                            MainPosView.MAIN -> {
                                PosGrid(
                                    posUI = posUI,
                                    pageEnum = PosLayout.PageEnum.BOOKING,
                                    pageTypeEnum = pageTypeEnum,
                                    changeTabName = { name ->
                                        actionsTabNameChanged(
                                            currentTabName,
                                            name
                                        )
                                    },
                                    subGridSwitched = { gridType: SubGridType, gridUuid: UUID? ->
                                        actionsTabGridSelected(
                                            currentTabSub = currentTabSub,
                                            quickKeySub = quickKeySub,
                                            currentTabSubHistory = currentTabSubHistory,
                                            quickKeySubHistory = quickKeySubHistory,
                                            gridType = gridType,
                                            gridUuid = gridUuid
                                        )
                                    },
                                    storedSub = currentTabSub.value
                                )
                            }

                            // In total mode, name changes and sub grid switches go to the total
                            // handlers but still write the shared tab state, so the selection is
                            // kept on returning to main mode.
                            MainPosView.TOTAL -> {
                                PosGrid(
                                    posUI = posUI,
                                    pageEnum = PosLayout.PageEnum.PAYMENT,
                                    pageTypeEnum = pageTypeEnum,
                                    changeTabName = { name ->
                                        actionsTotalNameChanged(
                                            currentTabName,
                                            name
                                        )
                                    },
                                    subGridSwitched = { gridType: SubGridType, gridUuid: UUID? ->
                                        actionsTotalGridSelected(
                                            currentTabSub = currentTabSub,
                                            quickKeySub = quickKeySub,
                                            currentTabSubHistory = currentTabSubHistory,
                                            quickKeySubHistory = quickKeySubHistory,
                                            gridType = gridType,
                                            gridUuid = gridUuid
                                        )
                                    },
                                    storedSub = currentTabSub.value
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
