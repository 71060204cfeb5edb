/*
 * Sets up and draws the whole standalone point-of-sale window, which either runs setup or shows
 * the till backed by an embedded server. On first composition it checks the server config under
 * the working directory. If the config is valid, it starts the server and opens the till. If not,
 * it fills the setup steps from an older server install, moves an older client data folder into
 * the client directory, and opens setup. Everything after that reads and writes shared state held
 * in PosUI and SetupUI: dialogs, the top bar, setup or the till, confetti when installation
 * finishes, and the on-screen keyboard below the content. If the client reports an error while
 * still starting up, the server is stopped and setup begins again.
 */
package net.selsania.korona.pos.next.pos

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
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
import io.github.vinceglb.confettikit.core.emitter.Emitter
import io.github.vinceglb.confettikit.core.models.Size
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import java.nio.file.Files
import java.nio.file.Paths
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.absolutePathString
import kotlin.io.path.copyToRecursively
import kotlin.io.path.deleteRecursively
import kotlin.io.path.exists
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.app.backend.utils.readConfig
import net.selsania.korona.pos.next.pos.components.dialog.modifyOnReset
import net.selsania.korona.pos.next.pos.components.setupSteps.ServerConfig
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioAPIAccount
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioBaseUrl
import net.selsania.korona.pos.next.pos.views.CurrentStandaloneView
import net.selsania.korona.pos.next.pos.views.StandalonePosView
import net.selsania.korona.pos.next.pos.views.posView.Setup
import net.selsania.korona.pos.next.pos.views.posView.prepareAndCheckServerConfigValid
import net.selsania.korona.pos.next.pos.views.posView.startServer
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.dialog.ConnectionLostDialog
import net.selsania.korona.pos.next.posClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.posClient.components.dialog.SettingsDialog
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.translations.Translations
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.StartCustomerDisplayServer
import net.selsania.korona.pos.next.shared.components.Keyboard
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreen
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize
import net.selsania.korona.pos.next.shared.theme.IsDesktop
import net.selsania.korona.pos.next.shared.theme.LocalTheme
import net.selsania.korona.pos.next.sharedPos.components.TopAppBar
import net.selsania.korona.pos.next.sharedPos.components.TopAppBarTranslations
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.StepTranslations
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.Welcome

/**
 * Handle to the embedded server. Here it is assigned only when a valid config is found at first
 * composition, so reading it before then throws; the stop call further down is wrapped for that
 * reason.
 */
lateinit var server: EmbeddedServer<out ApplicationEngine, out ApplicationEngine.Configuration>

var serverStarted = false

@OptIn(ExperimentalPathApi::class)
@Composable
fun App(
    isDesktop: Boolean,
    isClientPrint: MutableState<Boolean> = mutableStateOf(false),
    keyboardKeyEventHandler: (KeyEvent) -> Boolean = remember { { false } },
    desktopScreen: MutableState<DesktopScreenSize>? = null,
    workingDir: String,
    browserWindow: MutableState<KCEFBrowser?> = mutableStateOf(null),
    showOsk: MutableState<Boolean> = mutableStateOf(false),
    lyricist: Lyricist<Translations> = rememberStrings()
) {
    AppTheme {

        // Client and server keep their files in separate "client" and "server" folders under the
        // given working directory, turned into absolute path strings for the calls below.
        val clientWorkingDir = Paths.get(workingDir).resolve("client").absolutePathString();
        val serverWorkingDir = Paths.get(workingDir).resolve("server").absolutePathString();

        IsDesktop.current.value = true
        val desktopScreenCurrent = DesktopScreen.current
        // Copies the current screen size out to the caller on every composition, but only when the
        // caller passed a state to receive it.
        desktopScreen?.value = desktopScreenCurrent.value
        // Set once installation finishes, which shows the confetti below. It is cleared again when
        // the last particle system ends.
        val finishedInstallation = remember { mutableStateOf(false) }

        val appTheme = LocalTheme.current
        // One store for the whole app: each instance caches what it read, so a second one would
        // miss what the setup saves.
        val posStore = remember { PosStore(clientWorkingDir) }

        // Holds the shared client state that the dialogs, top bar, till view and keyboard below
        // all read and write.
        val posUI = remember { PosUI(lyricist = lyricist) }

        // Runs only on the first composition of App. runBlocking holds the composing thread until
        // the setup POS id is loaded from the store, because the config check needs it before the
        // first view can be chosen.
        val setupUI = remember {
            val view = if (prepareAndCheckServerConfigValid(serverWorkingDir, runBlocking { loadSetupPosId(posStore) })) {
                // The server is started before the client view switches to POS, so the till's
                // startup work finds it running.
                server = startServer(serverWorkingDir)

                posUI.currentView.value = CurrentView.POS

                CurrentStandaloneView.POS
            } else {
                // Locates the shared data folder of a separately installed server. Its config, if
                // present, only prefills the setup steps; nothing here copies files from it.
                val appDirs = AppDirs {
                    appName = "KORONA.pos-next Server"
                    appAuthor = "Example Vendor"
                    extras = arrayOf("1.0.0")
                }

                val posNextServerDir = Paths.get(appDirs.sharedDir)

                if (posNextServerDir.exists()) {
                    val posNextServerConfigPath = posNextServerDir.resolve("config.properties")

                    if (posNextServerConfigPath.exists()) {
                        // The setup steps keep text fields, so the numeric account id and port are
                        // turned into strings. If reading fails, the error is only logged and each
                        // step keeps whatever value it held before.
                        try {
                            val config = readConfig(posNextServerDir.absolutePathString())
                            StudioBaseUrl.studioBaseUrl = config.koronaStudio.baseUrl
                            StudioAPIAccount.apiAccountId = config.koronaStudio.accountId.toString()
                            StudioAPIAccount.apiUsername = config.koronaStudio.username
                            StudioAPIAccount.apiPassword = config.koronaStudio.password
                            ServerConfig.serverPort = config.application.port.toString()
                            ServerConfig.serverName = config.application.name
                        } catch (e: Exception) {
                            Napier.e("Failed to read config.properties", e)
                        }
                    }
                }

                // Shared data folder of the former standalone client, whose contents are moved
                // into the client working directory below.
                val oldAppDirs = AppDirs {
                    appName = "KORONA.pos-next Client"
                    appAuthor = "Example Vendor"
                    extras = arrayOf("1.0.0")
                }

                // Move data from the former client directory into the client working dir
                val oldPath = Paths.get(oldAppDirs.sharedDir)
                if (oldPath.exists()) {
                    // Copy and delete share one runCatching block. If the copy throws, the delete
                    // is skipped and the old folder stays, while any files already copied remain.
                    // overwrite = true replaces files of the same name in the client folder, and
                    // followLinks = false copies symbolic links as links instead of what they
                    // point to.
                    runCatching {
                        oldPath.copyToRecursively(Paths.get(clientWorkingDir), followLinks = false, overwrite = true)
                        oldPath.deleteRecursively()
                    }
                }

                CurrentStandaloneView.SETUP
            }

            // The chosen view is wrapped in its own state, so later switches between setup and
            // till recompose everything that reads it.
            SetupUI(currentStandaloneView = mutableStateOf(view), lyricist = lyricist)
        }

        // Mirrors state on every recomposition. The browser window flows from posUI out to the
        // caller, and the caller's keyboard flag flows into posUI. Because the caller's flag is
        // read here, any change to it recomposes App.
        browserWindow.value = posUI.currentBrowserWindow.value
        posUI.showOsk.value = showOsk.value

        modifyOnReset(setupUI)
        // While the reinit flag stays set, each recomposition deletes the server's
        // config.properties again. deleteIfExists does not throw when the file is already gone.
        if (setupUI.reinitServerConfig.value) {
            Files.deleteIfExists(Paths.get(serverWorkingDir).resolve("config.properties"))
        }

        StartCustomerDisplayServer(posUI, appTheme)

        // Keyed on Unit, so the startup settings load once when App enters composition and are not
        // reloaded on recomposition. It runs after setupUI has been built and the initial view
        // chosen.
        LaunchedEffect(Unit) {
            loadStartupSettings(
                posStore,
                posUI,
                setupUI,
                appTheme,
                desktopScreenCurrent,
            )
        }

        // Everything inside reads LocalStrings from this lyricist, so changing its language
        // updates every label below.
        ProvideStrings(lyricist) {
            // The dismiss handler closes the dialog by putting a default-constructed ErrorDialog
            // back into posUI. The startup-failure check below reads the state flag of the value
            // held there.
            ErrorDialog(
                posUI = posUI,
                onDismiss = {
                    posUI.errorDialog.value = ErrorDialog()
                },
            )

            // Closed the same way, by putting a default-constructed ConnectionLostDialog back into
            // posUI.
            ConnectionLostDialog(
                posUI = posUI,
                posStore = posStore,
                onDismissRequest = {
                    posUI.connectionLostDialog.value = ConnectionLostDialog()
                },
            )

            // The host state and coroutine scope are remembered, so the same instances are written
            // into posUI on every composition. That lets code holding only posUI launch snackbars
            // into this host.
            val snackbarHostState = remember {
                SnackbarHostState()
            }
            val snackbarHostCoroutineScope = rememberCoroutineScope()

            posUI.snackbarHostCoroutineScope.value = snackbarHostCoroutineScope
            posUI.snackbarHostState.value = snackbarHostState

            // An error dialog showing while the client is still on INIT after setup means startup did
            // not get through, so the embedded server is stopped and setup restarts at the Welcome
            // step. Errors of the setup steps themselves leave the wizard where it is.
            if (setupUI.currentStandaloneView.value == CurrentStandaloneView.POS &&
                posUI.currentView.value == CurrentView.INIT && posUI.errorDialog.value.state) {
                // runCatching also covers the case where the server handle was never assigned.
                // stop waits up to 1000 ms for requests to finish and gives up after 1000 ms in
                // total.
                runCatching {
                    server.stop(1000, 1000)
                }
                // Both the standalone view and the setup step are reset, so the wizard reopens at
                // Welcome and not at the last step it showed.
                setupUI.currentStandaloneView.value = CurrentStandaloneView.SETUP
                setupUI.currentStandalonePosView.value =
                    StandalonePosView.Setup(Welcome)
            }

            Scaffold(
                snackbarHost = {
                    SnackbarHost(snackbarHostState)
                },
                topBar = {
                    val strings = LocalStrings.current

                    TopAppBar(
                        transaction = posUI.transaction,
                        showOsk = posUI.showOsk,
                        posNextWebsocket = posUI.posWebsocket,
                        canShowSettings = true,
                        onSettingsClick = {
                            if (posUI.currentView.value == CurrentView.POS && posUI.currentPosView.value is PosView.Main) {
                                // From the till's main view, settings open as a full view that
                                // wraps the current one so it can be returned to. In any other
                                // state a settings dialog opens instead, unless the settings view
                                // is already showing.
                                posUI.currentPosView.value = PosView.Settings(posView = posUI.currentPosView.value)
                            } else if (posUI.currentPosView.value !is PosView.Settings) {
                                posUI.settingsDialog.value = SettingsDialog(state = true)
                            }
                        },
                        canShowKeyboard = true,
                        onKeyboardClick = {
                            posUI.showOsk.value = !posUI.showOsk.value
                        },
                        isDesktop = isDesktop,
                        languageTag = strings.currentLanguageTag,
                        logoModifier = Modifier.clickable(
                            enabled = setupUI.currentStandaloneView.value == CurrentStandaloneView.SETUP,
                            onClick = {
                                if (setupUI.currentStandaloneView.value == CurrentStandaloneView.SETUP) {
                                    // The logo only responds during setup, and a click jumps back
                                    // to the Welcome step. The inner check repeats the enabled
                                    // condition, so a click landing after the view has changed
                                    // does nothing.
                                    setupUI.currentStandalonePosView.value =
                                        StandalonePosView.Setup(Welcome)
                                }
                            }
                        ),
                        posConfiguration = posUI.posConfiguration,
                        switchActivePosProfileDialog = posUI.switchActivePosProfileDialog,
                        masterDataUpdating = posUI.masterDataUpdating,
                        translations = TopAppBarTranslations(
                            print = strings.print,
                            posProfile = strings.posProfile,
                            settings = strings.settings,
                        ),
                    )
                },
            ) { innerPadding ->

                BoxWithConstraints(modifier = Modifier.windowInsetsPadding(WindowInsets.systemBars)) {

                    Column() {
                        // The PIN view gets no top padding, so it starts at the top edge instead
                        // of below the top bar. Every other view starts below the bar's measured
                        // height.
                        Box(
                            modifier = if (posUI.currentPosView.value is PosView.Pin) Modifier else Modifier.padding(
                                top = innerPadding.calculateTopPadding()
                            ),
                            contentAlignment = Alignment.TopStart
                        ) {

                            // Declared before the content, so whenever it is open it sits on top
                            // of the view inside this Box.
                            SettingsDialog(
                                posUI = posUI,
                                posStore = posStore,
                                onDismissRequest = {
                                    posUI.settingsDialog.value = SettingsDialog()
                                },
                            )

                            Column {
                                // The content row and the keyboard share the column by weight, 9
                                // to 4. In a 1300 px tall column that gives 900 px to the content
                                // and 400 px to the keyboard.
                                Row(
                                    modifier = Modifier.weight(9f)
                                ) {
                                    // Chooses between the setup wizard and the till from the
                                    // standalone view state. Both the first composition and the
                                    // startup-failure check above can change that state.
                                    when (setupUI.currentStandaloneView.value) {
                                        CurrentStandaloneView.SETUP -> {

                                            val strings = LocalStrings.current

                                            // Called as an extension on the BoxWithConstraints
                                            // scope, so the setup steps can read the available
                                            // width and height.
                                            this@BoxWithConstraints.Setup(
                                                serverWorkingDir,
                                                setupUI,
                                                posUI,
                                                posStore,
                                                translations = StepTranslations(
                                                    setupKoronaPosNext = strings.setupKoronaPosNext,
                                                    enterKoronaStudioBaseUrl = strings.enterKoronaStudioBaseUrl,
                                                    applicationPort = strings.applicationPort,
                                                    applicationName = strings.applicationName,
                                                    posSerialNumber = strings.posSerialNumber,

                                                    enterKoronaStudioCredentials = strings.enterKoronaStudioCredentials,
                                                    koronaStudioAccountId = strings.koronaStudioAccountId,
                                                    koronaStudioApiUser = strings.koronaStudioApiUser,
                                                    koronaStudioApiPassword = strings.koronaStudioApiPassword,
                                                    hidePassword = strings.hidePassword,
                                                    showPassword = strings.showPassword,

                                                    welcomeToKoronaPosNext = strings.welcomeToKoronaPosNext,
                                                    startSetup = strings.startSetup,

                                                    errorMessages = StepTranslations.ErrorMessages(
                                                        portAlreadyInUse = strings.errorMessages.portAlreadyInUse,
                                                        noUnicodeCharacter = strings.errorMessages.noUnicodeCharacter,
                                                        posSerialNumberNotValid = strings.errorMessages.posSerialNumberNotValid,
                                                        apiV3BaseUrlWrongPrefix = strings.errorMessages.apiV3BaseUrlWrongPrefix,
                                                    ),

                                                    next = strings.next,
                                                    clear = strings.clear,
                                                ),
                                                onSuccess = { posServerAddress, posId, posServerToken ->
                                                    saveInstallationSettings(posServerAddress, posId, posServerToken, posStore, setupUI, posUI, finishedInstallation)

                                                    posUI.masterDataUpdating.value = true
                                                    posUI.errorDialog.value = ErrorDialog()
                                                },
                                            )
                                        }

                                        CurrentStandaloneView.POS -> {
                                            // The till view also gets the caller's client-print
                                            // state, which it can read and change directly.
                                            this@BoxWithConstraints.PosView(
                                                posUI,
                                                posStore,
                                                isClientPrint,
                                            )
                                        }
                                    }

                                }

                                // Appears once installation is saved. In dev mode nothing is drawn
                                // here, and the flag is not cleared by this block.
                                if (finishedInstallation.value) {
                                    if (!getDevMode()) {
                                        // A single burst in every direction: the emitter runs for
                                        // one second and releases at most 500 particles. The
                                        // onParticleSystemEnded callback clears the flag only when
                                        // no particle system is still active, and clearing it
                                        // removes ConfettiKit from the tree.
                                        ConfettiKit(
                                            modifier = Modifier.fillMaxSize(),
                                            parties = listOf(
                                                Party(
                                                    spread = 360,
                                                    speed = 10f,
                                                    maxSpeed = 100f,
                                                    damping = 0.9f,
                                                    size = listOf(Size.LARGE),
                                                    colors = listOf(
                                                        0xFCE18A,
                                                        0xFF726D,
                                                        0xF4306D,
                                                        0xB48DEF,
                                                    ),
                                                    emitter = Emitter(
                                                        duration = 1.toDuration(DurationUnit.SECONDS)
                                                    ).max(500),
                                                )
                                            ),
                                            onParticleSystemEnded = { _, activeSystems ->
                                                if (activeSystems == 0 && finishedInstallation.value) {
                                                    finishedInstallation.value = false
                                                }
                                            },
                                        )
                                    }
                                }

                                // Read through a delegate, so toggling posUI.showOsk recomposes
                                // this part and starts the slide animation.
                                val showOsk by posUI.showOsk
                                // The keyboard slides in from below by its full height and slides
                                // back out the same way. The side and bottom padding keeps it
                                // clear of the window edges.
                                AnimatedVisibility(
                                    modifier = Modifier
                                        .weight(4f)
                                        .padding(
                                            start = 4.dp,
                                            top = 0.dp,
                                            end = 4.dp,
                                            bottom = 4.dp
                                        ),
                                    visible = showOsk,
                                    enter = slideInVertically(
                                        initialOffsetY = { fullHeight -> fullHeight },
                                    ),
                                    exit = slideOutVertically(
                                        targetOffsetY = { fullHeight -> fullHeight },
                                    )
                                ) {
                                    Row(
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top,
                                    ) {
                                        Column(
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.Start,
                                        ) {
                                            // Takes strings from posUI's lyricist rather than
                                            // LocalStrings. The native key-code table comes from
                                            // there and is passed straight to the keyboard.
                                            val strings = posUI.lyricist.strings

                                            // Each key press is turned into a KeyEvent and passed
                                            // to the caller's handler. The handler's default
                                            // returns false for every event.
                                            Keyboard(
                                                strings.keyByNativeKeyCode,
                                                keyboardKeyEventHandler::invoke,
                                            )
                                        }
                                    }
                                }

                                // On desktop the platform soft-keyboard controller follows the
                                // same flag on every recomposition. The safe calls make this a
                                // no-op when the platform offers no controller.
                                if (isDesktop) {
                                    val keyboard = LocalSoftwareKeyboardController.current

                                    if (showOsk) {
                                        keyboard?.show()
                                    } else {
                                        keyboard?.hide()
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
