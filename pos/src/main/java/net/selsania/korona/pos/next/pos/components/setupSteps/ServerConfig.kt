/*
 * Provides the setup step where the user picks the port and name of the app's embedded server. On
 * first use, the object asks the system for a free port by briefly starting a Ktor CIO server on
 * port 0. The port, the name and an auto-start flag are kept as Compose state, so the fields and
 * any other reader share the same values. The first composition and every edit rerun
 * checkValidity, which may stop the imported server and then test-binds the chosen port. The
 * Boolean it returns becomes isValid and drives the port field's error styling.
 */
package net.selsania.korona.pos.next.pos.components.setupSteps

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.LocalStrings
import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.aSocket
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.pos.server
import net.selsania.korona.pos.next.pos.serverStarted
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.SetupStep
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.StepTranslations

@Composable
private fun ServerConfigNameButton() {

    // Writes straight into the object's Compose state, so every field bound to serverName redraws
    // empty; it does not itself run checkValidity.
    IconButton(
        onClick = {
            ServerConfig.serverName = ""
        }
    ) {
        ServerConfigNameClearIcon()
    }
}

@Composable
private fun ServerConfigNameClearIcon() {
    Icon(Icons.Default.Clear, LocalStrings.current.clear)
}


@Composable
private fun ServerConfigPortButton() {
    // Same as the name button, but for serverPort; an empty port later fails toInt inside
    // checkValidity and yields false.
    IconButton(
        onClick = {
            ServerConfig.serverPort = ""
        }
    ) {
        ServerConfigPortClearIcon()
    }
}

@Composable
private fun ServerConfigPortClearIcon() {
    Icon(Icons.Default.Clear, LocalStrings.current.clear)
}

object ServerConfig: SetupStep(
    icon = Icons.Default.Dns
) {
    /**
     * Replaced on each composition of Content, so checkValidity reports through the latest
     * caller's callback.
     */
    override var onError: (message: String) -> Unit = {}

    // Starts a throwaway server on port 0 so the system picks a free port, then reads it back.
    private fun getRandomFreePort(): Int {
        // The real port is only known after start, via resolvedConnectors, a suspend call, hence
        // runBlocking. Stopping right away frees the port again but does not reserve it.
        val server = embeddedServer(CIO, 0) { }
        server.start()
        val port = runBlocking {
            server.engine.resolvedConnectors().first().port
        }
        server.stop()
        return port
    }

    /**
     * Computed once, when the object is first accessed; held as text so the field can show partial
     * or empty input.
     */
    var serverPort by mutableStateOf(getRandomFreePort().toString())

    var serverName by mutableStateOf("KORONA.pos-next")

    var autoStartServer by mutableStateOf(true)

    override var isValid: Boolean by mutableStateOf(true)

    @Composable
    override fun Content(
        translations: StepTranslations,
        onError: (message: String) -> Unit
    ) {
        this.onError = onError
        val scope = rememberCoroutineScope()
        // Runs at first composition and again whenever isValid flips, so the stored port is
        // checked as soon as the step appears.
        LaunchedEffect(isValid) {
            isValid = checkValidity()
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Heading(translations.setupKoronaPosNext)
            Spacer(Modifier.height(16.dp))
            Column(
                modifier = Modifier.wrapContentWidth().widthIn(min = 200.dp, max = 500.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row {
                    OutlinedTextField(
                        value = serverPort,
                        onValueChange = {
                            serverPort = it
                            scope.launch {
                                isValid = checkValidity()
                            }
                        },
                        label = { Text(translations.applicationPort) },
                        trailingIcon = { Icon(Icons.Default.Dns, contentDescription = null) },
                        isError = !isValid,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        supportingText = {
                            if (!isValid) {
                                Text(translations.errorMessages.portAlreadyInUse)
                            }
                        }
                    )
                }
                Spacer(Modifier.height(16.dp))
                Row {
                    OutlinedTextField(
                        value = serverName,
                        onValueChange = {
                            serverName = it
                            scope.launch {
                                isValid = checkValidity()
                            }
                        },
                        label = { Text(translations.applicationName) },
                        trailingIcon = { Icon(Icons.Default.Dns, contentDescription = null) },
                        supportingText = {
                            if (serverName.any { it.code > 127 }) {
                                // Only a hint: characters above code 127 show this message but do
                                // not change isValid.
                                Text(translations.errorMessages.noUnicodeCharacter)
                            }
                        }
                    )
                }
            }
        }
    }

    override suspend fun checkValidity(): Boolean {
        // A blank name fails at once, before any server is stopped or socket opened.
        if (serverName.isBlank()) return false
        return runCatching {
            // The running server is stopped so that its port can be probed.
            if (serverStarted || runCatching { server.engine.resolvedConnectors().isNotEmpty() }.getOrNull() != null) {
                // The condition holds when serverStarted is set or when reading the connectors
                // does not throw, since getOrNull of a Boolean result is non-null on success. The
                // 10 ms grace period and timeout keep the stop short.
                server.stop(gracePeriodMillis = 10, timeoutMillis = 10)
            }
            val selectorManager = SelectorManager(Dispatchers.Main)
            aSocket(selectorManager).tcp().runCatching {
                // toInt and bind both sit inside this inner runCatching, so "80a", "" or a port
                // that cannot be bound gives false without calling onError. On success the socket
                // is closed at once, leaving the port free, and the selector is closed in every
                // case.
                bind(port = serverPort.toInt()).close()
            }.also { selectorManager.close() }.isSuccess
        }.getOrElse {
            // Reached only when something outside the inner runCatching throws, such as stopping
            // the server or creating the selector.
            onError("Port $serverPort is already in use. Please choose another port.")
            false
        }
    }
}
