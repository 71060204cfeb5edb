/*
 * Lays out the attendant screen for a horizontal display as two side-by-side columns. The left
 * column shows the current transaction's receipt, and the right column shows the
 * missing-information buttons above a fixed block of five attendant actions. All state is read
 * from and written to the shared ScoUI object: its transaction, websocket, current view, missing
 * information and attendant confirmations. Websocket actions change local state only inside the
 * send completion block. End-of-day, master-data sync and signal-light calls run as coroutines on
 * the IO dispatcher.
 */
package net.selsania.korona.pos.next.scoClient.views.attendant

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import cafe.adriel.lyricist.LocalStrings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.selsania.korona.pos.next.model.app.message.CancelPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.UnauthorizeCashierAction
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.client.createAuthorizeCashierAction
import net.selsania.korona.pos.next.scoClient.components.MissingInformationButtons
import net.selsania.korona.pos.next.scoClient.utils.showSnackbar
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.shared.components.receipt.DiscountDialogTranslations
import net.selsania.korona.pos.next.shared.components.receipt.Receipt
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptItemDialogComponent
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptTranslations
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptViewState
import net.selsania.korona.pos.next.shared.components.verticalDragScroll

/**
 * Takes the receipt's scroll state and view state from the caller, so both outlive this composable
 * and can be shared with other layouts. The ScoUI holds everything else the screen reads or
 * changes.
 */
@Composable
fun AttendantViewHorizontal(
    scoUI: ScoUI,
    scrollStateReceipt: ScrollState,
    receiptViewState: MutableState<ReceiptViewState>,
) {
    // The outer padding leaves the top edge at 0dp, so the content starts right under whatever
    // sits above it, while the sides and bottom keep an 8dp margin.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 8.dp)
    ) {
        Row {
            // The receipt column has a fixed width of 330dp; the right-hand column fills whatever
            // width is left over.
            Column(modifier = Modifier
                .fillMaxHeight()
                .width(330.dp)
            ) {
                // This row is the column's only weighted child, so it takes all of the column's
                // height. The value 4f would only matter against other weighted siblings.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(4f)
                ) {
                    // Starts at the number of sales in the current transaction, or 0 when there is
                    // no transaction or no sales list. For example, a transaction with 3 sales
                    // gives 3.
                    val lastReceiptStronglyChangedIndex = mutableIntStateOf(scoUI.transaction.value?.sales?.size ?: 0)

                    // Receives the transaction, the print preview and all labels from the current
                    // Lyricist strings. It reports item-dialog actions back through the last
                    // argument, which is the send callback.
                    Receipt(
                        scoUI.transaction,
                        lastReceiptStronglyChangedIndex,
                        scoUI.printPreview,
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
                            paymentTerminalError = LocalStrings.current.paymentTerminalError,
                            cancelReceipt = LocalStrings.current.cancelReceipt,
                            less = LocalStrings.current.less,
                            discount = LocalStrings.current.discount,
                            warning = LocalStrings.current.warning,
                            close = LocalStrings.current.close,
                            edit = LocalStrings.current.edit,
                            editNote = LocalStrings.current.editNote,
                            image = LocalStrings.current.image
                        ),
                        DiscountDialogTranslations(
                            LocalStrings.current.manualDiscountAbsolute,
                            LocalStrings.current.manualDiscountRelative,
                            LocalStrings.current.value,
                            LocalStrings.current.confirm,
                            LocalStrings.current.removeDiscount,
                            LocalStrings.current.clear
                        ),
                        scrollStateReceipt,
                        receiptViewState,
                        remember(scoUI) {
                            { dialog: ReceiptItemDialogComponent?, message: ClientSendable ->
                                scoUI.posNextWebsocket.value?.send(message) { dialog?.hide() }
                                // The explicit Unit makes the lambda return Unit whatever send
                                // yields. The lambda is remembered per scoUI, so Receipt gets the
                                // same callback instance until scoUI changes. If no websocket is
                                // connected, nothing is sent and the dialog is not hidden.
                                Unit
                            }
                        }
                    )
                }
            }

            // Takes the width left after the 330dp receipt column, with 16dp spacing on each side.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
            ) {
                // Weight 1f gives this row the height left over after the divider row and the
                // 325dp button block. The buttons inside therefore scroll instead of pushing the
                // actions off-screen.
                Row(modifier = Modifier.weight(1f)) {
                    // The scroll state is remembered inside this composable, so the scroll
                    // position of the missing-information list survives recomposition but is not
                    // shared with other views.
                    Column(
                        modifier = Modifier.verticalDragScroll(rememberScrollState())
                    ) {
                        MissingInformationButtons(scoUI)
                    }
                }

                // The 15dp padding above and below separates the scrollable list from the fixed
                // action block.
                Row(modifier = Modifier.padding(top = 15.dp, bottom = 15.dp)) {
                    HorizontalDivider()
                }

                // A fixed 325dp height shared by five buttons that each have weight 1f. Each
                // button gets a 65dp slot, which its 5dp bottom padding reduces to a 60dp visible
                // button.
                Row(modifier = Modifier.height(325.dp)) {
                    Column {
                        // One modifier and one shape are shared by all five buttons, so they stay
                        // equal in size and look.
                        val buttonModifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 5.dp)
                            .weight(1f)
                        val buttonShape = RoundedCornerShape(10.dp)

                        // When no websocket is connected, the click does nothing at all, and no
                        // snackbar appears.
                        Button(
                            onClick = {
                                scoUI.posNextWebsocket.value?.send(
                                    CancelPosTransactionAction("internal")
                                ) {
                                    // Clears the missing information and shows the snackbar only
                                    // once the send completion block runs, not when the button is
                                    // pressed.
                                    scoUI.currentMissingInformation.value = null
                                    scoUI.showSnackbar(scoUI.lyricist.strings.receiptCanceled)
                                }
                            },
                            modifier = buttonModifier,
                            shape = buttonShape
                        ) {
                            Icon(
                                modifier = Modifier.padding(end = 8.dp),
                                imageVector = Icons.Default.Cancel,
                                contentDescription = null,
                            )
                            // The labels are limited to one line with an ellipsis, so long
                            // translations cannot make buttons of different heights.
                            Text(
                                text = scoUI.lyricist.strings.cancelReceipt,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        // Only switches the shown view; nothing is sent over the websocket.
                        Button(
                            onClick = {
                                scoUI.currentView.value = CurrentView.POS_TRANSACTIONS
                            },
                            modifier = buttonModifier,
                            shape = buttonShape
                        ) {
                            Icon(
                                modifier = Modifier.padding(end = 8.dp),
                                imageVector = Icons.Default.Receipt,
                                contentDescription = null
                            )
                            Text(
                                text = scoUI.lyricist.strings.receiptArchive,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        // The snackbar is shown right after the coroutine is launched, without
                        // waiting for it. It therefore reports that the end of day has started,
                        // not that it succeeded.
                        Button(
                            onClick = {
                                CoroutineScope(Dispatchers.IO).launch {
                                    // The new CoroutineScope is not tied to this composable, so
                                    // the request keeps running even if the view leaves
                                    // composition.
                                    postEndOfDayStatements(scoUI)
                                }

                                scoUI.showSnackbar(scoUI.lyricist.strings.endOfDayStarted)
                            },
                            modifier = buttonModifier,
                            shape = buttonShape
                        ) {
                            Icon(
                                modifier = Modifier.padding(end = 8.dp),
                                imageVector = Icons.Default.Analytics,
                                contentDescription = null
                            )
                            Text(
                                text = scoUI.lyricist.strings.endOfDay,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        // Starts the master data sync in the background and gives the user no
                        // snackbar or other feedback from this click.
                        Button(
                            onClick = {
                                CoroutineScope(Dispatchers.IO).launch {
                                    postUtilSyncMasterData(scoUI)
                                }
                            },
                            modifier = buttonModifier,
                            shape = buttonShape
                        ) {
                            Icon(
                                modifier = Modifier.padding(end = 8.dp),
                                imageVector = Icons.Default.CloudSync,
                                contentDescription = null
                            )
                            Text(
                                text = scoUI.lyricist.strings.masterDataSync,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        // Like the cancel button, this does nothing when no websocket is
                        // connected. Every follow-up step waits for the send completion block.
                        Button(
                            onClick = {
                                scoUI.posNextWebsocket.value?.send(
                                    UnauthorizeCashierAction("internal")
                                ) {
                                    // Turns the signal light off only when there is no missing
                                    // information and the list of attendant confirmations is
                                    // empty. Any pending item of either kind leads to the error
                                    // branch instead.
                                    if (scoUI.currentMissingInformation.value == null &&
                                        scoUI.currentAttendantConfirmations.value.isEmpty()
                                    ) {
                                        CoroutineScope(Dispatchers.IO).launch {
                                            signalLightOff(scoUI)
                                        }
                                    } else {
                                        // Sets the signal light to error and keeps the attendant
                                        // in charge. A new authorize-cashier action is stored
                                        // before the view switches to the attendant login.
                                        CoroutineScope(Dispatchers.IO).launch {
                                            signalLightError(scoUI)
                                        }

                                        // A fresh action is created for each logout, so the login
                                        // screen does not reuse the previous authorization.
                                        scoUI.currentAuthorizeCashierAction.value = createAuthorizeCashierAction()
                                        scoUI.currentView.value = CurrentView.ATTENDANT_LOGIN
                                    }
                                }
                            },
                            modifier = buttonModifier,
                            shape = buttonShape
                        ) {
                            Icon(
                                modifier = Modifier.padding(end = 8.dp),
                                imageVector = Icons.AutoMirrored.Filled.ExitToApp,
                                contentDescription = null
                            )
                            Text(
                                text = scoUI.lyricist.strings.returnToSco,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }
}
