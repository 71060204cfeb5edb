@file:JvmName("MainKt")

package net.selsania.korona.pos.next.app

import ch.qos.logback.classic.Logger
import com.github.ajalt.clikt.core.main
import com.github.ajalt.mordant.terminal.Terminal

import io.ktor.server.application.Application
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.addShutdownHook
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine

import net.selsania.korona.pos.next.app.backend.utils.UpdateService
import net.selsania.korona.pos.next.app.backend.utils.shutdownHook
import net.selsania.korona.pos.next.app.cli.theme
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos

val globalWebSocketPos = WebsocketPos

/**
 * The application's logger; Run (or the program that embeds the server) sets it before anything
 * logs.
 */
lateinit var logger: Logger

/**
 * The working dir that holds config.properties, the databases and the logs; set by
 * prepareAppWorkingDir.
 */
var appWorkingDir: String = "./"

/**
 * Assigned in Run.run before startServer; reading it earlier throws
 * UninitializedPropertyAccessException.
 */
lateinit var bootstrap: Bootstrap
fun main(args: Array<String>) = Run(Terminal(theme = theme)).main(args)

fun startServer(
    onUpdateServiceChanged: (UpdateService) -> Unit = {},
    onUpdateServiceClosed: () -> Unit = {},
): EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration> {
    // The service is created before the server and handed to the caller, so the caller can close
    // it later.
    onUpdateServiceChanged(UpdateService(Bootstrap.posNext.cloudApiClient))
    return embeddedServer(Netty, Bootstrap.config.application.port, module = Application::applicationModule)
        .apply {
            // Runs on JVM shutdown; onUpdateServiceClosed is passed into shutdownHook rather than
            // being called here directly.
            addShutdownHook { shutdownHook { onUpdateServiceClosed() } }
        }
}
