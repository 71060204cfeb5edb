/*
 * App is the root composable of the self-checkout client. It builds one remembered ScoUI that
 * holds the shared UI state, and it creates a ScoStore from which stored settings are loaded once.
 * The dialogs are always composed under the Lyricist strings provider. The scaffold, with its top
 * bar, view switch and on-screen keyboard, appears only once ui.storeInitialized is true.
 * Navigation works by writing ui.currentView from the top bar and transactions callbacks, and the
 * `when` below picks the view to draw. On each recomposition the caller's MutableStates are synced
 * with the ui: the browser window flows out to the caller and showOsk flows in from the caller.
 */
package net.selsania.korona.pos.next.scoClient

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp

import cafe.adriel.lyricist.LocalStrings
import cafe.adriel.lyricist.ProvideStrings
import cafe.adriel.lyricist.rememberStrings

import dev.datlag.kcef.KCEFBrowser

import net.selsania.korona.pos.next.scoClient.components.dialog.ConnectionLostDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.SettingsDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.UpdatingDialog
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.utils.clearInputBuffer
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.scoClient.views.attendant.AttendantView
import net.selsania.korona.pos.next.scoClient.views.attendantLogin.AttendantLoginView
import net.selsania.korona.pos.next.scoClient.views.init.InitView
import net.selsania.korona.pos.next.scoClient.views.sco.ScoView
import net.selsania.korona.pos.next.scoClient.views.settings.SettingsView
import net.selsania.korona.pos.next.shared.components.Keyboard
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreen
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize
import net.selsania.korona.pos.next.shared.theme.IsDesktop
import net.selsania.korona.pos.next.shared.theme.LocalTheme
import net.selsania.korona.pos.next.shared.utils.DevModeConfig
import net.selsania.korona.pos.next.sharedPos.components.TopAppBar
import net.selsania.korona.pos.next.sharedPos.components.TopAppBarTranslations
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialogTranslations
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialogTranslations
import net.selsania.korona.pos.next.sharedPos.views.Server
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsStatusEnum
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsView
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsViewTranslations

/**
 * The caller passes MutableState holders so it can read values back out of the composition (screen
 * size, browser window) and push values in (showOsk, isClientPrint), while keyEventHandlers
 * receives a handler registered once at startup.
 */
@Composable
fun App(
    storageDir: String,
    isDesktop: Boolean = false,
    devModeConfig: DevModeConfig?,
    servers: SnapshotStateList<Server>,
    desktopScreen: MutableState<DesktopScreenSize>? = null,
    keyEventHandlers: MutableState<List<(KeyEvent) -> Boolean>> = mutableStateOf(emptyList()),
    keyboardKeyEventHandler: (KeyEvent) -> Boolean = remember { { _: KeyEvent -> false } },
    browserWindow: MutableState<KCEFBrowser?> = mutableStateOf(null),
    showOsk: MutableState<Boolean> = mutableStateOf(false),
    isClientPrint: MutableState<Boolean> = mutableStateOf(false),
) = AppTheme {
    // Writes into the theme's composition-local state on every recomposition, so shared components
    // that read IsDesktop see the flag passed in here.
    IsDesktop.current.value = isDesktop

    // The delegated var reads the theme's screen size state, and the next line mirrors it into the
    // caller's holder; passing null skips the mirror.
    var desktopScreenCurrent by DesktopScreen.current
    desktopScreen?.value = desktopScreenCurrent

    // The same Lyricist instance is given to ScoUI and to ProvideStrings, so a language change
    // made through ui.lyricist changes what LocalStrings returns below.
    val lyricist = rememberStrings()

    // remember has no keys, so ScoUI is built once for the life of this composition, and later
    // changes to the devModeConfig or isClientPrint arguments do not reach it.
    val ui: ScoUI = remember {
        ScoUI(
            lyricist = lyricist,
            devModeConfig = devModeConfig,
            isClientPrint = isClientPrint,
        )
    }

    // Runs on every recomposition: the ui's browser window is copied out to the caller, and the
    // caller's showOsk value overwrites ui.showOsk.
    browserWindow.value = ui.currentBrowserWindow.value
    ui.showOsk.value = showOsk.value

    // A Unit key makes the effect run only on the first composition, so the handler is added to
    // keyEventHandlers a single time with this ui captured.
    LaunchedEffect(Unit) {
        addKeyEventHandler(keyEventHandlers, ui)
    }

    // Composition locals are read here because the coroutine body of the effect below is not
    // composable and cannot read .current itself.
    val theme = LocalTheme.current
    val desktopScreenState = DesktopScreen.current

    // created on every composition, the effect below keeps the first instance
    val store = ScoStore(storageDir)

    // once
    LaunchedEffect(Unit) {
        loadStoredSettings(store, ui, storageDir, theme, desktopScreenState)
    }

    // Everything inside, including the dialogs, resolves LocalStrings through this lyricist.
    ProvideStrings(lyricist) {
        // The dialogs sit outside the storeInitialized check so they can show during startup,
        // before the main scaffold exists.
        UpdatingDialog(ui)

        // Dismissing resets the state to a default-constructed ErrorDialog; the connection-lost
        // and profile-switch dialogs below follow the same pattern.
        ErrorDialog(ui) { ui.errorDialog.value = ErrorDialog() }

        // Gets the store and storage dir in addition to ui, unlike the other dialogs here.
        ConnectionLostDialog(ui, store, storageDir) { ui.connectionLostDialog.value = ConnectionLostDialog() }

        SwitchActivePosProfileDialog(
            ui.switchActivePosProfileDialog,
            SwitchActivePosProfileDialogTranslations(
                selectPosProfile = LocalStrings.current.selectPosProfile,
                ok = LocalStrings.current.ok,
                posProfiles = LocalStrings.current.posProfiles,
            ),
            ui.posConfiguration,
            ui.posNextWebsocket,
        ) {
            // Closing the profile switch resets its state holder to a default-constructed value.
            ui.switchActivePosProfileDialog.value = SwitchActivePosProfileDialog()
        }

        // No dismiss lambda is passed; the dialog gets the app API client and its shared state
        // holder instead.
        CreditAuthorizationMessageDialog(
            ui.creditAuthorizationMessageDialog,
            ui.posNextAppApiClient,
            CreditAuthorizationMessageDialogTranslations(
                paymentTerminalMessage = LocalStrings.current.paymentTerminalMessage,
                cancel = LocalStrings.current.cancel,
                creditCardTerminalMessage = LocalStrings.current.creditCardTerminalMessage,
            ),
        )

        // The host state and a composition-bound coroutine scope are published through ui, so
        // other views (PosTransactionsView receives both) can show snackbars in this Scaffold's
        // host.
        val snackbarHostState = remember { SnackbarHostState() }
        ui.snackbarHostCoroutineScope.value = rememberCoroutineScope()
        ui.snackbarHostState.value = snackbarHostState

        // Nothing but the dialogs is drawn until stored settings have marked the store
        // initialized.
        if (ui.storeInitialized.value) {
            Scaffold(
                topBar = {
                    if (ui.currentView.value in setOf(CurrentView.INIT, CurrentView.ATTENDANT)) {
                        // Shown only for INIT and ATTENDANT, so the two boolean arguments computed
                        // from the same check are always true inside this branch.
                        TopAppBar(
                            ui.transaction,
                            ui.showOsk,
                            ui.posNextWebsocket,
                            ui.currentView.value in setOf(CurrentView.INIT, CurrentView.ATTENDANT),
                            {
                                // The settings action opens the settings dialog when on INIT and
                                // switches to the SETTINGS view when on ATTENDANT; no other view
                                // shows this bar, so the else branch does nothing.
                                when (ui.currentView.value) {
                                    CurrentView.INIT -> {
                                        ui.settingsDialog.value = SettingsDialog(true)
                                    }

                                    CurrentView.ATTENDANT -> {
                                        ui.currentView.value = CurrentView.SETTINGS
                                    }

                                    else -> {
                                    }
                                }
                            },
                            ui.currentView.value in setOf(CurrentView.INIT, CurrentView.ATTENDANT),
                            { ui.showOsk.value = !ui.showOsk.value },
                            isDesktop,
                            LocalStrings.current.currentLanguageTag,
                            posConfiguration = ui.posConfiguration,
                            switchActivePosProfileDialog = ui.switchActivePosProfileDialog,
                            masterDataUpdating = ui.masterDataUpdating,
                            translations =
                                TopAppBarTranslations(
                                    LocalStrings.current.print,
                                    LocalStrings.current.posProfile,
                                    LocalStrings.current.settings,
                                ),
                        )
                    }
                },
                snackbarHost = {
                    SnackbarHost(snackbarHostState)
                },
                content = { padding ->
                    BoxWithConstraints(
                        modifier = Modifier.windowInsetsPadding(WindowInsets.systemBars),
                    ) {
                        // The BoxWithConstraints scope is kept in a val because `this` changes
                        // inside the nested Row and Column; the views are called as extensions on
                        // it and read its maxWidth.
                        val box = this
                        Box(
                            modifier = if (ui.currentView.value == CurrentView.INIT) {
                                Modifier
                            } else {
                                Modifier.padding(top = padding.calculateTopPadding())
                            },
                        ) {
                            // The view row has weight 9 and the keyboard weight 4, so while the
                            // keyboard is shown the view gets 9/13 of the height (about 69%) and
                            // the keyboard 4/13 (about 31%).
                            Column {
                                Row(modifier = Modifier.weight(9f)) {
                                    Column {
                                        Row {
                                            // The `when` is the receiver of `.also`, so it is an
                                            // expression and must cover every CurrentView entry;
                                            // adding an entry without a branch here fails to
                                            // compile. clearInputBuffer runs each time this block
                                            // composes, including on every view change.
                                            when (ui.currentView.value) {
                                                CurrentView.INIT ->
                                                    box.InitView(ui, store, storageDir, servers, isDesktop)

                                                CurrentView.SCO ->
                                                    box.ScoView(ui)

                                                CurrentView.ATTENDANT_LOGIN ->
                                                    box.AttendantLoginView(ui, box.maxWidth)

                                                CurrentView.ATTENDANT ->
                                                    box.AttendantView(ui)

                                                // Shows booked transactions only. The translations
                                                // are passed by position, so their order must match
                                                // the constructor's parameter order.
                                                CurrentView.POS_TRANSACTIONS ->
                                                    PosTransactionsView(
                                                        PosTransactionsStatusEnum.BOOKED,
                                                        PosTransactionsViewTranslations(
                                                            LocalStrings.current.bookedTransactions,
                                                            LocalStrings.current.parkedTransactions,
                                                            LocalStrings.current.number,
                                                            LocalStrings.current.currentLanguageTag,
                                                            LocalStrings.current.currencyDivider,
                                                            LocalStrings.current.printReceiptCopy,
                                                            LocalStrings.current.printGiftReceipt,
                                                            LocalStrings.current.edit,
                                                            LocalStrings.current.ok,
                                                            LocalStrings.current.unknownError,
                                                            LocalStrings.current.error,
                                                            LocalStrings.current.reverseOrVoid,
                                                            LocalStrings.current.reverseDialogTitle,
                                                            LocalStrings.current.reverseDialogMessage,
                                                            LocalStrings.current.actionCompletedSuccessfully,
                                                            LocalStrings.current.local,
                                                            LocalStrings.current.online,
                                                            LocalStrings.current.organizationalUnit,
                                                            LocalStrings.current.pointOfSale,
                                                            LocalStrings.current.name,
                                                            LocalStrings.current.thisOrganizationalUnit,
                                                            LocalStrings.current.thisPos,
                                                            LocalStrings.current.date,
                                                            LocalStrings.current.to,
                                                            LocalStrings.current.errorMessages.serverMessageKey,
                                                            LocalStrings.current.clear,
                                                            LocalStrings.current.close,
                                                            LocalStrings.current.warning,
                                                            LocalStrings.current.search,
                                                            LocalStrings.current.filter,
                                                            LocalStrings.current.more,
                                                            LocalStrings.current.back,
                                                        ),
                                                        ui.posConfiguration,
                                                        ui.posNextWebsocket,
                                                        ui.posNextAppApiClient,
                                                        ui.snackbarHostCoroutineScope,
                                                        ui.snackbarHostState,
                                                        ui.creditAuthorizationMessageDialog,
                                                        box.maxWidth,
                                                    ) {
                                                        // Leaving the transactions list always returns to
                                                        // the attendant view.
                                                        ui.currentView.value = CurrentView.ATTENDANT
                                                    }

                                                // Like INIT, the settings view gets the store and
                                                // storage dir so it can work with the stored
                                                // settings.
                                                CurrentView.SETTINGS ->
                                                    box.SettingsView(ui, store, storageDir, box.maxWidth)
                                            }.also { clearInputBuffer() }
                                        }
                                    }
                                }

                                // Slides in and out by its full height, so the keyboard enters
                                // from below and leaves downward.
                                AnimatedVisibility(
                                    visible = ui.showOsk.value,
                                    modifier = Modifier
                                        .weight(4f)
                                        .padding(start = 4.dp, end = 4.dp, bottom = 4.dp),
                                    enter = slideInVertically(initialOffsetY = { it }),
                                    exit = slideOutVertically(targetOffsetY = { it }),
                                ) {
                                    Row {
                                        Column {
                                            // Key labels come from the current language's strings,
                                            // and key presses are forwarded to the caller's
                                            // keyboardKeyEventHandler.
                                            Keyboard(
                                                ui.lyricist.strings.keyByNativeKeyCode,
                                                keyboardKeyEventHandler::invoke,
                                            )
                                        }
                                    }
                                }

                                // On desktop the platform software keyboard is also shown or
                                // hidden to match ui.showOsk on each composition; the safe call
                                // makes this a no-op when no controller is provided.
                                if (isDesktop) {
                                    when (ui.showOsk.value) {
                                        true -> LocalSoftwareKeyboardController.current?.show()
                                        false -> LocalSoftwareKeyboardController.current?.hide()
                                    }
                                }
                            }
                        }
                    }
                },
            )
        }
    }
}
