package net.selsania.korona.pos.next.posClient.views.posView

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import cafe.adriel.lyricist.localStrings
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.posInputExecute
import net.selsania.korona.pos.next.posClient.components.dialog.SettingsDialog
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.views.posView.customerorders.PosViewCustomerOrders
import net.selsania.korona.pos.next.posClient.views.posView.customers.PosViewCustomers
import net.selsania.korona.pos.next.posClient.views.posView.main.PosViewMain
import net.selsania.korona.pos.next.posClient.views.posView.products.PosViewProducts
import net.selsania.korona.pos.next.posClient.views.posView.settings.PosViewSettings
import net.selsania.korona.pos.next.shared.theme.IsDesktop
import net.selsania.korona.pos.next.shared.theme.localTheme
import net.selsania.korona.pos.next.shared.utils.QrScannerScreen
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialogTranslations
import net.selsania.korona.pos.next.sharedPos.views.LoginView
import net.selsania.korona.pos.next.sharedPos.views.LoginViewTranslations
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsView
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsViewTranslations

@Composable
fun BoxWithConstraintsScope.PosView(
    posUI: PosUI,
    posStore: PosStore,
    isClientPrint: MutableState<Boolean>,
) {
    // The theme is read here because the suspend effect block runs outside composition and cannot
    // read a CompositionLocal itself.
    val theme = localTheme.current

    // Keyed on Unit, so the effect starts once when PosView enters composition and is cancelled
    // when it leaves. Recomposition never restarts it, even if the arguments to PosViewEffect
    // change.
    LaunchedEffect(Unit, PosViewEffect(
        posStore,
        posUI,
        isClientPrint,
        theme,
    ))

    // Dismissing replaces the dialog state with a new default SettingsDialog instead of changing
    // fields on the current one.
    SettingsDialog(
        posUI = posUI,
        posStore = posStore,
    ) { posUI.settingsDialog.value = SettingsDialog() }

    // Dismissal resets the state to a default SwitchActivePosProfileDialog in the same way as the
    // settings dialog.
    SwitchActivePosProfileDialog(
        switchActivePosProfileDialog = posUI.switchActivePosProfileDialog,
        translations = SwitchActivePosProfileDialogTranslations(
            selectPosProfile = localStrings.current.selectPosProfile,
            ok = localStrings.current.ok,
            posProfiles = localStrings.current.posProfiles,
        ),
        posConfiguration = posUI.posConfiguration,
        posWebsocket = posUI.posWebsocket,
        onDismissRequest = { posUI.switchActivePosProfileDialog.value = SwitchActivePosProfileDialog() },
    )

    // QR Code Scanner
    if (posUI.scanCode.value && !IsDesktop.current.value) {
        // The scanned code is written to posInput before posInputExecute runs, so it executes
        // against this code. Clearing scanCode afterwards closes the scanner and brings the
        // current view back.
        QrScannerScreen(
            modifier = Modifier.fillMaxSize(),
            onQrCodeScanned = { code ->
                posUI.posInput.value = code
                posInputExecute(posUI)
                posUI.scanCode.value = false
            },
            onCancel = {
                posUI.scanCode.value = false
            },
            scanCodeTitle = localStrings.current.scanCode,
            cancelButtonText = localStrings.current.cancel,
        )
    }

    // While scanCode is set, the current view is dropped from composition, so any remembered state
    // inside it is lost. The view is composed fresh once scanning ends or is cancelled.
    if (!posUI.scanCode.value) {
        // Binding the value to view lets each branch receive the smart-cast subtype with its own
        // fields.
        when (val view = posUI.currentPosView.value) {
            is PosView.Loading -> {}
            is PosView.Main -> PosViewMain(
                posView = view,
                posUI = posUI,
                maxWidth = maxWidth,
            )

            is PosView.Settings -> PosViewSettings(
                posView = view,
                posUI = posUI,
                posStore = posStore,
                maxWidth = maxWidth,
            )

            is PosView.Products -> PosViewProducts(
                posView = view,
                posUI = posUI,
                maxWidth = maxWidth,
                onBack = { backToMain(posUI) },
            )

            is PosView.Customers -> PosViewCustomers(
                posView = view,
                posUI = posUI,
                maxWidth = maxWidth,
                onBack = { backToMain(posUI) },
            )

            is PosView.CustomerOrders -> PosViewCustomerOrders(
                posView = view,
                posUI = posUI,
                maxWidth = maxWidth,
                onBack = { backToMain(posUI) },
            )

            is PosView.PosTransactions -> PosTransactionsView(
                posTransactionsViewState = view.status,
                posTransactionsViewTranslations = PosTransactionsViewTranslations(
                    bookedTransactions = localStrings.current.bookedTransactions,
                    parkedTransactions = localStrings.current.parkedTransactions,
                    number = localStrings.current.number,
                    currentLanguageTag = localStrings.current.currentLanguageTag,
                    currencyDivider = localStrings.current.currencyDivider,
                    printReceiptCopy = localStrings.current.printReceiptCopy,
                    printGiftReceipt = localStrings.current.printGiftReceipt,
                    edit = localStrings.current.edit,
                    ok = localStrings.current.ok,
                    unknownError = localStrings.current.unknownError,
                    error = localStrings.current.error,
                    reverseOrVoid = localStrings.current.reverseOrVoid,
                    reverseDialogTitle = localStrings.current.reverseDialogTitle,
                    reverseDialogMessage = localStrings.current.reverseDialogMessage,
                    actionCompletedSuccessfully = localStrings.current.actionCompletedSuccessfully,
                    local = localStrings.current.local,
                    online = localStrings.current.online,
                    organizationalUnit = localStrings.current.organizationalUnit,
                    pointOfSale = localStrings.current.pointOfSale,
                    name = localStrings.current.name,
                    thisOrganizationalUnit = localStrings.current.thisOrganizationalUnit,
                    thisPos = localStrings.current.thisPos,
                    date = localStrings.current.date,
                    to = localStrings.current.to,
                    serverMessageKey = localStrings.current.errorMessages.serverMessageKey,
                    clear = localStrings.current.clear,
                    close = localStrings.current.close,
                    warning = localStrings.current.warning,
                    search = localStrings.current.search,
                    filter = localStrings.current.filter,
                    more = localStrings.current.more,
                    back = localStrings.current.back,
                ),
                posConfigurationState = posUI.posConfiguration,
                posWebsocketState = posUI.posWebsocket,
                posNextAppApiClient = posUI.posNextAppApiClient,
                snackbarHostCoroutineScope = posUI.snackbarHostCoroutineScope,
                snackbarHostState = posUI.snackbarHostState,
                creditAuthorizationMessageDialog = posUI.creditAuthorizationMessageDialog,
                maxWidth = maxWidth,
                back = { backToMain(posUI) },
            )

            is PosView.Pin -> LoginView(
                posView = view,
                translations = LoginViewTranslations(
                    login = localStrings.current.login,
                    pin = localStrings.current.pin,
                    password = localStrings.current.password,
                    clear = localStrings.current.clear,
                ),
                missingInformationAction = view.missingInformationAction,
                posWebsocket = posUI.posWebsocket,
                baseUrlString = posUI.posNextBaseUrl,
                maxWidth = maxWidth,
            )
        }
    }
}

/**
 * Every back action from a sub-view lands on Main, and the transaction state decides which Main
 * screen. With no transaction, or a null known state, or BOOKING, it shows MAIN. With PAYMENT it
 * shows TOTAL, so a back press during payment returns to the total screen.
 */
private fun backToMain(posUI: PosUI) = run {
    posUI.currentPosView.value = PosView.Main(
        when (posUI.transaction.value?.state?.knownValue) {
            // The when is an argument and has no else branch, so every state must be listed here.
            // A new TransactionState will not compile until it is mapped.
            null, PosTransaction.TransactionState.BOOKING -> MainPosView.MAIN
            PosTransaction.TransactionState.PAYMENT -> MainPosView.TOTAL
        }
    )
}
