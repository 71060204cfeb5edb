/*
 * Lays out the horizontal point-of-sale screen as three side-by-side columns. On the left is a
 * fixed-width receipt column, in the middle a flexible column with the quick-key grid or cash grid
 * above the transaction footer, and on the right a fixed-width column of tabbed product or payment
 * grids. The caller owns all selection state: the tab, the grid names, the open sub-grid ids and
 * their history lists. This code only reads that state and writes it back through callbacks handed
 * to PosGrid, PosGridTabs and the bottom buttons. The receiver's mainPosView switches both the
 * middle and the right column between booking (MAIN) and payment (TOTAL) content.
 */
package net.selsania.korona.pos.next.posClient.views.posView.main

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.LocalStrings
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.PosLayout
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.BackButton
import net.selsania.korona.pos.next.posClient.components.CashGrid
import net.selsania.korona.pos.next.posClient.components.PosInput
import net.selsania.korona.pos.next.posClient.components.TotalButton
import net.selsania.korona.pos.next.posClient.components.TransactionFooter
import net.selsania.korona.pos.next.posClient.components.posGrid.PageTypeEnum
import net.selsania.korona.pos.next.posClient.components.posGrid.PosGrid
import net.selsania.korona.pos.next.posClient.components.posGrid.PosGridTabs
import net.selsania.korona.pos.next.posClient.components.posGrid.SubGridType
import net.selsania.korona.pos.next.posClient.components.posGrid.Tab
import net.selsania.korona.pos.next.posClient.components.posInputExecute
import net.selsania.korona.pos.next.posClient.views.posView.MainPosView
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.shared.components.NumberPad
import net.selsania.korona.pos.next.shared.components.NumberPadType
import net.selsania.korona.pos.next.shared.components.receipt.DiscountDialogTranslations
import net.selsania.korona.pos.next.shared.components.receipt.Receipt
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptItemDialogComponent
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptTranslations
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptViewState
import net.selsania.korona.pos.next.shared.theme.IsDesktop

/**
 * The current* states drive the right-hand tab grid and the quickKey* states drive the middle
 * quick-key grid. Each history list is appended to in place rather than replaced, so an add alone
 * does not notify Compose observers. Only the assignment to the matching sub-grid state that
 * follows it does.
 */
@Composable
fun PosView.Main.PosViewMainHorizontal(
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

    // There is no top padding, so the receipt and the grids start flush with the top edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 8.dp, end = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // Only the middle column has a weight, so it takes all width left after the fixed 330dp
        // and 230dp columns. For example, 1264dp of row width leaves 1264 - 330 - 230 = 704dp for
        // it, and its 16dp side padding applies inside that.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start
        ) {
            // RECEIPT
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(330.dp),
                verticalArrangement = Arrangement.Top
            ) {

                // On non-desktop layouts the input display sits above the receipt and no number
                // pad is shown.
                if (!IsDesktop.current.value) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        Column {
                            // DISPLAY
                            PosInput(posUI)
                        }
                    }
                }
                // As the only weighted child of the left column, the receipt takes whatever height
                // remains after the input row or the 330dp desktop pad. Its item-count state is
                // created without remember, so each recomposition passes a fresh state holding the
                // current sales count, or 0 when there is no transaction or no sales list. The
                // item-dialog callback is remembered per posUI, so Receipt gets the same lambda
                // instance across recompositions.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(4f)
                ) {
                    // RECEIPT
                    Receipt(
                        posUI.transaction,
                        mutableStateOf(posUI.transaction.value?.sales?.size ?: 0),
                        posUI.printPreview,
                        ReceiptTranslations(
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
                            image = LocalStrings.current.image
                        ),
                        DiscountDialogTranslations(
                            absoluteDiscount = LocalStrings.current.manualDiscountAbsolute,
                            relativeDiscount = LocalStrings.current.manualDiscountRelative,
                            value = LocalStrings.current.value,
                            confirm = LocalStrings.current.confirm,
                            removeDiscount = LocalStrings.current.removeDiscount,
                            clear = LocalStrings.current.clear
                        ),
                        scrollStateReceipt,
                        receiptViewState,
                        remember(posUI) { { receiptItemDialog: ReceiptItemDialogComponent?, clientSendable: ClientSendable ->
                            posUI.posWebsocket.value?.send(clientSendable) {
                                // Hiding the dialog is passed as send's trailing lambda rather
                                // than done immediately. When no websocket is present, nothing is
                                // sent and the dialog stays open.
                                receiptItemDialog?.hide()
                            }
                        } },
                    )
                }
                // On desktop the input display and number pad sit below the receipt in a fixed
                // 330dp block with 16dp (0x10) top spacing.
                if (IsDesktop.current.value) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(330.dp)
                            .padding(top = 0x10.dp)
                    ) {
                        // Number pad keys are appended as text to posInput; for example, "12" plus
                        // key "5" gives "125". Enter hands the accumulated input to
                        // posInputExecute.
                        Column {
                            // DISPLAY
                            PosInput(posUI)
                            // NUMPAD
                            NumberPad(type = NumberPadType.INPUT, currencyDivider = LocalStrings.current.currencyDivider, onEnter = {
                                posInputExecute(posUI)
                            }) { input ->
                                posUI.posInput.value = posUI.posInput.value + input
                            }
                        }
                    }
                }
            }
            // COL
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(2f)
                    .padding(start = 16.dp, end = 16.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // MAIN shows the quick-key grid in the middle column, and TOTAL shows the cash
                // grid there instead.
                when (mainPosView) {
                    MainPosView.MAIN -> {
                        // This tab bar receives the quick-key name, sub-grid and history but no
                        // tab selection, so it works on the quick-key grid rather than the
                        // numbered tabs.
                        PosGridTabs(posUI, quickKeyName, quickKeySub, quickKeySubHistory)
                        // The grid shows the quick-key sub-grid whose id is in quickKeySub. Its
                        // sub-grid callback routes by type, so a button here can open a sub-grid
                        // in either the middle or the right column.
                        PosGrid(
                            posUI,
                            PosLayout.PageEnum.BOOKING,
                            PageTypeEnum.QUICK_BUTTON,
                            nameCallback = remember(quickKeyName) { {
                                // Whatever name the grid reports is stored in quickKeyName, which
                                // the quick-key tab bar above also receives.
                                quickKeyName.value = it
                            } },
                            subGridCallback = remember(currentTabSub, quickKeySub, currentTabSubHistory, quickKeySubHistory) { { subGridType: SubGridType?, subGridId: UUID? ->
                                when (subGridType) {
                                    // The id being left is pushed before it is replaced, and only
                                    // if it is non-null. Going from null to A records nothing,
                                    // while going from A to B leaves the history as [A] with
                                    // currentTabSub set to B.
                                    SubGridType.TAB -> {
                                        currentTabSub.value?.let { currentTabSubHistory.value.add(it) }
                                        currentTabSub.value = subGridId
                                    }
                                    // Works the same as the tab branch, but on the quick-key
                                    // sub-grid and its own history.
                                    SubGridType.QUICK_BUTTON -> {
                                        quickKeySub.value?.let { quickKeySubHistory.value.add(it) }
                                        quickKeySub.value = subGridId
                                    }
                                    // A null type changes no state.
                                    null -> null
                                }
                            } },
                            subGridId = quickKeySub.value,
                        )
                    }

                    // The empty row is a spacer. It and the footer split the height left after the
                    // unweighted content 5:2, so 700dp leaves 500dp of space and a 200dp footer.
                    MainPosView.TOTAL -> {
                        // CASH
                        CashGrid(posUI)
                        Row(modifier = Modifier.weight(5f)) {

                        }
                    }
                }
                // FOOTER
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(2f)
                        .padding(2.dp)
                ) {
                    // The footer appears under both views, below whichever grid is shown.
                    TransactionFooter(posUI)
                }
            }
            // PRODUCT
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(230.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // Maps the selected tab to the page type used by both the booking and the payment
                // grid. Because the when is exhaustive, a new Tab entry needs a branch here.
                val posGridTypeEnum : PageTypeEnum = when (currentTab.value) {
                    Tab.ONE -> PageTypeEnum.TAB_1
                    Tab.TWO -> PageTypeEnum.TAB_2
                    Tab.THREE -> PageTypeEnum.TAB_3
                }

                // Unlike the middle column's tab bar, this one gets currentTab, so it can switch
                // between tabs one to three.
                PosGridTabs(posUI, currentTab, currentTabName, currentTabSub, currentTabSubHistory)
                // Both views show the same tab type and the same open sub-grid; only the layout
                // page differs, BOOKING for MAIN and PAYMENT for TOTAL.
                when (mainPosView) {
                    MainPosView.MAIN -> {
                        PosGrid(
                            posUI,
                            PosLayout.PageEnum.BOOKING,
                            posGridTypeEnum,
                            nameCallback = remember(currentTabName) { {
                                currentTabName.value = it
                            } },
                            subGridCallback = remember(currentTabSub, quickKeySub, currentTabSubHistory, quickKeySubHistory) { { subGridType: SubGridType?, subGridId: UUID? ->
                                when (subGridType) {
                                    // Uses the same routing as the middle column's callback, so
                                    // the history rules are identical whichever grid raised the
                                    // event.
                                    SubGridType.TAB -> {
                                        currentTabSub.value?.let { currentTabSubHistory.value.add(it) }
                                        currentTabSub.value = subGridId
                                    }
                                    // A quick-button sub-grid opened from the tab grid changes the
                                    // middle column's grid, not this one.
                                    SubGridType.QUICK_BUTTON -> {
                                        quickKeySub.value?.let { quickKeySubHistory.value.add(it) }
                                        quickKeySub.value = subGridId
                                    }
                                    // A null type changes no state.
                                    null -> null
                                }
                            } },
                            subGridId = currentTabSub.value
                        )
                    }
                    // Payment mode keeps the tab selection, the sub-grid and the name callback, so
                    // switching views does not reset the right column's position.
                    MainPosView.TOTAL -> {
                        PosGrid(
                            posUI,
                            PosLayout.PageEnum.PAYMENT,
                            posGridTypeEnum,
                            nameCallback = remember(currentTabName) { {
                                currentTabName.value = it
                            } },
                            subGridCallback = remember(currentTabSub, quickKeySub, currentTabSubHistory, quickKeySubHistory) { { subGridType: SubGridType?, subGridId: UUID? ->
                                when (subGridType) {
                                    // Repeats the same tab-branch routing in payment mode.
                                    SubGridType.TAB -> {
                                        currentTabSub.value?.let { currentTabSubHistory.value.add(it) }
                                        currentTabSub.value = subGridId
                                    }
                                    // Repeats the same quick-button routing in payment mode.
                                    SubGridType.QUICK_BUTTON -> {
                                        quickKeySub.value?.let { quickKeySubHistory.value.add(it) }
                                        quickKeySub.value = subGridId
                                    }
                                    // A null type changes no state.
                                    null -> null
                                }
                            } },
                            subGridId = currentTabSub.value
                        )
                    }
                }
                // The bottom row holds the button that toggles between the two views.
                Row (
                    modifier = Modifier.weight(2f)
                ) {
                Column {
                    when (mainPosView) {
                        // Before TotalButton acts, its lambda selects tab one and clears the
                        // quick-key sub-grid. The tab sub-grid and both history lists are left as
                        // they are.
                        MainPosView.MAIN -> { TotalButton(posUI, remember(currentTab, quickKeySub) { {
                            currentTab.value = Tab.ONE
                            quickKeySub.value = null
                        } }) }
                        // BackButton gets the same reset as TotalButton, so entering or leaving
                        // payment both return the selection to tab one and the top-level quick
                        // keys.
                        MainPosView.TOTAL -> { BackButton(posUI, remember(currentTab, quickKeySub) { {
                            currentTab.value = Tab.ONE
                            quickKeySub.value = null
                        } }) }
                    }
                }
                }
            }
        }
    }
}
