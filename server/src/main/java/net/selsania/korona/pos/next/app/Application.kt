/*
 * Sets up the Ktor server by installing its plugins and then mounting the v1 routes under a fixed
 * prefix. The plugin settings read Bootstrap.config, and both HTTP and WebSocket serialization use
 * the same Bootstrap.json instance. The bearer provider turns a token into a PosSession by looking
 * up a coupled POS in the core database.
 */
package net.selsania.korona.pos.next.app

import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.auth.Authentication
import io.ktor.server.auth.bearer
import io.ktor.server.http.content.isStaticContent
import io.ktor.server.plugins.cachingheaders.CachingHeaders
import io.ktor.server.plugins.calllogging.CallLogging
import io.ktor.server.plugins.compression.Compression
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.cors.routing.CORS
import io.ktor.server.plugins.defaultheaders.DefaultHeaders
import io.ktor.server.plugins.forwardedheaders.ForwardedHeaders
import io.ktor.server.plugins.forwardedheaders.XForwardedHeaders
import io.ktor.server.plugins.hsts.HSTS
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.websocket.WebSocketDeflateExtension
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import ktor_health_check.Health
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.isDebug
import net.selsania.korona.pos.next.app.frontend.routes.v1.routeV1
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao

/**
 * The bearer provider is registered under this name, so any route that authenticates with it goes
 * through the token lookup below.
 */
const val POS_BEARER_AUTH = "pos-bearer-auth"
/**
 * Prefix for every v1 route, so a route declared as "x" in routeV1 is served at /pos-next/x.
 */
const val ROUTE_POS_NEXT = "pos-next"

/**
 * Configure the application module.
 *  - install health check
 *  - install content negotiation
 *  - install call logging (debug only)
 *  - install compression
 *  - install caching headers
 *  - install HSTS
 *  - install default headers
 *  - install reverse proxy headers (if enabled)
 *  - install authentication
 *  - install CORS
 *  - install websockets
 *
 *  - install routing
 *      - v1
 */
fun Application.applicationModule() {
    install(Health)
    install(ContentNegotiation) {
        json(Bootstrap.json)
    }
    if (logger.isDebug()) {
        install(CallLogging) {
            // Static-content requests are skipped so that asset fetches do not flood the debug
            // log.
            filter { call -> !call.isStaticContent() }
        }
    }
    install(Compression)
    install(CachingHeaders)
    install(HSTS)
    install(DefaultHeaders) {
        header(HttpHeaders.Server, "Ktor")
    }
    // These plugins rewrite the call's scheme, host and remote address from proxy-supplied
    // headers, so they are installed only when the config says a reverse proxy is in front.
    if (Bootstrap.config.connection.reverseProxy.enabled) {
        install(ForwardedHeaders)
        install(XForwardedHeaders)
    }
    install(Authentication) {
        bearer(POS_BEARER_AUTH) {
            realm = "Access to the pos-next"
            // An unknown token gives null, which fails authentication; a match yields a PosSession
            // carrying that POS's id as the principal.
            authenticate { tokenCredential ->
                CoupledPosDao
                    .findOneByToken(tokenCredential.token, Bootstrap.posNext.coreDatabase)
                    ?.let { coupledPos -> PosSession(coupledPos.posId) }
            }
        }
    }
    install(CORS) {
        // Accepts cross-origin requests from any origin.
        anyHost()
    }
    install(WebSockets) {
        // The config is given in seconds and converted here, for example 30 seconds becomes 30000
        // milliseconds.
        pingPeriodMillis = Bootstrap.config.connection.websocket.pingPeriodSeconds.toDuration(DurationUnit.SECONDS).inWholeMilliseconds

        contentConverter = KotlinxWebsocketSerializationConverter(Bootstrap.json)
        extensions {
            install(WebSocketDeflateExtension)
        }
    }
    routing {
        route(ROUTE_POS_NEXT) {
            routeV1()
        }
    }
}
