/*
 * Stores the current time in disposeTimestamp whenever the template server URL state changes,
 * including its first value, and suspends until cancelled.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun observeTemplateServerUrl(
    templateServerUrl: MutableState<String>,
) {
    snapshotFlow { templateServerUrl.value }
        .distinctUntilChanged()
        .collect(TimestampCollector)
}
