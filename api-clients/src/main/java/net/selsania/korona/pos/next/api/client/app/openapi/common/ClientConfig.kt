/*
 * Bundles an optional Ktor engine factory with an optional extra HttpClientConfig block for
 * building a client.
 */
package net.selsania.korona.pos.next.api.client.app.openapi.common

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory

public data class ClientConfig<T : HttpClientEngineConfig>(
    val engine: HttpClientEngineFactory<T>? = null,
    val configuration: (HttpClientConfig<*>.() -> Unit)? = null
)
