/*
 * Connects the POS client to its server and draws whichever POS screen is current. The PosView
 * composable launches PosViewEffect once; the effect builds the websocket and the REST client from
 * the stored settings and writes both into PosUI. The composable also hosts the settings and
 * profile dialogs, and an optional QR scanner, then picks a screen from posUI.currentPosView. All
 * coordination runs through PosUI's mutable states: server callbacks, dialogs and screens set
 * values there and Compose redraws from them. Sub-screens return through backToMain, which picks
 * the main layout from the state of the open transaction.
 */
package net.selsania.korona.pos.next.posClient.views.posView

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.openapi.common.ClientConfig
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.posClient.components.dialog.ConnectionLostDialog
import net.selsania.korona.pos.next.posClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.posClient.websocket.handlePosServerMessage
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.utils.PosNextImageRequest
import net.selsania.korona.pos.next.shared.views.View
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsStatusEnum
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket
import cafe.adriel.lyricist.LocalStrings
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
import net.selsania.korona.pos.next.shared.theme.LocalTheme
import net.selsania.korona.pos.next.shared.utils.QrScannerScreen
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialogTranslations
import net.selsania.korona.pos.next.sharedPos.views.LoginView
import net.selsania.korona.pos.next.sharedPos.views.LoginViewTranslations
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsView
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsViewTranslations

/**
 * Declared on BoxWithConstraintsScope so that maxWidth from the enclosing box can be passed to
 * every screen below, letting each adapt its layout to the available width.
 */
@Composable
fun BoxWithConstraintsScope.PosView(
    posUI: PosUI,
    posStore: PosStore,
    isClientPrint: MutableState<Boolean>,
) {
    // The theme is read as a MutableState and handed to the effect, so server messages handled
    // there can replace the app theme while the view is shown.
    val theme = LocalTheme.current

    // The key is the constant Unit, so the effect starts once when PosView enters composition. The
    // PosViewEffect built on each recomposition is ignored while the effect is running, and the
    // effect's coroutine is cancelled when PosView leaves composition.
    LaunchedEffect(Unit, PosViewEffect(
        posStore,
        posUI,
        isClientPrint,
        theme,
    ))

    // Dismissing writes a newly constructed SettingsDialog() back into posUI.settingsDialog,
    // replacing whatever state the dialog held.
    SettingsDialog(
        posUI = posUI,
        posStore = posStore,
    ) { posUI.settingsDialog.value = SettingsDialog() }

    // The profile switch works through the same websocket and configuration states as the rest of
    // the view. Dismissing resets the state to a default SettingsDialog-style fresh instance.
    SwitchActivePosProfileDialog(
        switchActivePosProfileDialog = posUI.switchActivePosProfileDialog,
        translations = SwitchActivePosProfileDialogTranslations(
            selectPosProfile = LocalStrings.current.selectPosProfile,
            ok = LocalStrings.current.ok,
            posProfiles = LocalStrings.current.posProfiles,
        ),
        posConfiguration = posUI.posConfiguration,
        posNextWebsocket = posUI.posWebsocket,
        onDismissRequest = { posUI.switchActivePosProfileDialog.value = SwitchActivePosProfileDialog() },
    )

    // QR Code Scanner
    if (posUI.scanCode.value && !IsDesktop.current.value) {
        // A scanned code goes into posInput and runs through posInputExecute exactly as typed
        // input would, then the scanner closes. Cancelling only closes the scanner.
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
            scanLabel = LocalStrings.current.scanCode,
            cancelLabel = LocalStrings.current.cancel,
        )
    }

    // While scanCode is true no screen is drawn. On desktop the scanner is not shown either, so
    // the area stays empty until scanCode is cleared.
    if (!posUI.scanCode.value) {
        // Loading draws nothing. Products, Customers, CustomerOrders and PosTransactions are given
        // backToMain as their back action, so leaving any of them returns to the main view chosen
        // from the transaction's state.
        when (val view = posUI.currentPosView.value) {
            is PosView.Loading -> {}
            is PosView.Main -> view.PosViewMain(
                posUI = posUI,
                maxWidth = maxWidth,
            )

            is PosView.Settings -> view.PosViewSettings(
                posUI = posUI,
                posStore = posStore,
                maxWidth = maxWidth,
            )

            is PosView.Products -> view.PosViewProducts(
                posUI = posUI,
                maxWidth = maxWidth,
                backFunction = { backToMain(posUI) },
            )

            is PosView.Customers -> view.PosViewCustomers(
                posUI = posUI,
                maxWidth = maxWidth,
                backFunction = { backToMain(posUI) },
            )

            is PosView.CustomerOrders -> view.PosViewCustomerOrders(
                posUI = posUI,
                maxWidth = maxWidth,
                backFunction = { backToMain(posUI) },
            )

            is PosView.PosTransactions -> PosTransactionsView(
                status = view.status,
                translations = PosTransactionsViewTranslations(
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
                    clear = LocalStrings.current.clear,
                    close = LocalStrings.current.close,
                    warning = LocalStrings.current.warning,
                    search = LocalStrings.current.search,
                    filter = LocalStrings.current.filter,
                    more = LocalStrings.current.more,
                    back = LocalStrings.current.back,
                ),
                posConfiguration = posUI.posConfiguration,
                posNextWebsocket = posUI.posWebsocket,
                posNextAppApiClient = posUI.posNextAppApiClient,
                snackbarHostCoroutineScope = posUI.snackbarHostCoroutineScope,
                snackbarHostState = posUI.snackbarHostState,
                creditAuthorizationMessageDialog = posUI.creditAuthorizationMessageDialog,
                maxWidth = maxWidth,
                backFunction = { backToMain(posUI) },
            )

            is PosView.Pin -> view.LoginView(
                translations = LoginViewTranslations(
                    login = LocalStrings.current.login,
                    pin = LocalStrings.current.pin,
                    password = LocalStrings.current.password,
                    clear = LocalStrings.current.clear,
                ),
                missingInformationAction = view.missingInformationAction,
                posNextWebsocket = posUI.posWebsocket,
                posNextBaseUrl = mutableStateOf(posUI.posNextBaseUrl.value.orEmpty()),
                maxWidth = maxWidth,
                afterLogin = view.afterLogin,
            )
        }
    }
}

/**
 * Rebuilds the Main view rather than restoring an earlier one, so the layout depends only on the
 * current transaction.
 */
private fun backToMain(posUI: PosUI) = run {
    posUI.currentPosView.value = PosView.Main(
        when (posUI.transaction.value?.state?.knownValue) {
            // With no transaction, or one in BOOKING, the cashier returns to the item-entry layout
            // MAIN.
            null, PosTransaction.TransactionState.BOOKING -> MainPosView.MAIN
            // A transaction already in PAYMENT goes back to TOTAL, so payment resumes where it
            // stopped.
            PosTransaction.TransactionState.PAYMENT -> MainPosView.TOTAL
        }
    )
}

/**
 * The views that can be shown in the pos client.
 */
sealed interface PosView : View {
    /**
     * mainPosView selects which layout PosViewMain shows, for example MAIN or TOTAL as set by
     * backToMain.
     */
    data class Main(val mainPosView: MainPosView) : PosView
    /**
     * Drawn as an empty screen by PosView.
     */
    data object Loading : PosView
    /**
     * Holds another PosView alongside the settings screen.
     */
    data class Settings(val posView: PosView) : PosView

    /**
     * Carries the authorization action from a missing-information response, and what runs once the
     * login has been sent: the rest of that response's queue.
     */
    data class Pin(
        val missingInformationAction: RequestMissingInformationResponse.AuthorizeCashierAction,
        val afterLogin: () -> Unit = {},
    ) : PosView

    /**
     * Stateless, so a single object serves every visit to the product screen.
     */
    data object Products : PosView
    /**
     * status is passed unchanged to PosTransactionsView and decides which transactions it lists.
     */
    data class PosTransactions(val status: PosTransactionsStatusEnum) : PosView

    data object Customers : PosView

    data object CustomerOrders : PosView
}

/**
 * Connects the pos client to the server saved in the store: opens the websocket and the API
 * client with the saved token.
 */
class PosViewEffect(
    private val posStore: PosStore,
    private val posUI: PosUI,
    private val isClientPrint: MutableState<Boolean>,
    private val appTheme: MutableState<AppTheme>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs in the LaunchedEffect's coroutine. scope is that coroutine's scope and is later used to
     * reset the store when the POS user is deleted.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The settings, server address and token are all dereferenced with !!, so a store with no
        // saved settings, address or token throws here and nothing is connected.
        val settings = posStore.store.get()

        // The websocket object is stored in PosUI before connect is called, so screens and dialogs
        // that read posUI.posWebsocket see the same instance.
        posUI.posWebsocket.value = PosNextWebsocket(
            settings!!.posServerAddress!!,
            settings.posServerToken!!
        )

        // A connection loss shows the lost-connection dialog only if it is not already showing. A
        // reconnect clears it and marks later losses as not initial. A configuration error shows
        // it with its third flag set. A deleted POS user resets the store, returns to INIT, shows
        // an error and drops the transaction. Every other message goes to handlePosServerMessage.
        posUI.posWebsocket.value!!.connect(
            isClientPrint = isClientPrint,
            onSuspendCoroutineScope = { websocketScope -> posUI.websocketCoroutineScope.value = websocketScope },
            onConnectionLost = {
                if (!posUI.connectionLostDialog.value.state) {
                    // initialConnection is copied from the current dialog, so a loss before the
                    // first successful connection keeps its initial flag until onConnectionWon
                    // clears it.
                    posUI.connectionLostDialog.value = ConnectionLostDialog(
                        state = true,
                        initialConnection = posUI.connectionLostDialog.value.initialConnection,
                    )
                }
            },
            onConnectionWon = {
                posUI.connectionLostDialog.value = ConnectionLostDialog(initialConnection = false)
            },
            onConfigurationError = {
                // if a websocket connection was established before, we notify the user that the pos client is no longer
                // connected. For this we show the user the connection lost dialog
                posUI.connectionLostDialog.value = ConnectionLostDialog(
                    state = true,
                    initialConnection = false,
                    true
                )
            },
            onPosUserDeleted = {
                scope.launch { posStore.store.reset() }
                posUI.currentView.value = CurrentView.INIT
                posUI.errorDialog.value = ErrorDialog(
                    state = true,
                    title = posUI.lyricist.strings.error,
                    message = posUI.lyricist.strings.errorMessages.posNoLongerConfigured,
                )
                posUI.connectionLostDialog.value = ConnectionLostDialog()
                posUI.transaction.value = null
            },
            onMessage = {
                it.handlePosServerMessage(
                    appTheme = appTheme,
                    posUI = posUI,
                )
            }
        )

        posUI.posNextBaseUrl.value = "http://" + settings.posServerAddress

        // The REST client uses the same base URL as the websocket's server, so both talk to one
        // POS server.
        posUI.posNextAppApiClient.value = PosNextAppApiClient(
            posUI.posNextBaseUrl.value ?: throw IllegalStateException("KORONA.pos-next base url missing"),
            ClientConfig(null) {
                // HttpTimeout is the Ktor client plugin; only the socket timeout is set here.
                install(HttpTimeout) {
                    // 1000 × 60 = 60,000 ms, so a socket with no data for one minute fails the
                    // request.
                    socketTimeoutMillis = 1000L * 60
                }
                // defaultRequest applies to every request this client sends.
                defaultRequest {
                    // Each request carries the stored token as an Authorization: Bearer header,
                    // the same token the websocket was opened with.
                    bearerAuth(settings.posServerToken!!)
                }
            }
        )

        // Image loading is given the same token through a static field, so images are fetched with
        // the websocket's credentials.
        PosNextImageRequest.token = settings.posServerToken
    }
}
