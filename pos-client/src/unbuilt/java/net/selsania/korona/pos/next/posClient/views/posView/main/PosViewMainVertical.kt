/*
 * Builds the portrait POS screen as a horizontal pager whose page indexes are PosViewVerticalTab
 * ordinals, inside a Scaffold with a page-tracking top bar and a totals bar below. Most page
 * content is read directly from posUI.posViewModel: payment providers, a receipt built from either
 * a live order or a design preview, tab grids for the menu and actions pages, and a main page
 * chosen by the view model's current POS view. The caller's tab, sub-grid and history states are
 * passed unchanged to the grid components, together with the Scaffold padding.
 */
package net.selsania.korona.pos.next.posClient.views.posView.main

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.PosInput
import net.selsania.korona.pos.next.posClient.components.posGrid.Tab
import net.selsania.korona.pos.next.posClient.views.posView.MainPosView
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptViewState

// Lays out the main vertical POS view: a padded column holding the input area and, for the main and
// total views, a scaffold with its top bar, bottom bar and content.
@Composable
fun PosView.Main.PosViewMainVertical(
    posUI: PosUI,
    scrollStateReceipt: ScrollState,
    currentTab: MutableState<Tab>,
    currentTabName: MutableState<String>,
    currentTabSub: MutableState<UUID?>,
    currentTabSubHistory: MutableState<List<UUID>>,
    quickKeyName: MutableState<String>,
    quickKeySub: MutableState<UUID?>,
    quickKeySubHistory: MutableState<List<UUID>>,
    receiptViewState: MutableState<ReceiptViewState>
) {
    // The page count comes from PosViewVerticalTab.entries, so every enum entry gets exactly one
    // page. The pager starts on MAIN's index instead of page 0.
    val pagerState = rememberPagerState(initialPage = PosViewVerticalTab.MAIN.ordinal) { PosViewVerticalTab.entries.size }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The receiver's mainPosView decides whether anything is drawn: MAIN and TOTAL share one
        // layout, and any other value leaves the column empty. Inside the pager, page content is
        // chosen from the view model's currentPosView instead.
        when (mainPosView) {
            MainPosView.MAIN,
                MainPosView.TOTAL -> {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Column {
                        PosInput(
                            posUI = posUI,
                        )
                    }
                }

                // paddingValues covers the tab row above and the totals bar below. Each page
                // either applies its top and bottom parts or passes it on. The pager composes one
                // page on each side of the visible one, and each page fills the full width, so a
                // neighbouring page is already built before a swipe reaches it.
                Scaffold(
                    topBar = {
                        TopBar(pagerState)
                    },
                    bottomBar = {
                        TotalBar(this@PosViewMainVertical, posUI)
                    },
                    content = { paddingValues ->
                        val activeTab = posUI.posViewModel.currentPosView
                        HorizontalPager(
                            state = pagerState,
                            pageSize = PageSize.Fill,
                            beyondViewportPageCount = 1,
                            userScrollEnabled = true,
                            reverseLayout = false,
                            contentPadding = PaddingValues(0.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.fillMaxWidth(),
                        ) { page ->
                            when (page) {
                                // The payment page applies only the top and bottom insets, with no
                                // side inset, and centres the admin provider component at the top.
                                PosViewVerticalTab.PAYMENT.ordinal -> {
                                    Column(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .padding(
                                                top = paddingValues.calculateTopPadding(),
                                                bottom = paddingValues.calculateBottomPadding(),
                                                start = 0.dp,
                                                end = 0.dp,
                                            ),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        Column(
                                            modifier = Modifier
                                                .fillMaxSize(),
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.CenterHorizontally
                                        ) {
                                            PosComponentAdminProviders(posUI)
                                        }
                                    }
                                }
                                // The receipt page adds a 32dp start inset. It makes the same
                                // receipt choice as the TOTAL case on the main page.
                                PosViewVerticalTab.TOTAL.ordinal -> {
                                    Column(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .padding(
                                                top = paddingValues.calculateTopPadding(),
                                                bottom = paddingValues.calculateBottomPadding(),
                                                start = 32.dp,
                                                end = 0.dp,
                                            ),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // When there is no order, the receipt is drawn as a
                                        // preview from the design, the logo and the preview HTML
                                        // with isPreview set. Otherwise the view model's order is
                                        // drawn without a logo or preview flag.
                                        if (posUI.posViewModel.posOrder == null) {
                                            ReceiptPos(
                                                scrollState = scrollStateReceipt,
                                                receiptText = receiptViewState,
                                                receiptDesign = posUI.posViewModel.posReceiptDesign,
                                                logo = posUI.posViewModel.posReceiptDesignLogo,
                                                isPreview = true,
                                                previewHTML = posUI.posViewModel.posDesign
                                            )
                                        } else {
                                            // This branch runs only after the check above found
                                            // posOrder non-null, which the !! relies on.
                                            ReceiptPos(
                                                scrollState = scrollStateReceipt,
                                                receiptText = receiptViewState,
                                                posOrder = posUI.posViewModel.posOrder!!,
                                                receiptDesign = posUI.posViewModel.posReceiptDesign,
                                                previewHTML = posUI.posViewModel.posDesign
                                            )
                                        }
                                    }
                                }
                                // The menu and actions pages differ only in their tab argument.
                                // Neither applies paddingValues here; both pass it into
                                // PosComponentTabGrid along with the caller's states and the view
                                // model's current category.
                                PosViewVerticalTab.MENU.ordinal -> {
                                    Column(
                                        modifier = Modifier.fillMaxSize(),
                                    ) {
                                        Column(
                                            modifier = Modifier
                                                .fillMaxSize(),
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.CenterHorizontally
                                        ) {
                                            PosComponentTabGrid(
                                                posUI = posUI,
                                                currentCategories = posUI.posViewModel.currentCategory,
                                                modifier = Modifier.fillMaxSize(),
                                                currentTab = currentTab,
                                                currentTabName = currentTabName,
                                                currentTabSub = currentTabSub,
                                                currentTabSubHistory = currentTabSubHistory,
                                                quickKeyName = quickKeyName,
                                                quickKeySub = quickKeySub,
                                                quickKeySubHistory = quickKeySubHistory,
                                                paddingValues = paddingValues,
                                                posView = activeTab,
                                                tab = Tab.MENU
                                            )
                                        }
                                    }
                                }
                                // Shows the same grid as the menu page, but with Tab.ACTIONS.
                                PosViewVerticalTab.ACTIONS.ordinal -> {
                                    Column(
                                        modifier = Modifier.fillMaxSize(),
                                    ) {
                                        Column(
                                            modifier = Modifier
                                                .fillMaxSize(),
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.CenterHorizontally
                                        ) {
                                            PosComponentTabGrid(
                                                posUI = posUI,
                                                currentCategories = posUI.posViewModel.currentCategory,
                                                modifier = Modifier.fillMaxSize(),
                                                currentTab = currentTab,
                                                currentTabName = currentTabName,
                                                currentTabSub = currentTabSub,
                                                currentTabSubHistory = currentTabSubHistory,
                                                quickKeyName = quickKeyName,
                                                quickKeySub = quickKeySub,
                                                quickKeySubHistory = quickKeySubHistory,
                                                paddingValues = paddingValues,
                                                posView = activeTab,
                                                tab = Tab.ACTIONS
                                            )
                                        }
                                    }
                                }
                                PosViewVerticalTab.MAIN.ordinal -> {
                                    // activeTab is the view model's currentPosView, read when the
                                    // Scaffold content composes, not the receiver's mainPosView.
                                    // This page can therefore show the receipt, the main grid or
                                    // the supply view while the outer layout still follows the
                                    // receiver.
                                    when(activeTab) {
                                        MainPosView.TOTAL -> {
                                            Column(
                                                modifier = Modifier
                                                    .fillMaxSize()
                                                    .padding(
                                                        top = paddingValues.calculateTopPadding(),
                                                        bottom = paddingValues.calculateBottomPadding(),
                                                        start = 32.dp,
                                                        end = 0.dp,
                                                    ),
                                                verticalArrangement = Arrangement.Top,
                                                horizontalAlignment = Alignment.CenterHorizontally
                                            ) {
                                                // Makes the same preview-or-order choice as the
                                                // receipt page.
                                                if (posUI.posViewModel.posOrder == null) {
                                                    ReceiptPos(
                                                        scrollState = scrollStateReceipt,
                                                        receiptText = receiptViewState,
                                                        receiptDesign = posUI.posViewModel.posReceiptDesign,
                                                        logo = posUI.posViewModel.posReceiptDesignLogo,
                                                        isPreview = true,
                                                        previewHTML = posUI.posViewModel.posDesign
                                                    )
                                                } else {
                                                    ReceiptPos(
                                                        scrollState = scrollStateReceipt,
                                                        receiptText = receiptViewState,
                                                        posOrder = posUI.posViewModel.posOrder!!,
                                                        receiptDesign = posUI.posViewModel.posReceiptDesign,
                                                        previewHTML = posUI.posViewModel.posDesign
                                                    )
                                                }
                                            }
                                        }
                                        MainPosView.MAIN -> {
                                            Column(
                                                modifier = Modifier.fillMaxSize(),
                                            ) {
                                                Column(
                                                    modifier = Modifier
                                                        .fillMaxSize(),
                                                    verticalArrangement = Arrangement.Top,
                                                    horizontalAlignment = Alignment.CenterHorizontally
                                                ) {
                                                    // The main grid receives the same caller states,
                                                    // categories and padding as the tab grids, but no
                                                    // tab argument.
                                                    PosComponentMainGrid(
                                                        posUI = posUI,
                                                        currentTab = currentTab,
                                                        currentTabName = currentTabName,
                                                        currentTabSub = currentTabSub,
                                                        currentTabSubHistory = currentTabSubHistory,
                                                        quickKeyName = quickKeyName,
                                                        quickKeySub = quickKeySub,
                                                        quickKeySubHistory = quickKeySubHistory,
                                                        currentCategories = posUI.posViewModel.currentCategory,
                                                        paddingValues = paddingValues,
                                                        posView = activeTab
                                                    )
                                                }
                                            }
                                        }
                                        else -> {
                                            // Any current view other than TOTAL or MAIN shows the
                                            // supply component, centred at the top with no inset.
                                            Column(
                                                modifier = Modifier
                                                    .fillMaxSize(),
                                                verticalArrangement = Arrangement.Top,
                                                horizontalAlignment = Alignment.CenterHorizontally
                                            ) {
                                                PosComponentSupplyMenInv(posUI)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}

/**
 * The selected index is taken from pagerState.currentPage, which is read as snapshot state, so the
 * row recomposes whenever the nearest page changes.
 */
@Composable
private fun TopBar(pagerState: PagerState) {
    PrimaryTabRow(
        selectedTabIndex = pagerState.currentPage,
    ) {
    }
}

/**
 * fillMaxWidth followed by wrapContentWidth lets the column measure at its content's width and
 * centres it within the full width, with the 10dp horizontal padding applied inside. The bar's
 * height comes from the PosView.Main receiver, while the total state, top view, selection flag and
 * navigation come from posUI and its view model.
 */
@Composable
private fun TotalBar(posView: PosView.Main, posUI: PosUI) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth()
            .padding(horizontal = 10.dp),
        verticalArrangement = Arrangement.Top
    ) {
        PosViewMainTotal(
            height = posView.totalHeight,
            totalState = posUI.totalState,
            topPosView = posUI.posViewModel.currentTopPosView,
            hasSelection = posUI.posViewModel.hasReceiptSelection,
            navigation = posUI.navigationLogic
        )
    }
}
