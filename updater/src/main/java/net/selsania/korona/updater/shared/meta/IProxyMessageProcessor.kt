/*
 * Contract for handling one ProxyMessage subtype: cmdKClass names the handled class, and process
 * receives it with context and websocket session.
 */
package net.selsania.korona.updater.shared.meta

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import net.selsania.korona.update.serviceproxycommunication.proxy.ProxyMessage
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import kotlin.reflect.KClass

interface IProxyMessageProcessor<out T : ProxyMessage> {
    val cmdKClass: KClass<out T>
    suspend fun process(cmd: @UnsafeVariance T, ctx: UpdateServiceExecutionContext, ws: DefaultClientWebSocketSession, saveForRetry: Boolean = false)
}
