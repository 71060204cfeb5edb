/*
 * Builds the whole self-checkout UI as one composable: on first composition it decides between a
 * setup wizard and the checkout screens, and afterwards it renders dialogs, a top bar, the current
 * screen, confetti and an on-screen keyboard. The decision runs once inside remember. It loads
 * setup data from the single ScoStore and checks the config under the "server" subdirectory, then
 * either calls startServer or prefills setup fields from an older config and moves an older data
 * folder into the client directory. Two state holders then drive all rendering:
 * SetupUI.currentStandaloneView picks SETUP or SCO, and ScoUI.currentView picks the checkout
 * screen inside SCO. Setup's onDone passes its results, plus the flag that shows confetti, to
 * saveSettingsAndConnect.
 */
package net.selsania.korona.pos.next.sco

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import ca.gosyer.appdirs.AppDirs
import cafe.adriel.lyricist.LocalStrings
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings
import cafe.adriel.lyricist.rememberStrings
import dev.datlag.kcef.KCEFBrowser
import io.github.aakira.napier.Napier
import io.github.vinceglb.confettikit.compose.ConfettiKit
import io.github.vinceglb.confettikit.core.Party
import io.github.vinceglb.confettikit.core.PartySystem
import io.github.vinceglb.confettikit.core.emitter.Emitter
import io.github.vinceglb.confettikit.core.models.Size
import java.nio.file.Files
import java.nio.file.Paths
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.absolutePathString
import kotlin.io.path.copyToRecursively
import kotlin.io.path.deleteRecursively
import kotlin.io.path.exists
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.app.backend.utils.readConfig
import net.selsania.korona.pos.next.sco.components.dialog.modifyOnReset
import net.selsania.korona.pos.next.pos.components.setupSteps.ServerConfig
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioAPIAccount
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioBaseUrl
import net.selsania.korona.pos.next.sco.views.CurrentStandaloneView
import net.selsania.korona.pos.next.sco.views.StandaloneScoView
import net.selsania.korona.pos.next.sco.views.scoView.Setup
import net.selsania.korona.pos.next.pos.views.posView.prepareAndCheckServerConfigValid
import net.selsania.korona.pos.next.pos.server
import net.selsania.korona.pos.next.pos.views.posView.startServer
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.dialog.ConnectionLostDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.SettingsDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.UpdatingDialog
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.translations.Translations
import net.selsania.korona.pos.next.scoClient.utils.clearInputBuffer
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.scoClient.views.attendant.AttendantView
import net.selsania.korona.pos.next.scoClient.views.attendantLogin.AttendantLoginView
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
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.SwitchActivePosProfileDialogTranslations
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.StepTranslations
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.Welcome
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsStatusEnum
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsView
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsViewTranslations

/**
 * The caller owns browserWindow, showOsk, desktopScreen and keyEventHandlers. Each pass of this
 * body writes the current browser window and the desktop screen size into them and copies showOsk
 * into ScoUI. keyboardKeyEventHandler gets every key pressed on the on-screen Keyboard.
 */
@OptIn(ExperimentalPathApi::class)
@Composable
fun App(
    isDesktop: Boolean,
    devModeConfig: DevModeConfig?,
    keyboardKeyEventHandler: (KeyEvent) -> Boolean = remember { { false } },
    desktopScreen: MutableState<DesktopScreenSize>? = null,
    workingDir: String,
    browserWindow: MutableState<KCEFBrowser?> = mutableStateOf(null),
    keyEventHandlers: MutableState<List<(KeyEvent) -> Boolean>> = mutableStateOf(emptyList()),
    showOsk: MutableState<Boolean> = mutableStateOf(false),
    lyricist: Lyricist<Translations> = rememberStrings()
) {
    // Everything below is composed inside AppTheme, and the theme and screen locals are read from
    // within it.
    AppTheme {
        // Client data and server data live in separate subdirectories of workingDir. Everything of
        // the SCO client (store, templates, dialogs, settings) uses the client one.
        val clientWorkingDir = Paths.get(workingDir).resolve("client").absolutePathString()
        // For example, a workingDir of "data" gives an absolute path ending in "data/server". It
        // is used for the validity check, startServer, the config deletion on reinit and as the
        // Setup wizard's workingDir.
        val serverWorkingDir = Paths.get(workingDir).resolve("server").absolutePathString()
        // This is set to true on every pass. The isDesktop parameter is only used for the top bar
        // and the software keyboard controller further down.
        IsDesktop.current.value = true
        // The delegate gives the current size to mirror outward. The raw state object on the next
        // line is what loadSettings receives.
        var desktopScreenCurrent by DesktopScreen.current
        val desktopScreenState = DesktopScreen.current
        // The caller's state receives the screen size on each pass of this body, so code outside
        // the theme can read it.
        desktopScreen?.value = desktopScreenCurrent
        // The state object itself is handed to saveSettingsAndConnect, while the delegate below is
        // read to show confetti and cleared when it ends.
        val finishedInstallationState = remember { mutableStateOf(false) }
        var finishedInstallation by finishedInstallationState

        // This is captured during composition because the LaunchedEffect that uses it runs outside
        // composition, where CompositionLocals cannot be read.
        val appTheme = LocalTheme.current
        // One store for the whole app: each instance caches what it read, so a second one would
        // miss what the setup saves.
        val scoStore = remember { ScoStore(clientWorkingDir) }

        // It is remembered without keys, so the lyricist and devModeConfig of the first
        // composition are the ones ScoUI keeps. Later changes to these parameters do not reach it.
        val scoUI = remember {
            ScoUI(
                lyricist = lyricist,
                devModeConfig = devModeConfig
            )
        }

        // It is remembered without keys, so the whole start-up decision below runs once per entry
        // into composition, not on recomposition.
        val setupUI = remember {
            // runBlocking makes the suspending load finish before the validity check uses its
            // result.
            val setupData = runBlocking { loadSetupPosId(scoStore) }
            // Only this result picks the branch. An invalid config leads to the wizard, and a
            // valid one leads to starting the server.
            val isServerConfigValid = prepareAndCheckServerConfigValid(serverWorkingDir, setupData)

            val initialStandaloneView: CurrentStandaloneView = if (!isServerConfigValid) {
                // AppDirs derives the shared directory from the app name, author and extras below.
                // Only the directory computed from exactly these values is searched.
                val posNextServerDir = Paths.get(AppDirs {
                    appName = "KORONA.pos-next Server"
                    appAuthor = "Example Vendor"
                    extras = arrayOf("1.0.0")
                }.sharedDir)

                // Prefill the setup from an existing server config
                if (posNextServerDir.exists()) {
                    // Only the presence of config.properties is checked here. readConfig is given
                    // the directory, not the file.
                    val posNextServerConfigPath = posNextServerDir.resolve("config.properties")

                    if (posNextServerConfigPath.exists()) {
                        // Any exception while reading or copying fields is logged and ignored. The
                        // setup then opens with whatever values the setup fields already held.
                        try {
                            val config = readConfig(posNextServerDir.absolutePathString())

                            // The read values are written into the shared setup-step objects
                            // imported above.
                            config.let { props ->
                                StudioBaseUrl.studioBaseUrl = props.koronaStudio.baseUrl
                                // Numeric fields are turned into strings because the setup fields
                                // hold text. For example, an account id of 42 becomes "42".
                                StudioAPIAccount.apiAccountId = props.koronaStudio.accountId.toString()
                                StudioAPIAccount.apiUsername = props.koronaStudio.username
                                StudioAPIAccount.apiPassword = props.koronaStudio.password
                                // A port of 8080, for instance, is stored as "8080".
                                ServerConfig.serverPort = props.application.port.toString()
                                ServerConfig.serverName = props.application.name
                            }
                        } catch (e: Exception) {
                            // Napier logs the message together with the throwable at error level.
                            Napier.e("Failed to read config.properties", e)
                        }
                    }
                }

                // Move sco data folder into the client working directory
                val oldPath = Paths.get(AppDirs {
                    // This is a second AppDirs location, built the same way from other values, for
                    // data the client kept before the client subdirectory existed.
                    appName = "KORONA.pos-next SCO"
                    appAuthor = "Example Vendor"
                    extras = arrayOf("1.0.0")
                }.sharedDir)

                if (oldPath.exists()) {
                    // runCatching swallows any failure. If the copy throws partway, the delete is
                    // skipped and the old folder stays.
                    runCatching {
                        // overwrite = true replaces files of the same name already in the client
                        // directory. followLinks = false copies symbolic links as links instead of
                        // their targets.
                        oldPath.copyToRecursively(Paths.get(clientWorkingDir), followLinks = false, overwrite = true)
                        // Deletion only runs after the copy returned without throwing.
                        oldPath.deleteRecursively()
                    }
                }

                // An invalid config always starts in the wizard, whether or not the prefill or the
                // move succeeded.
                CurrentStandaloneView.SETUP
            } else {
                // The result goes into the shared server variable, which the error handling
                // further down stops.
                server = startServer(serverWorkingDir)
                // With a valid config the checkout view is set directly, so the app opens into the
                // checkout screen.
                scoUI.currentView.value = CurrentView.SCO
                CurrentStandaloneView.SCO
            }

            // The initial view state is created inside remember, so it survives recomposition
            // together with SetupUI.
            SetupUI(currentStandaloneView = mutableStateOf(initialStandaloneView), lyricist = lyricist)
        }

        // The browser window is copied outward on each pass, so the caller sees whichever window
        // ScoUI currently holds.
        browserWindow.value = scoUI.currentBrowserWindow.value
        scoUI.showOsk.value = showOsk.value

        // Keyed on Unit, so handler registration happens once per entry into composition.
        LaunchedEffect(Unit) {
            registerKeyEventHandler(keyEventHandlers, scoUI)
        }

        // This is composed on every pass and gets the same SetupUI instance each time.
        modifyOnReset(setupUI)

        // While reinitServerConfig stays true, every pass of this body deletes the file again.
        // deleteIfExists does nothing when it is already gone.
        if (setupUI.reinitServerConfig.value) {     // Delete server config
            Files.deleteIfExists(Paths.get(serverWorkingDir).resolve("config.properties"))
        }

        // This runs once. It gets the theme and screen state captured during composition because
        // an effect cannot read them itself.
        LaunchedEffect(Unit) {
            loadSettings(scoUI, scoStore, clientWorkingDir, setupUI, appTheme, desktopScreenState)
        }

        // Every LocalStrings.current read below depends on this provider, so those reads must stay
        // inside it.
        ProvideStrings(lyricist) {

            //-------------------------------------
            // dialogs
            UpdatingDialog(scoUI)
            // Dismissing replaces the dialog state with a fresh default instance. remember(scoUI)
            // keeps the lambda identical across recompositions.
            ErrorDialog(scoUI, remember(scoUI) {
                {
                    scoUI.errorDialog.value = ErrorDialog()
                }
            })
            // This has the same dismiss pattern. It also gets the store and client directory it
            // needs to act on the lost connection.
            ConnectionLostDialog(scoUI, scoStore, clientWorkingDir, remember(scoUI) {
                {
                    scoUI.connectionLostDialog.value = ConnectionLostDialog()
                }
            })
            // The profile dialog reads and writes the switch state held by ScoUI. That is the same
            // state the top bar receives, so the top bar can open it.
            SwitchActivePosProfileDialog(
                switchActivePosProfileDialog = scoUI.switchActivePosProfileDialog,
                translations = SwitchActivePosProfileDialogTranslations(
                    LocalStrings.current.selectPosProfile,
                    LocalStrings.current.ok,
                    LocalStrings.current.posProfiles,
                ),
                posConfiguration = scoUI.posConfiguration,
                posNextWebsocket = scoUI.posNextWebsocket,
                onDismissRequest = remember(scoUI) {
                    {
                        // Dismissal resets the state to a default instance.
                        scoUI.switchActivePosProfileDialog.value = SwitchActivePosProfileDialog()
                    }
                })

            // The remembered host and scope are stored in ScoUI so that screens given only ScoUI,
            // such as PosTransactionsView, can show snackbars on this Scaffold's host.
            val snackbarHostState = remember { SnackbarHostState() }
            scoUI.snackbarHostCoroutineScope.value = rememberCoroutineScope()
            scoUI.snackbarHostState.value = snackbarHostState

            // This runs during composition, not in an effect, so it repeats on every recomposition
            // while the view is still INIT after setup and the error dialog is showing. Each pass
            // stops the server and sends the UI back to the setup welcome step. Errors of the setup
            // steps themselves leave the wizard where it is.
            if (setupUI.currentStandaloneView.value === CurrentStandaloneView.SCO &&
                scoUI.currentView.value === CurrentView.INIT && scoUI.errorDialog.value.state) {
                // A failure to stop the server is ignored so that the switch back to setup below
                // still happens.
                runCatching { server.stop(1000, 1000) }
                setupUI.currentStandaloneView.value = CurrentStandaloneView.SETUP
                // The wizard restarts at its Welcome step rather than at the step it last showed.
                setupUI.currentStandaloneScoView.value = StandaloneScoView.Setup(Welcome)
            }

            // Of the Scaffold's padding, only the top value is applied further down, so content
            // starts below the bar.
            Scaffold(
                topBar = {
                    // DEV: maybe there is a better way to do this ?
                    if (setOf(CurrentView.INIT, CurrentView.ATTENDANT).contains(scoUI.currentView.value) || setupUI.currentStandaloneView.value === CurrentStandaloneView.SETUP) {
                        // The bar is shown only for INIT, ATTENDANT or SETUP. canShowSettings and
                        // canShowKeyboard repeat that same test.
                        TopAppBar(
                            transaction = scoUI.transaction,
                            showOsk = scoUI.showOsk,
                            posNextWebsocket = scoUI.posNextWebsocket,
                            canShowSettings = setOf(CurrentView.INIT, CurrentView.ATTENDANT).contains(scoUI.currentView.value) || setupUI.currentStandaloneView.value === CurrentStandaloneView.SETUP,
                            onSettingsClick = remember(scoUI, setupUI) {
                                {
                                    // INIT opens the settings dialog, and ATTENDANT switches to
                                    // the full settings screen. Any other view opens the dialog
                                    // only while the wizard is showing. For example, in SETUP
                                    // after a SCO start, currentView is SCO, so the else branch
                                    // opens the dialog.
                                    when (scoUI.currentView.value) {
                                        CurrentView.INIT -> scoUI.settingsDialog.value =
                                            SettingsDialog(true)

                                        CurrentView.ATTENDANT -> scoUI.currentView.value =
                                            CurrentView.SETTINGS

                                        else -> if (setupUI.currentStandaloneView.value === CurrentStandaloneView.SETUP) {
                                            scoUI.settingsDialog.value = SettingsDialog(true)
                                        }
                                    }
                                }
                            },
                            canShowKeyboard = (setOf(CurrentView.INIT, CurrentView.ATTENDANT).contains(scoUI.currentView.value) || setupUI.currentStandaloneView.value === CurrentStandaloneView.SETUP),
                            onKeyboardClick = remember(scoUI) {  { scoUI.showOsk.value = !scoUI.showOsk.value } },
                            isDesktop = isDesktop,
                            languageTag = LocalStrings.current.currentLanguageTag,
                            posConfiguration = scoUI.posConfiguration,
                            switchActivePosProfileDialog = scoUI.switchActivePosProfileDialog,
                            masterDataUpdating = scoUI.masterDataUpdating,
                            translations = TopAppBarTranslations(
                                LocalStrings.current.print,
                                LocalStrings.current.posProfile,
                                LocalStrings.current.settings,
                            ),
                        )
                    }
                },
                snackbarHost = {
                    SnackbarHost(
                        snackbarHostState
                    )
                },
            ) { paddingValues ->
                BoxWithConstraints(
                    Modifier.windowInsetsPadding(WindowInsets.systemBars),
                ) {
                    // The content sits inside system-bar insets from BoxWithConstraints, whose
                    // maxWidth is passed to several screens below.
                    Column {
                        Box(
                            Modifier.padding(
                                top = paddingValues.calculateTopPadding()
                            )
                        ) {

                            // The settings dialog is composed here so that it can be opened from
                            // either top-bar path. Dismissing it resets it to a default instance.
                            SettingsDialog(scoUI, scoStore, clientWorkingDir, remember(scoUI) {
                                {
                                    scoUI.settingsDialog.value = SettingsDialog()
                                }
                            })

                            // While the keyboard is visible, the content row and the keyboard
                            // share height 9 to 4. For example, 1300 px of height gives 900 px for
                            // content and 400 px for the keyboard.
                            Column {
                                Row(
                                    Modifier.weight(9f)
                                ) {
                                    // The outer choice is wizard versus checkout, and ScoUI's view
                                    // only matters inside SCO.
                                    when (setupUI.currentStandaloneView.value) {
                                        CurrentStandaloneView.SCO -> {
                                            when (scoUI.currentView.value) {
                                                // INIT shares the checkout screen with SCO.
                                                CurrentView.INIT, CurrentView.SCO -> {
                                                    this@BoxWithConstraints.ScoView(scoUI)
                                                }

                                                CurrentView.ATTENDANT -> {
                                                    this@BoxWithConstraints.AttendantView(scoUI)
                                                }

                                                CurrentView.ATTENDANT_LOGIN -> {
                                                    // The login screen gets the available width from
                                                    // BoxWithConstraints to size its layout.
                                                    this@BoxWithConstraints.AttendantLoginView(scoUI, this@BoxWithConstraints.maxWidth)
                                                }

                                                CurrentView.POS_TRANSACTIONS -> {
                                                    // The screen always opens filtered to booked
                                                    // transactions. All of its labels come from the
                                                    // current strings.
                                                    PosTransactionsView(
                                                        status = PosTransactionsStatusEnum.BOOKED,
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
                                                        posConfiguration = scoUI.posConfiguration,
                                                        posNextWebsocket = scoUI.posNextWebsocket,
                                                        posNextAppApiClient = scoUI.posNextAppApiClient,
                                                        snackbarHostCoroutineScope = scoUI.snackbarHostCoroutineScope,
                                                        snackbarHostState = scoUI.snackbarHostState,
                                                        creditAuthorizationMessageDialog = scoUI.creditAuthorizationMessageDialog,
                                                        maxWidth = this@BoxWithConstraints.maxWidth,
                                                        backFunction = remember(scoUI) {
                                                            {
                                                                // Going back from the transaction list always
                                                                // returns to the attendant screen.
                                                                scoUI.currentView.value =
                                                                    CurrentView.ATTENDANT
                                                            }
                                                        }
                                                    )
                                                }

                                                CurrentView.SETTINGS -> {
                                                    // Settings uses the client directory as its storage,
                                                    // the same one that the store and dialogs use.
                                                    this@BoxWithConstraints.SettingsView(
                                                        scoUI = scoUI,
                                                        scoStore = scoStore,
                                                        storageDir = clientWorkingDir,
                                                        maxWidth = this@BoxWithConstraints.maxWidth
                                                    )
                                                }
                                            }
                                            // This runs during composition after whichever
                                            // checkout screen was emitted, and again each time
                                            // this branch recomposes.
                                            clearInputBuffer()
                                        }

                                        CurrentStandaloneView.SETUP -> {

                                            // The labels are rebuilt from LocalStrings on each
                                            // pass, so a language change reaches the wizard.
                                            val translations = StepTranslations(
                                                setupKoronaPosNext = LocalStrings.current.setupKoronaPosNext,
                                                enterKoronaStudioBaseUrl = LocalStrings.current.enterKoronaStudioBaseUrl,
                                                applicationPort = LocalStrings.current.applicationPort,
                                                applicationName = LocalStrings.current.applicationName,
                                                posSerialNumber = LocalStrings.current.posSerialNumber,
                                                enterKoronaStudioCredentials = LocalStrings.current.enterKoronaStudioCredentials,
                                                koronaStudioAccountId = LocalStrings.current.koronaStudioAccountId,
                                                koronaStudioApiUser = LocalStrings.current.koronaStudioApiUser,
                                                koronaStudioApiPassword = LocalStrings.current.koronaStudioApiPassword,
                                                hidePassword = LocalStrings.current.hidePassword,
                                                showPassword = LocalStrings.current.showPassword,
                                                welcomeToKoronaPosNext = LocalStrings.current.welcomeToKoronaPosNext,
                                                startSetup = LocalStrings.current.startSetup,
                                                errorMessages = StepTranslations.ErrorMessages(
                                                    portAlreadyInUse = LocalStrings.current.errorMessages.portAlreadyInUse,
                                                    noUnicodeCharacter = LocalStrings.current.errorMessages.noUnicodeCharacter,
                                                    posSerialNumberNotValid = LocalStrings.current.errorMessages.posSerialNumberNotValid,
                                                    apiV3BaseUrlWrongPrefix = LocalStrings.current.errorMessages.apiV3BaseUrlWrongPrefix
                                                ),
                                                next = LocalStrings.current.next,
                                                clear = LocalStrings.current.clear,
                                            )

                                            // The wizard works in the server directory, while
                                            // onDone saves into the client directory. This keeps
                                            // the split made at the top.
                                            this@BoxWithConstraints.Setup(
                                                workingDir = serverWorkingDir,
                                                setupUI = setupUI,
                                                scoUI = scoUI,
                                                scoStore = scoStore,
                                                translations = translations,
                                                onDone = { posServerAddress, posId, posServerToken ->
                                                    saveSettingsAndConnect(posServerAddress, posId, posServerToken, scoStore, scoUI, clientWorkingDir, setupUI, finishedInstallationState)
                                                },
                                            )
                                        }
                                    }
                                }

                                // Confetti is shown only after a finished installation, and only
                                // when getDevMode() returns false.
                                if (finishedInstallation && !getDevMode()) {
                                    // It emits in every direction for one second, with at most 500
                                    // particles.
                                    ConfettiKit(
                                        Modifier.fillMaxSize(),
                                        listOf(
                                            Party(
                                                spread = 360,
                                                speed = 10f,
                                                maxSpeed = 100f,
                                                damping = 0.9f,
                                                size = listOf(Size.LARGE),
                                                colors = listOf(0xfce18a, 0xff726d, 0xf4306d, 0xb48def),
                                                emitter = Emitter(1.seconds).max(500)
                                            )
                                        ),
                                        onParticleSystemEnded = remember {
                                            { _: PartySystem, activeSystems: Int ->
                                                // hide the confetti once every party system has ended
                                                if (activeSystems == 0 && finishedInstallation) {
                                                    // Clearing the flag removes ConfettiKit from
                                                    // composition once no party system is still running.
                                                    finishedInstallation = false
                                                }
                                            }
                                        }
                                    )
                                }

                                // on-screen keyboard
                                AnimatedVisibility(
                                    scoUI.showOsk.value,
                                    modifier = Modifier
                                        .weight(4f)
                                        .padding(
                                            start = 4.dp,
                                            end = 4.dp,
                                            bottom = 4.dp
                                        ),
                                    enter = slideInVertically(initialOffsetY = { it }),
                                    exit = slideOutVertically(targetOffsetY = { it })
                                ) {
                                    Row {
                                        Column {
                                            // The key map comes from the current strings of
                                            // setupUI's lyricist. remember is keyed on the
                                            // caller's handler, so the wrapper is rebuilt only
                                            // when a new handler is passed.
                                            Keyboard(
                                                setupUI.lyricist.strings.keyByNativeKeyCode,
                                                remember(keyboardKeyEventHandler) { { keyboardKeyEventHandler(it) } }
                                            )
                                        }
                                    }
                                }

                                // The on-screen keyboard state is mirrored to the platform soft
                                // keyboard during composition on every pass. The controller may be
                                // null, and the safe call then does nothing.
                                if (isDesktop) {
                                    when (scoUI.showOsk.value) {
                                        true -> LocalSoftwareKeyboardController.current?.show()
                                        false -> LocalSoftwareKeyboardController.current?.hide()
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
