/*
 * Reads the server's settings from config.properties in a working directory, copies them into the
 * setup-step objects and checks them, then builds the logging and starts the embedded server.
 * prepareAndCheckServerConfigValid points appWorkingDir at the given directory, and startServer
 * relies on that. startServer resets logback and attaches a console appender and a rolling file
 * appender to the Bootstrap logger. It then launches the server on its own thread. serverStarted
 * becomes true once the server signals it is ready, and updateService is filled in by a callback.
 */
package net.selsania.korona.pos.next.pos.views.posView

import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.joran.JoranConfigurator
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy
import ch.qos.logback.core.util.FileSize

import io.ktor.server.application.ServerReady
import io.ktor.server.engine.BaseApplicationEngine
import io.ktor.server.engine.EmbeddedServer

import java.io.InputStreamReader
import java.nio.file.Paths
import kotlin.io.path.exists
import kotlin.io.path.inputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.appWorkingDir
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.pos.next.app.startServer
import net.selsania.korona.pos.next.app.backend.utils.UpdateService
import net.selsania.korona.pos.next.app.backend.utils.getApplicationLogLevel
import net.selsania.korona.pos.next.app.backend.utils.initAutoStart
import net.selsania.korona.pos.next.app.backend.utils.multicastDNS
import net.selsania.korona.pos.next.app.backend.utils.prepareAppWorkingDir
import net.selsania.korona.pos.next.app.backend.utils.reprintErrors
import net.selsania.korona.pos.next.pos.serverStarted
import net.selsania.korona.pos.next.pos.components.setupSteps.ServerConfig
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioAPIAccount
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioBaseUrl
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.PosConfig

import org.slf4j.LoggerFactory

import unnamed.consoleAppender
import unnamed.logLevel

/**
 * Set only by the onUpdateServiceChanged callback in startServer. Reading it before that callback
 * runs throws UninitializedPropertyAccessException.
 */
internal lateinit var updateService: UpdateService

/**
 * Returns false if the directory or config.properties is missing, or if any of the six required
 * keys is absent. Otherwise it returns the combined result of the four validity checks.
 */
fun prepareAndCheckServerConfigValid(
    serverWorkingDir: String,
    posId: String
): Boolean{
    val workingDir = Paths.get(serverWorkingDir)
    prepareAppWorkingDir(serverWorkingDir)
    // The embedded server reads config.properties and keeps its data where this setup writes them,
    // installed or not.
    appWorkingDir = serverWorkingDir
    val configFile = workingDir.resolve("config.properties")

    return if(workingDir.exists() && configFile.exists()){
        val sysProps = System.getProperties()
        // Loads the file into the JVM-wide system properties, so its keys overwrite any existing
        // values and stay visible to all later System.getProperty calls.
        InputStreamReader(configFile.inputStream(), Charsets.UTF_8).use { sysProps.load(it) }
        // The block ends in an assignment, so run returns Unit and the elvis only fires when the
        // key is absent. Objects set by earlier keys keep their values when a later key causes a
        // false return.
        sysProps["korona_studio.base_url"]?.run {
            StudioBaseUrl.studioBaseUrl = toString()
        } ?: return false
        sysProps["korona_studio.account_id"]?.run {
            StudioAPIAccount.apiAccountId = toString()
        } ?: return false
        sysProps["korona_studio.username"]?.run {
            StudioAPIAccount.apiUsername = toString()
        } ?: return false
        sysProps["korona_studio.password"]?.run {
            StudioAPIAccount.apiPassword = toString()
        } ?: return false
        sysProps["application.port"]?.run {
            ServerConfig.serverPort = toString()
        } ?: return false
        sysProps["application.name"]?.run {
            ServerConfig.serverName = toString()
        } ?: return false
        // Optional key: if it is absent, autoStartServer keeps its previous value. toBoolean gives
        // true only for "true", ignoring case, so "yes" gives false.
        sysProps["application.auto_start"]?.run {
            ServerConfig.autoStartServer = toString().toBoolean()
        }
        PosConfig.posToken = posId
        // Blocks the calling thread until the checks finish. The && chain stops at the first
        // failure, so later checks are skipped.
        runBlocking {
            StudioBaseUrl.checkValidity()
                    && StudioAPIAccount.checkValidity()
                    && ServerConfig.checkValidity()
                    && PosConfig.checkValidity()
        }
    }else false
}

/**
 * A missing property counts as not installed.
 */
internal fun isInstalled(): Boolean = System.getProperty("pos.next.installed", "false").toBoolean()

fun startServer(
    serverWorkingDir: String
): EmbeddedServer<out BaseApplicationEngine, out BaseApplicationEngine.Configuration> {
    val customLogLevel = getApplicationLogLevel(0, false)
    val customWorkingDir = serverWorkingDir
    val loggerName = Bootstrap::class.java.name
    val bootstrapLogger = LoggerFactory.getILoggerFactory().getLogger(loggerName) as Logger

    val cxt = LoggerFactory.getILoggerFactory() as LoggerContext
    JoranConfigurator().setContext(cxt)

    // Reset drops every appender and level configured so far, so everything below is rebuilt from
    // scratch.
    cxt.reset()
    // The reset stopped the console appender on the root logger, so it is started again here.
    consoleAppender.start()
    // Non-additive, so events from this logger reach only the two appenders added here and not the
    // root logger's appenders.
    bootstrapLogger.isAdditive = false
    bootstrapLogger.detachAppender("FILE")
    bootstrapLogger.detachAppender("STDOUT")

    bootstrapLogger.addAppender(consoleAppender)
    val rollingFileApp = RollingFileAppender<ch.qos.logback.classic.spi.ILoggingEvent>().apply {
        context = cxt
        name = "logFile"
    }

    // The encoder is started before it is handed over, because the appender needs a started
    // encoder when it starts.
    PatternLayoutEncoder().apply {
        context = cxt
        pattern = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n"
        charset = Charsets.UTF_8
    }.run {
        start()
        rollingFileApp.encoder = this
    }
    rollingFileApp.apply {
        isAppend = true
        file = "${customWorkingDir}/logs/current.log"

    }

    // Rolls to a new dated file each day and adds an index when a file passes 100 MB. It keeps 60
    // days of history and caps the total at 20 GB. The policy must be started before
    // rollingFileApp.start().
    SizeAndTimeBasedRollingPolicy<ch.qos.logback.classic.spi.ILoggingEvent>().apply {
        context = cxt
        setParent(rollingFileApp)
        fileNamePattern = "${customWorkingDir}/logs/logfile_%d{yyyy-MM-dd}.%i.log"
        maxHistory = 60
        setMaxFileSize(FileSize.valueOf("100mb"))
        setTotalSizeCap(FileSize.valueOf("20gb"))
        start()

        rollingFileApp.rollingPolicy = this
    }

    rollingFileApp.start()

    bootstrapLogger.addAppender(rollingFileApp)
    // Falls back to the imported logLevel when getApplicationLogLevel returns null.
    val level = customLogLevel ?: logLevel
    bootstrapLogger.level = level
    logger = bootstrapLogger

    bootstrap = reprintErrors { Bootstrap() }

    // Runs on the IO dispatcher so that setting up autostart does not delay the server start.
    CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
        initAutoStart("KORONA.pos-next Standalone")
    }

    multicastDNS()

    // onUpdateServiceClosed reads the lateinit updateService, so onUpdateServiceChanged must have
    // run first or the read throws.
    val server = startServer(
        onUpdateServiceChanged = {
            updateService = it
        },
        onUpdateServiceClosed = { updateService.close() },
    )

    // The subscription is made before startSuspend, so the ServerReady event cannot be missed.
    // startSuspend(true) suspends this dedicated thread while the server runs.
    MainScope().launch(newSingleThreadContext("KORONA.pos-next Server")) {
        server.monitor.subscribe(ServerReady) { serverStarted =  true }
        server.startSuspend(true)
    }

    // Returns without waiting for the server to be ready; serverStarted shows when it is.
    return server
}
