/*
 * Composes the point-of-sale main screen: it shows every dialog bound to posUI, creates the
 * screen's remembered UI state, and picks a layout from the available width. The tab, quick-key
 * and receipt state is created here, above the layout branch, and the same objects are passed to
 * the vertical or horizontal layout. So that state survives a resize across the 900 dp threshold.
 */
package net.selsania.korona.pos.next.posClient.views.posView.main

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.uuid.UUID

import cafe.adriel.lyricist.LocalStrings

import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.dialog.AdditionalInfoDialog
import net.selsania.korona.pos.next.posClient.components.dialog.AmountDialog
import net.selsania.korona.pos.next.posClient.components.dialog.CashDrawerOpenDialog
import net.selsania.korona.pos.next.posClient.components.dialog.PaymentDialog
import net.selsania.korona.pos.next.posClient.components.dialog.SerialNumbersDialog
import net.selsania.korona.pos.next.posClient.components.dialog.VerificationDialog
import net.selsania.korona.pos.next.posClient.components.posGrid.Tab
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptViewState
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialogTranslations

/**
 * maxWidth is the width available to this screen and is compared only against the 900 dp threshold
 * below.
 */
@Composable
fun PosView.Main.PosViewMain(posUI: PosUI, maxWidth: Dp) {

    // The dialogs are composed before and outside the width check, so they appear the same way in
    // both layouts.
    CashDrawerOpenDialog(posUI)
    PaymentDialog(posUI)
    // The translations are read from the current Lyricist strings during composition, so the
    // dialog gets texts in the active language.
    CreditAuthorizationMessageDialog(
        creditAuthorizationMessageDialog = posUI.creditAuthorizationMessageDialog,
        posNextAppApiClient = posUI.posNextAppApiClient,
        translations = CreditAuthorizationMessageDialogTranslations(
            paymentTerminalMessage = LocalStrings.current.paymentTerminalMessage,
            cancel = LocalStrings.current.cancel,
            creditCardTerminalMessage = LocalStrings.current.creditCardTerminalMessage,
        )
    )
    // Each of these four dialogs gets a trailing lambda that replaces its posUI state value with a
    // freshly constructed default instance.
    SerialNumbersDialog(posUI) {
        posUI.serialNumbersDialog.value = SerialNumbersDialog()
    }
    AmountDialog(posUI) {
        posUI.amountDialog.value = AmountDialog()
    }
    VerificationDialog(posUI) {
        posUI.verificationDialog.value = VerificationDialog()
    }
    AdditionalInfoDialog(posUI) {
        posUI.additionalInfoDialog.value = AdditionalInfoDialog()
    }

    // Every state holder below is remembered across recompositions and shared by both layouts.
    val scrollStateReceipt = rememberScrollState()
    val currentTab = remember { mutableStateOf(Tab.ONE) }
    val currentTabName = remember { mutableStateOf("") }
    val currentTabSub = remember { mutableStateOf<UUID?>(null) }
    // The history list is mutable inside a MutableState, so changing the list in place does not
    // trigger recomposition; only assigning a new list to value does.
    val currentTabSubHistory = remember { mutableStateOf(mutableListOf<UUID>()) }
    val quickKeyName = remember { mutableStateOf("") }
    val quickKeySub = remember { mutableStateOf<UUID?>(null) }
    val quickKeySubHistory = remember { mutableStateOf(mutableListOf<UUID>()) }
    // The receipt view starts in EDIT mode.
    val receiptViewState = remember { mutableStateOf(ReceiptViewState.EDIT) }

    // Narrow screens get the stacked layout, wide screens the side-by-side one
    if (maxWidth < 900.dp) {
        // Both layout calls receive the same arguments and differ only in arrangement.
        PosViewMainVertical(
            posUI = posUI,
            scrollStateReceipt = scrollStateReceipt,
            currentTab = currentTab,
            currentTabName = currentTabName,
            currentTabSub = currentTabSub,
            currentTabSubHistory = currentTabSubHistory,
            quickKeyName = quickKeyName,
            quickKeySub = quickKeySub,
            quickKeySubHistory = quickKeySubHistory,
            receiptViewState = receiptViewState,
        )
    } else {
        PosViewMainHorizontal(
            posUI = posUI,
            scrollStateReceipt = scrollStateReceipt,
            currentTab = currentTab,
            currentTabName = currentTabName,
            currentTabSub = currentTabSub,
            currentTabSubHistory = currentTabSubHistory,
            quickKeyName = quickKeyName,
            quickKeySub = quickKeySub,
            quickKeySubHistory = quickKeySubHistory,
            receiptViewState = receiptViewState,
        )
    }
}
