/*
 * A Compose disposable effect result that writes the current epoch milliseconds to
 * disposeTimestamp when it is disposed.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import androidx.compose.runtime.DisposableEffectResult

internal class DisposeTimestampEffect : DisposableEffectResult {
    override fun dispose() {
        disposeTimestamp = System.currentTimeMillis() // Track when dispose was called
    }
}
