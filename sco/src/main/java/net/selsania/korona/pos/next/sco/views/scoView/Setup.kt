/*
 * Runs the standalone SCO's five-page setup wizard, whose current page lives in
 * setupUI.currentStandaloneScoView rather than in the pager. Buttons and rail items only write
 * that state, and the pager scrolls to match whatever step it names. Each step object holds its
 * own entered values and an isValid flag, and those flags enable the rail items and the next and
 * finish buttons. Leaving ServerConfig writes config.properties and starts the in-process server
 * on an IO coroutine. Finishing waits for that server, authenticates with the pos token, and then
 * either calls onDone or returns to PosConfig with an error dialog.
 */
package net.selsania.korona.pos.next.sco.views.scoView

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.aakira.napier.Napier
import io.ktor.client.plugins.HttpTimeout
import io.ktor.http.isSuccess
import java.nio.file.Paths
import kotlin.io.path.writeText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.model.AuthRequestSchema
import net.selsania.korona.pos.next.api.client.app.model.AuthResponseFailedSchema
import net.selsania.korona.pos.next.api.client.app.openapi.common.ClientConfig
import net.selsania.korona.pos.next.pos.components.setupSteps.ServerConfig
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioAPIAccount
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioBaseUrl
import net.selsania.korona.pos.next.pos.server
import net.selsania.korona.pos.next.pos.serverStarted
import net.selsania.korona.pos.next.pos.views.posView.startServer
import net.selsania.korona.pos.next.sco.SetupUI
import net.selsania.korona.pos.next.sco.views.StandaloneScoView
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.PosConfig
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.SetupStep
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.StepTranslations
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.Welcome

/**
 * The standalone SCO's setup: studio address, API account, local server and pos id. Leaving a valid
 * server step writes `config.properties` into [workingDir] and starts the server in-process; the
 * finish button couples the pos id with that server and hands its address, the pos id and the
 * server's token to [onDone].
 */
@Composable
fun BoxWithConstraintsScope.Setup(
    workingDir: String,
    setupUI: SetupUI,
    scoUI: ScoUI,
    scoStore: ScoStore,
    translations: StepTranslations,
    onDone: suspend (String, String, String) -> Unit
) {
    // Shows the shared error dialog under the localized error title; it is passed both to every
    // step's Content and to the coupling.
    val onError: (String) -> Unit = { scoUI.errorDialog.value = ErrorDialog(true, scoUI.lyricist.strings.error, it) }
    // This order fixes the page indexes: Welcome is 0 and PosConfig is 4, the last. Back and next
    // move by one index, and only page 4 shows finish.
    val setupSteps = listOf(Welcome, StudioBaseUrl, StudioAPIAccount, ServerConfig, PosConfig)
    val pagerState = rememberPagerState(pageCount = { setupSteps.size })
    // Only changes state; the actual scroll happens in the pager's effect below.
    val goTo: (SetupStep) -> Unit = { setupUI.currentStandaloneScoView.value = StandaloneScoView.Setup(it) }

    NavigationRail {
        // Welcome is skipped, so the rail shows four items, but each keeps its setupSteps index,
        // so StudioBaseUrl (index 1) is selected when the pager is on page 1.
        setupSteps.forEachIndexed { index, step ->
            if (step is Welcome) return@forEachIndexed
            // A step that is not yet valid cannot be jumped to from the rail.
            NavigationRailItem(
                selected = pagerState.currentPage == index,
                onClick = { goTo(step) },
                icon = { Icon(step.icon, null) },
                enabled = step.isValid
            )
        }
    }
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize().padding(8.dp)) { page ->
        val selected = (setupUI.currentStandaloneScoView.value as? StandaloneScoView.Setup)?.setupStep
        // Null when the view is not a Setup, and then nothing scrolls; once the pager reaches the
        // selected page the condition turns false and the effect leaves composition.
        if (selected != null && pagerState.currentPage != setupSteps.indexOf(selected)) {
            // Keyed on the selected step, so a new selection restarts the scroll; for example
            // goTo(ServerConfig) from page 2 scrolls to index 3.
            LaunchedEffect(selected) { pagerState.scrollToPage(setupSteps.indexOf(selected)) }
        }
        Column(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.weight(2f), verticalAlignment = Alignment.Top) {
                // Content is an extension on the step, so with makes the current step its
                // receiver; step errors reach the dialog through onError.
                with(setupSteps[page]) { Content(translations) { onError(it) } }
            }
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.Bottom) {
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                    // Hidden on page 0; the target comes from the pager's current page, not from
                    // this page's own index.
                    if (page != 0) IconButton({ goTo(setupSteps[pagerState.currentPage - 1]) }) {
                        SetupIcons.backIcon()
                    }
                }
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.End) {
                    // The last page gets the finish button instead of next.
                    if (page != setupSteps.size - 1) {
                        // Captured at composition, so the button's enabled state follows this
                        // step's isValid.
                        val current = setupSteps[pagerState.currentPage]
                        IconButton({
                            goTo(setupSteps[pagerState.currentPage + 1])
                            // goTo runs first, so the wizard moves on while the IO coroutine,
                            // which is not tied to composition, writes the file and starts the
                            // server.
                            if (current is ServerConfig) CoroutineScope(Dispatchers.IO).launch {
                                writeServerConfig(workingDir)
                                // a server stopped by a reset left the flag set; the coupling waits for this one
                                serverStarted = false
                                // startServer is given the same workingDir, so the
                                // config.properties just written is next to it.
                                server = startServer(workingDir)
                            }
                        }, enabled = current.isValid) { SetupIcons.nextIcon() }
                    } else {
                        IconButton({
                            // Enabled only when all five steps are valid; the coupling runs off
                            // the UI thread.
                            CoroutineScope(Dispatchers.IO).launch { coupleWithServer(onDone, setupUI, onError, scoUI) }
                        }, enabled = setupSteps.all { it.isValid }) { SetupIcons.finishIcon() }
                    }
                }
            }
        }
    }
}

/** Writes the setup's values as the server's `config.properties` in [workingDir]. */
private fun writeServerConfig(workingDir: String) {
    // Overwrites any existing file with one key=value line per setting, using the values exactly
    // as entered.
    Paths.get(workingDir).resolve("config.properties").writeText(
        "korona_studio.base_url=${StudioBaseUrl.studioBaseUrl}\n" +
            "korona_studio.account_id=${StudioAPIAccount.apiAccountId}\n" +
            "korona_studio.username=${StudioAPIAccount.apiUsername}\n" +
            "korona_studio.password=${StudioAPIAccount.apiPassword}\n" +
            "application.port=${ServerConfig.serverPort}\n" +
            "application.name=${ServerConfig.serverName}\n" +
            "application.auto_start=${ServerConfig.autoStartServer}\n"
    )
}

/** Waits up to 60 s for the in-process server, then couples the pos id with it. */
private suspend fun coupleWithServer(
    onDone: suspend (String, String, String) -> Unit,
    setupUI: SetupUI,
    onError: (String) -> Unit,
    scoUI: ScoUI,
) {
    // Polls every 100 ms, at most 600 times; on timeout it goes on anyway, and a server that is
    // not up makes the auth call fail into the catch below.
    withTimeoutOrNull(60_000) { while (!serverStarted) delay(100) }
    val client = PosNextAppApiClient(
        baseUrl = "http://127.0.0.1:${ServerConfig.serverPort}",
        httpClientConfig = ClientConfig(null) { install(HttpTimeout) { requestTimeoutMillis = 10000 } }
    )
    // use closes the client after either outcome.
    client.use {
        try {
            val response = client.auth.postAuth(body = AuthRequestSchema(token = PosConfig.posToken))
            val body = response.response200Body
            // Success needs both a 2xx status and a parsed 200 body.
            if (response.httpStatus.isSuccess() && body != null) {
                // The address is passed without a scheme, followed by the pos token and the token
                // the server returned.
                onDone("127.0.0.1:${ServerConfig.serverPort}", PosConfig.posToken, body.token)
            } else {
                // Marking PosConfig invalid disables finish and its rail item until that step sets
                // isValid again.
                PosConfig.isValid = false
                setupUI.currentStandaloneScoView.value = StandaloneScoView.Setup(PosConfig)
                // The cause comes from a 400 body and defaults to COUPLING_FAILED for any other
                // status or a missing body.
                onError(scoUI.lyricist.strings.errorMessages.authResponseFailedCause(
                    response.response400Body?.cause ?: AuthResponseFailedSchema.CauseEnum.COUPLING_FAILED))
            }
        } catch (e: Exception) {
            // Connection and timeout failures land here; PosConfig stays valid and the view is
            // left unchanged.
            Napier.e("auth request failed", throwable = e)
            onError("${scoUI.lyricist.strings.error}: ${e.message}")
        }
    }
}
