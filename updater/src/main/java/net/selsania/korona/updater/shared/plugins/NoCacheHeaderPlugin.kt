/*
 * Ktor client plugin that appends a "Cache-Control: no-cache" header to each outgoing request of
 * any client that installs it.
 */
package net.selsania.korona.updater.shared.plugins

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin

val noCacheHeaderPlugin: ClientPlugin<Unit> = createClientPlugin("NoCacheHeaderPlugin") {
    onRequest { request, _ ->
        // Disable Caching
        request.headers.append("Cache-Control", "no-cache")
    }
}
