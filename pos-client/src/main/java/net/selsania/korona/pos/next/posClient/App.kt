/*
 * Builds the root screen of the POS client and wires the shared UI state to the caller. A single
 * remembered PosUI holds app state, and a PosStore keyed by storageDir holds storage. App settings
 * load from that store in a coroutine, and a customer display server is started with the same
 * PosUI. Every recomposition copies showOsk from the caller into PosUI and copies PosUI's browser
 * window back out. The error and connection-lost dialogs are always composed. The Scaffold with
 * its top bar, the POS or init content and the on-screen keyboard appears only after posUI.init
 * becomes true.
 */
package net.selsania.korona.pos.next.posClient

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.LocalStrings
import cafe.adriel.lyricist.ProvideStrings
import cafe.adriel.lyricist.rememberStrings
import dev.datlag.kcef.KCEFBrowser
import net.selsania.korona.pos.next.posClient.components.dialog.ConnectionLostDialog
import net.selsania.korona.pos.next.posClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.posClient.components.dialog.SettingsDialog
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.StartCustomerDisplayServer
import net.selsania.korona.pos.next.shared.components.Keyboard
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize
import net.selsania.korona.pos.next.shared.theme.DesktopScreen as LocalDesktopScreen
import net.selsania.korona.pos.next.shared.theme.IsDesktop as LocalIsDesktop
import net.selsania.korona.pos.next.shared.theme.LocalTheme
import net.selsania.korona.pos.next.sharedPos.components.TopAppBarTranslations
import net.selsania.korona.pos.next.sharedPos.components.TopAppBar
import net.selsania.korona.pos.next.sharedPos.views.InitView
import net.selsania.korona.pos.next.sharedPos.views.InitViewTranslations
import net.selsania.korona.pos.next.sharedPos.views.Server

/**
 * desktopScreen, isClientPrint, browserWindow and showOsk are states shared with the caller, which
 * App reads or writes. keyboardKeyEventHandler receives each key from the on-screen keyboard and
 * returns a Boolean.
 */
@Composable
fun App(
    storageDir: String,
    isDesktop: Boolean = false,
    servers: SnapshotStateList<Server>,
    desktopScreen: MutableState<DesktopScreenSize>? = null,
    isClientPrint: MutableState<Boolean> = mutableStateOf(false),
    keyboardKeyEventHandler: (KeyEvent) -> Boolean = { false },
    browserWindow: MutableState<KCEFBrowser?> = mutableStateOf(null),
    showOsk: MutableState<Boolean> = mutableStateOf(false),
) {
    AppTheme {
        // Writes the flag into the composition local that AppTheme provides, on every
        // recomposition, so descendants reading LocalIsDesktop see the caller's value.
        LocalIsDesktop.current.value = isDesktop
        val desktopScreenState = LocalDesktopScreen.current
        // Reads the theme's screen-size state through delegation. A null desktopScreen makes the
        // copy below a no-op because of the safe call.
        var desktopScreenCurrent by desktopScreenState

        desktopScreen?.value = desktopScreenCurrent

        val lyricist = rememberStrings()

        // Created once with no keys, so the same PosUI and all the state it holds survive every
        // recomposition of App.
        val posUI = remember {
            PosUI(lyricist = lyricist)
        }
        // Both syncs run on each recomposition of this scope: the browser window flows out of
        // PosUI, and showOsk flows into it.
        browserWindow.value = posUI.currentBrowserWindow.value
        posUI.showOsk.value = showOsk.value


        val appTheme = LocalTheme.current

        StartCustomerDisplayServer(posUI, appTheme)

        // One store for the whole app: each instance caches what it read, so a second one would
        // miss the server settings saved on connecting.
        val posStore = remember(storageDir) { PosStore(storageDir) }

        // Keyed on posStore, so settings load when the store is first created and again only if a
        // new storageDir yields a new store. The coroutine is cancelled when App leaves
        // composition. The screen-size MutableState itself is passed, not its current value.
        LaunchedEffect(posStore) {
            loadAppSettings(posStore, posUI, appTheme, desktopScreenState)
        }
        // Everything inside reads strings through LocalStrings from this lyricist. The dialogs sit
        // before the init check, so they can appear while the main UI is still hidden.
        ProvideStrings(lyricist) {
            // Dismissing replaces the dialog state with a default-constructed ErrorDialog. The
            // connection-lost dialog below is reset the same way.
            ErrorDialog(posUI = posUI, onDismiss = {
                posUI.errorDialog.value = ErrorDialog()
            })
            ConnectionLostDialog(posUI = posUI, posStore = posStore, onDismissRequest = {
                posUI.connectionLostDialog.value = ConnectionLostDialog()
            })
            // The host state is remembered, so the Scaffold keeps the same host. It and a scope
            // tied to this composition are published on PosUI, so code holding PosUI can show
            // snackbars in this host.
            val snackbarHostState = remember { SnackbarHostState() }
            posUI.snackbarHostCoroutineScope.value = rememberCoroutineScope()
            posUI.snackbarHostState.value = snackbarHostState

            // Until init is true, only the dialogs above are composed.
            if (posUI.init.value) {
                Scaffold(
                    topBar = {
                        TopAppBar(
                            posUI.transaction,
                            posUI.showOsk,
                            posUI.posWebsocket,
                            true,
                            {
                                // On the POS main view, settings open as a PosView.Settings that
                                // wraps the view it came from. If settings are already open,
                                // nothing happens. In any other case, such as the INIT view or
                                // another POS view, the settings dialog is shown instead.
                                if (posUI.currentView.value == CurrentView.POS && posUI.currentPosView.value is PosView.Main) {
                                    posUI.currentPosView.value = PosView.Settings(posUI.currentPosView.value)
                                } else if (posUI.currentPosView.value !is PosView.Settings) {
                                    posUI.settingsDialog.value = SettingsDialog(true)
                                }
                            },
                            true,
                            { posUI.showOsk.value = !posUI.showOsk.value },
                            isDesktop,
                            LocalStrings.current.currentLanguageTag,
                            posConfiguration = posUI.posConfiguration,
                            switchActivePosProfileDialog = posUI.switchActivePosProfileDialog,
                            masterDataUpdating = posUI.masterDataUpdating,
                            translations = TopAppBarTranslations(
                                print = LocalStrings.current.print,
                                posProfile = LocalStrings.current.posProfile,
                                settings = LocalStrings.current.settings,
                            ),
                        )
                    },
                    snackbarHost = {
                        SnackbarHost(
                            hostState = snackbarHostState,
                        )
                    },
                ) { paddingValues ->
                    BoxWithConstraints(
                        Modifier.windowInsetsPadding(WindowInsets.systemBars)
                    ) {

                        // The Scaffold's top padding is applied everywhere except the INIT view
                        // and the PIN view, which start at the top edge rather than below the
                        // bar's padding.
                        Box(
                            modifier = when (posUI.currentView.value != CurrentView.INIT && posUI.currentPosView.value !is PosView.Pin) {
                                true -> Modifier.padding(top = paddingValues.calculateTopPadding())
                                else -> Modifier
                            }
                        ) {
                            Column {
                                // The weights split the column 9:4 with the keyboard while it is
                                // shown. For example, a 1300 px column gives 900 px to the content
                                // and 400 px to the keyboard.
                                Row(
                                    modifier = Modifier.weight(9f),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Only POS and INIT are handled. For any other CurrentView
                                    // value, this row stays empty.
                                    when (posUI.currentView.value) {
                                        CurrentView.POS -> {
                                            // Called with the BoxWithConstraints scope as
                                            // receiver, so the view has the available constraints
                                            // from the box.
                                            this@BoxWithConstraints.PosView(posUI = posUI, posStore = posStore, isClientPrint = isClientPrint)
                                        }
                                        CurrentView.INIT -> {
                                            // In INIT, the settings dialog is composed next to
                                            // InitView and is reset to a default SettingsDialog on
                                            // dismiss.
                                            SettingsDialog(posUI = posUI, posStore = posStore, onDismissRequest = {
                                                posUI.settingsDialog.value = SettingsDialog()
                                            })
                                            // The translations are rebuilt from LocalStrings on
                                            // each recomposition, so a language change reaches
                                            // InitView. The connect callback hands the entered IP
                                            // address, serial number and code to
                                            // saveServerSettings with the shared store and PosUI.
                                            this@BoxWithConstraints.InitView(translations = InitViewTranslations(
                                                authResponseFailedCause = LocalStrings.current.errorMessages.authResponseFailedCause,
                                                cancel = LocalStrings.current.cancel,
                                                connect = LocalStrings.current.connect,
                                                connectionError = LocalStrings.current.errorMessages.connectionError,
                                                error = LocalStrings.current.error,
                                                establishingConnection = LocalStrings.current.establishingConnection,
                                                gettingStarted = LocalStrings.current.gettingStarted,
                                                noConnection = LocalStrings.current.noConnection,
                                                noPosServerFound = LocalStrings.current.noPosServerFound,
                                                ok = LocalStrings.current.ok,
                                                posSerialNumber = LocalStrings.current.posSerialNumber,
                                                posSerialNumberNotValid = LocalStrings.current.errorMessages.posSerialNumberNotValid,
                                                posServerIpAddress = LocalStrings.current.posServerIpAddress,
                                                scanCode = LocalStrings.current.scanCode,
                                                clear = LocalStrings.current.clear,
                                                close = LocalStrings.current.close,
                                                warning = LocalStrings.current.warning,
                                                qrCode = LocalStrings.current.qrCode,
                                                lock = LocalStrings.current.lock,
                                                server = LocalStrings.current.server,
                                            ), isDesktop = isDesktop, servers = servers, { ipAddress, serialNumber, code ->
                                                saveServerSettings(posStore, posUI, ipAddress, serialNumber, code)
                                            }
                                            )
                                        }
                                    }
                                }
                                // With the offsets set to the full height, the keyboard slides in
                                // from below its slot and slides back out the same way.
                                AnimatedVisibility(
                                    visible = posUI.showOsk.value == true,
                                    modifier = Modifier
                                        .weight(4f)
                                        .padding(start = 4.dp, end = 4.dp, bottom = 4.dp),
                                    enter = slideInVertically(initialOffsetY = { it }),
                                    exit = slideOutVertically(targetOffsetY = { it }),
                                ) {
                                    Row(
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        Column {
                                            // Keys are mapped through the current strings'
                                            // native-key-code table, and each key is forwarded to
                                            // the caller's handler.
                                            Keyboard(keyByNativeKeyCode = posUI.lyricist.strings.keyByNativeKeyCode, onKey = { keyboardKeyEventHandler(it) })
                                        }
                                    }
                                }

                                // Keep the system keyboard in step with the on-screen keyboard
                                if (isDesktop) {
                                    // This runs during composition, so the show or hide call
                                    // repeats on every recomposition of this column. A null
                                    // controller makes it do nothing.
                                    when (posUI.showOsk.value == true) {
                                        true -> LocalSoftwareKeyboardController.current?.show()
                                        else -> LocalSoftwareKeyboardController.current?.hide()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
