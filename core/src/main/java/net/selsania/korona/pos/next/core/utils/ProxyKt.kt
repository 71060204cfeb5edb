/*
 * Applies an optional Proxy to a Ktor client configuration, enabling redirect following and
 * setting the engine proxy.
 */
@file:JvmName("ProxyKt")

package net.selsania.korona.pos.next.core.utils

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.ProxyBuilder
import io.ktor.client.engine.http

fun HttpClientConfig<HttpClientEngineConfig>.httpProxy(proxy: Proxy?) {
    // A null proxy, or one with neither part set, changes nothing.
    if (proxy?.http != null || proxy?.socks != null) {
        this.followRedirects = true
        this.engine {
            if (proxy?.http != null) {
                this.proxy = ProxyBuilder.http(proxy.http.url)
            }
            // Checked after HTTP, so if both are configured the SOCKS proxy replaces it.
            if (proxy?.socks != null) {
                this.proxy =
                    ProxyBuilder.socks(
                        proxy.socks.host,
                        proxy.socks.port
                    )
            }
        }
    }
}
