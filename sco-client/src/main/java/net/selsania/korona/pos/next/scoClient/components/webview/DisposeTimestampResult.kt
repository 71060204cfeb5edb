/*
 * When a Compose disposable effect ends, records the current time in the shared disposeTimestamp.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import androidx.compose.runtime.DisposableEffectResult

internal class DisposeTimestampResult : DisposableEffectResult {
    override fun dispose() {
        disposeTimestamp = System.currentTimeMillis()
    }
}
