/*
 * Builds the attendant screen by wiring four missing-information dialogs and a credit
 * authorization dialog to state held in ScoUI. It then passes the receipt scroll state and receipt
 * mode to AttendantViewHorizontal. Each dialog gets a callback that writes a freshly constructed
 * object into its matching ScoUI state holder, so ScoUI is the state that the dialogs and the
 * layout share.
 */
package net.selsania.korona.pos.next.scoClient.views.attendant

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import cafe.adriel.lyricist.LocalStrings
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.AdditionalInfoDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.AmountDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.SerialNumbersDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.VerificationDialog
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptViewState
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialogTranslations

@Suppress("DuplicatedCode")
@Composable
fun BoxWithConstraintsScope.AttendantView(scoUI: ScoUI) {
	// Remembered here so the receipt scroll position survives recomposition and is owned by this
	// view rather than by the layout.
	val scrollStateReceipt = rememberScrollState()

	// The receipt starts in EDIT mode, and the mutable holder is passed down so the layout can
	// switch the mode and trigger recomposition.
	val receiptViewState = remember { mutableStateOf(ReceiptViewState.EDIT) }

	// Keyed on scoUI, so the same lambda instance is reused across recompositions and rebuilt only
	// when a different ScoUI is passed in.
	val additionalInfoDialogAction = remember(scoUI) {
		{
			// Replaces the current value with a newly constructed default object.
			scoUI.additionalInfoDialog.value = AdditionalInfoDialog()
		}
	}
	AdditionalInfoDialog(scoUI, additionalInfoDialogAction)

	val amountDialogAction = remember(scoUI) {
		{
			scoUI.amountDialog.value = AmountDialog()
		}
	}
	AmountDialog(scoUI, amountDialogAction)

	val serialNumbersDialogAction = remember(scoUI) {
		{
			scoUI.serialNumbersDialog.value = SerialNumbersDialog()
		}
	}
	SerialNumbersDialog(scoUI, serialNumbersDialogAction)

	val verificationDialogAction = remember(scoUI) {
		{
			scoUI.verificationDialog.value = VerificationDialog()
		}
	}
	VerificationDialog(scoUI, verificationDialogAction)

	// The translations are read from LocalStrings on each composition, so a change of strings
	// recomposes the dialog with the new texts.
	CreditAuthorizationMessageDialog(
		creditAuthorizationMessageDialog = scoUI.creditAuthorizationMessageDialog,
		posNextAppApiClient = scoUI.posNextAppApiClient,
		translations = CreditAuthorizationMessageDialogTranslations(
			paymentTerminalMessage = LocalStrings.current.paymentTerminalMessage,
			cancel = LocalStrings.current.cancel,
			creditCardTerminalMessage = LocalStrings.current.creditAuthorizationTerminalMessage
		)
	)

	// Gets the same receiptViewState holder, so mode changes made in the layout are kept in the
	// state remembered above.
	AttendantViewHorizontal(
		scoUI = scoUI,
		scrollStateReceipt = scrollStateReceipt,
		receiptViewState = receiptViewState,
	)
}
