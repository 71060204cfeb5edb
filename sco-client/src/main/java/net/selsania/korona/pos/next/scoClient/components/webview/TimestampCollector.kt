/*
 * Ignores each emitted string and stores the current epoch milliseconds in disposeTimestamp.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import kotlinx.coroutines.flow.FlowCollector

internal object TimestampCollector : FlowCollector<String> {
    override suspend fun emit(value: String) {
        disposeTimestamp = System.currentTimeMillis()
    }
}
