/*
 * Holds the KORONA Studio API base URL as a setup step and decides whether it is usable.
 * checkValidity accepts only a non-blank, parseable URL ending in /api/v3, then requests that
 * address without the suffix and counts any non-blank body as reachable. Content binds a text
 * field to studioBaseUrl; each edit cancels the previous check job and starts a new one, while a
 * LaunchedEffect keyed on isValid checks again on entry and on every validity change. Both the
 * isValid setter and setValid write the one validState, and onError is replaced from Content so
 * failures reach the current handler.
 */
package net.selsania.korona.pos.next.pos.components.setupSteps

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.Webhook
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.LocalStrings
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.parseUrl
import kotlin.io.use
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.SetupStep
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.StepTranslations

@Composable
private fun StudioBaseUrlButton() {

    // Resets the stored base URL to an empty string.
    IconButton(
        onClick = {
            StudioBaseUrl.studioBaseUrl = ""
        }
    ) {
        StudioBaseUrlClearIcon()
    }
}

@Composable
private fun StudioBaseUrlClearIcon() {
    // The label is localized through the active Lyricist strings.
    Icon(Icons.Default.Clear, LocalStrings.current.clear)
}

object StudioBaseUrl : SetupStep(Icons.Filled.Webhook) {
    /**
     * Starts empty, and "" fails the endsWith("/api/v3") test, so the first check after entering
     * composition turns the step invalid until a suitable URL is typed.
     */
    var studioBaseUrl: String by mutableStateOf("")

    /**
     * Backing state for isValid; starting as true keeps the field out of its error look until the
     * first check returns.
     */
    private var validState: Boolean by mutableStateOf(true)

    /**
     * Only checks started by field edits are stored here, so the next edit can cancel them; the
     * LaunchedEffect check is cancelled by Compose itself when its key changes.
     */
    private var checkJob: Job? = null

    override var isValid: Boolean
        get() = validState
        set(value) {
            validState = value
        }

    /**
     * A Kotlin property named isValid gets a JVM setter called setValid, so without this rename
     * the two would clash on the JVM.
     */
    @JvmName("updateValid")
    fun setValid(value: Boolean) {
        validState = value
    }

    override var onError: (String) -> Unit = {}

    override suspend fun checkValidity(): Boolean {
        return try {
            if (studioBaseUrl.endsWith("/api/v3") && studioBaseUrl.isNotBlank() && parseUrl(studioBaseUrl) != null) {
                // A fresh client is made per check and closed once the body has been read.
                val result = HttpClient().use { client ->
                    client.get(studioBaseUrl.removeSuffix("/api/v3")).bodyAsText()
                }
                // Only an empty or blank body counts as unreachable; any non-blank response
                // passes.
                if (result.isBlank()) {
                    onError("Base URL is not reachable.")
                    false
                } else {
                    true
                }
            } else {
                false
            }
        } catch (e: CancellationException) {
            // Rethrown so that a job cancelled by a newer edit, or by leaving composition, stops,
            // rather than being caught below and reported as an invalid URL.
            throw e
        } catch (_: Throwable) {
            // Network errors and timeouts leave the step invalid.
            false // a failed check counts as invalid
        }
    }

    @Composable
    override fun Content(translations: StepTranslations, onError: (String) -> Unit) {
        // Replaced on every recomposition, so checkValidity reports through the handler from the
        // latest composition.
        this@StudioBaseUrl.onError = onError
        val scope = rememberCoroutineScope()

        // Runs once on entering composition and again whenever validity changes.
        LaunchedEffect(isValid) {
            // Changing validity here restarts this effect with the new key, so one extra check
            // follows each change and things settle once two checks in a row agree.
            setValid(checkValidity())
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
        ) {
            Heading(translations.enterKoronaStudioBaseUrl)
            Spacer(modifier = Modifier.height(16.dp))
            Column(
                modifier = Modifier
                    .wrapContentWidth()
                    .widthIn(min = 200.dp, max = 500.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedTextField(
                        value = studioBaseUrl,
                        onValueChange = remember(scope) {
                            {
                                studioBaseUrl = it
                                // Each edit cancels the previous check and launches its own, so
                                // only the latest text sets validity.
                                checkJob?.cancel()
                                // Storing the new job before it runs lets the next keystroke
                                // cancel it even while its request is still pending.
                                checkJob = scope.launch {
                                    setValid(checkValidity())
                                }
                            }
                        },
                        modifier = Modifier.testTag("UrlOutlinedTextField"),
                        trailingIcon = {},
                        supportingText = {
                            if (!isValid) {
                                // This one message is shown for every kind of invalid entry.
                                Text(text = translations.errorMessages.apiV3BaseUrlWrongPrefix)
                            }
                        },
                        isError = !isValid,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri)
                    )
                }
            }
        }
    }
}
