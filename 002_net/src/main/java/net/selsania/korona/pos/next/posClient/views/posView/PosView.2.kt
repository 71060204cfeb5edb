package net.selsania.korona.pos.next.posClient.views.posView

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import cafe.adriel.lyricist.LocalStrings

import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth

import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.openapi.common.ClientConfig
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.dialog.ConnectionLostDialog
import net.selsania.korona.pos.next.posClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.posClient.components.dialog.SettingsDialog
import net.selsania.korona.pos.next.posClient.components.posInputExecute
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.posClient.websocket.handlePosServerMessage
import net.selsania.korona.pos.next.shared.theme.IsDesktop
import net.selsania.korona.pos.next.shared.theme.LocalTheme
import net.selsania.korona.pos.next.shared.utils.PosNextImageRequest
import net.selsania.korona.pos.next.shared.utils.QrScannerScreen
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialogTranslations
import net.selsania.korona.pos.next.sharedPos.views.LoginView
import net.selsania.korona.pos.next.sharedPos.views.LoginViewTranslations
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsView
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsViewTranslations
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket
import net.selsania.korona.pos.next.posClient.views.posView.customerorders.PosViewCustomerOrders
import net.selsania.korona.pos.next.posClient.views.posView.customers.PosViewCustomers
import net.selsania.korona.pos.next.posClient.views.posView.main.PosViewMain
import net.selsania.korona.pos.next.posClient.views.posView.products.PosViewProducts
import net.selsania.korona.pos.next.posClient.views.posView.settings.PosViewSettings

@Composable
fun BoxWithConstraintsScope.PosView(
    posUI: PosUI,
    posStore: PosStore,
    isClientPrint: MutableState<Boolean>,
) {
    val appTheme = LocalTheme.current

    LaunchedEffect(Unit) {
        val settings = posStore.store.get()

        posUI.posWebsocket.value = PosNextWebsocket(
            settings!!.posServerAddress!!,
            settings.posServerToken!!
        )

        posUI.posWebsocket.value!!.connect(
            cameraEnabled = isClientPrint,
            websocketCoroutineScope = { scope -> posUI.websocketCoroutineScope.value = scope },
            onConnect = {
                if (!posUI.connectionLostDialog.value.state) {
                    posUI.connectionLostDialog.value = ConnectionLostDialog(
                        state = true,
                        initialConnection = posUI.connectionLostDialog.value.initialConnection,
                    )
                }
            },
            onTerminate = {
                posUI.connectionLostDialog.value = ConnectionLostDialog(initialConnection = false)
            },
            onDisconnect = {
                // if a websocket connection was established before, we notify the user that the pos client is no longer
                // connected. For this we show the user the connection lost dialog
                posUI.connectionLostDialog.value = ConnectionLostDialog(
                    state = true,
                    initialConnection = false,
                    true
                )
            },
            onTerminatePosEntrySecret = {
                posStore.store.reset()
                posUI.currentView.value = CurrentView.INIT
                posUI.errorDialog.value = ErrorDialog(
                    isOpen = true,
                    title = posUI.lyricist.strings.error,
                    description = posUI.lyricist.strings.errorMessages.posNoLongerConfigured,
                )
                posUI.connectionLostDialog.value = ConnectionLostDialog()
                posUI.transaction.value = null
            },
            onMessage = {
                handlePosServerMessage(
                    posServerMessage = it,
                    appTheme = appTheme,
                    posUI = posUI,
                )
            }
        )

        posUI.posNextBaseUrl.value = "http://" + settings?.posServerAddress

        posUI.posNextAppApiClient.value = PosNextAppApiClient(
            posUI.posNextBaseUrl.value ?: throw IllegalStateException("KORONA.pos-next base url missing"),
            ClientConfig(null) {
                install(HttpTimeout) {
                    socketTimeoutMillis = 1000L * 60
                }
                defaultRequest {
                    bearerAuth(settings?.posServerToken!!)
                }
            }
        )

        PosNextImageRequest.setToken(settings?.posServerToken)
    }

    SettingsDialog(posUI = posUI, posStore = posStore) {
        posUI.settingsDialog.value = SettingsDialog()
    }

    SwitchActivePosProfileDialog(
        switchActivePosProfileDialog = posUI.switchActivePosProfileDialog,
        translation = SwitchActivePosProfileDialogTranslations(
            selectPosProfile = LocalStrings.current.selectPosProfile,
            ok = LocalStrings.current.ok,
        ),
        posConfiguration = posUI.posConfiguration,
        posWebsocket = posUI.posWebsocket,
    ) {
        posUI.switchActivePosProfileDialog.value = SwitchActivePosProfileDialog()
    }

    // if the user presses the scan code button, the handheld qr code scanner is shown. The pos processes the thrown
    // result
    if (posUI.scanCode.value && !IsDesktop.current.value) {
        QrScannerScreen(
            modifier = Modifier.fillMaxSize(),
            onResult = { result ->
                posUI.posInput.value = result
                posInputExecute(posUI)
                posUI.scanCode.value = false
            },
            onCancel = {
                posUI.scanCode.value = false
            },
            scanCode = LocalStrings.current.scanCode,
            cancel = LocalStrings.current.cancel,
        )
    }

    // the regular pos views are only shown while the scanner is closed
    if (!posUI.scanCode.value) {
        when (val currentPosView = posUI.currentPosView.value) {
            is PosView.Loading -> {
                // nothing is shown while loading
            }

            is PosView.Pin -> {
                LoginView(
                    currentPosView,
                    LoginViewTranslations(
                        login = LocalStrings.current.login,
                        pin = LocalStrings.current.pin,
                        password = LocalStrings.current.password
                    ),
                    currentPosView.missingInformationAction,
                    posUI.posWebsocket,
                    posUI.posNextBaseUrl,
                    maxWidth,
                )
            }

            is PosView.Main -> {
                PosViewMain(
                    currentPosView = currentPosView,
                    posUI = posUI,
                    maxWidth = maxWidth,
                )
            }

            is PosView.Settings -> {
                PosViewSettings(
                    currentPosView = currentPosView,
                    posUI = posUI,
                    posStore = posStore,
                    maxWidth = maxWidth,
                )
            }

            is PosView.PosTransactions -> {
                PosTransactionsView(
                    transactionView = currentPosView.status,
                    translation = PosTransactionsViewTranslations(
                        bookedTransactions = LocalStrings.current.bookedTransactions,
                        parkedTransactions = LocalStrings.current.parkedTransactions,
                        number = LocalStrings.current.number,
                        currentLanguageTag = LocalStrings.current.currentLanguageTag,
                        currencyDivider = LocalStrings.current.currencyDivider,
                        printReceiptCopy = LocalStrings.current.printReceiptCopy,
                        printGiftReceipt = LocalStrings.current.printGiftReceipt,
                        edit = LocalStrings.current.edit,
                        ok = LocalStrings.current.ok,
                        unknownError = LocalStrings.current.unknownError,
                        error = LocalStrings.current.error,
                        reverseOrVoid = LocalStrings.current.reverseOrVoid,
                        reverseDialogTitle = LocalStrings.current.reverseDialogTitle,
                        reverseDialogMessage = LocalStrings.current.reverseDialogMessage,
                        actionCompletedSuccessfully = LocalStrings.current.actionCompletedSuccessfully,
                        local = LocalStrings.current.local,
                        online = LocalStrings.current.online,
                        organizationalUnit = LocalStrings.current.organizationalUnit,
                        pointOfSale = LocalStrings.current.pointOfSale,
                        name = LocalStrings.current.name,
                        thisOrganizationalUnit = LocalStrings.current.thisOrganizationalUnit,
                        thisPos = LocalStrings.current.thisPos,
                        date = LocalStrings.current.date,
                        to = LocalStrings.current.to,
                        serverMessageKey = LocalStrings.current.errorMessages.serverMessageKey,
                    ),
                    posConfiguration = posUI.posConfiguration,
                    posWebsocket = posUI.posWebsocket,
                    posNextAppApiClient = posUI.posNextAppApiClient,
                    snackbarHostCoroutineScope = posUI.snackbarHostCoroutineScope,
                    snackbarHostState = posUI.snackbarHostState,
                    creditAuthorizationMessageDialog = posUI.creditAuthorizationMessageDialog,
                    maxWidth = maxWidth,
                    onClose = {
                        posUI.backToMain()
                    }
                )
            }

            is PosView.Products -> {
                PosViewProducts(
                    currentPosView = currentPosView,
                    posUI = posUI,
                    maxWidth = maxWidth,
                    onBack = {
                        posUI.backToMain()
                    }
                )
            }

            is PosView.Customers -> {
                PosViewCustomers(
                    currentPosView = currentPosView,
                    posUI = posUI,
                    maxWidth = maxWidth,
                    onBack = {
                        posUI.backToMain()
                    }
                )
            }

            is PosView.CustomerOrders -> {
                PosViewCustomerOrders(
                    currentPosView = currentPosView,
                    posUI = posUI,
                    maxWidth = maxWidth,
                    onBack = {
                        posUI.backToMain()
                    }
                )
            }
        }
    }
}

private fun PosUI.backToMain() {
    when (transaction.value?.state?.knownValue) {
        null, PosTransaction.TransactionState.BOOKING -> currentPosView.value = PosView.Main(
            mainPosView = MainPosView.MAIN
        )

        PosTransaction.TransactionState.PAYMENT -> currentPosView.value = PosView.Main(
            mainPosView = MainPosView.TOTAL
        )
    }
}
