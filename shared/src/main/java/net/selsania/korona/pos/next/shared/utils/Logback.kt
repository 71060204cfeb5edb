package net.selsania.korona.pos.next.shared.utils

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.PatternLayout
import ch.qos.logback.classic.encoder.JsonEncoder
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.joran.JoranConfigurator
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.ConsoleAppender
import ch.qos.logback.core.encoder.EncoderBase
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy
import ch.qos.logback.core.util.FileSize

import java.nio.file.Files
import java.nio.file.Paths

import kotlin.reflect.jvm.jvmName

import net.selsania.korona.pos.next.shared.utils.LogFileType.DEFAULT
import net.selsania.korona.pos.next.shared.utils.LogFileType.JSON
import net.selsania.korona.pos.next.shared.utils.LogFileType.LOGSTASH
import net.logstash.logback.encoder.LogstashEncoder

import org.slf4j.ILoggerFactory
import org.slf4j.Logger.ROOT_LOGGER_NAME
import org.slf4j.LoggerFactory
import org.slf4j.bridge.SLF4JBridgeHandler

/**
 * The value is read when the appenders are built, so it must be changed before initializeLoggers.
 */
var logWorkingDir: String = Paths.get("").toAbsolutePath().toString()

/**
 * The reified getLogger reads this without checking it, so initializeLoggers must already have
 * run.
 */
lateinit var logLevel: Level

lateinit var consoleAppender: ConsoleAppender<ILoggingEvent>

lateinit var fileAppender: RollingFileAppender<ILoggingEvent>

private const val WEBSOCKET_LOGGER_NAME = "websocket"

val WEBSOCKET_LOGGER: org.slf4j.Logger = LoggerFactory.getLogger(WEBSOCKET_LOGGER_NAME)!!

/**
 * Calling this function sets a new (custom) log level to be used. It will also re-apply the appenders with the custom log level to all loggers.
 * @param newLogLevel Valid values are: TRACE DEBUG INFO WARN ERROR
 */
fun initializeLoggers(newLogLevel: Level = Level.INFO, logFileType: LogFileType = DEFAULT, logJournalToMainLog: Boolean = false): Logger {

    val logCtx: ILoggerFactory = LoggerFactory.getILoggerFactory()

    // Forward log messages from libraries that use java.util.logging to SLF4J.
    SLF4JBridgeHandler.removeHandlersForRootLogger()
    // Old bridge handlers are removed first, so calling this function again does not stack
    // handlers and duplicate java.util.logging messages.
    SLF4JBridgeHandler.install()

    // Log everything that java.util.logger receives from these libraries, logback will handle the actual level
    java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.ALL)

    logLevel = newLogLevel // set new log level to be used.

    // reset the logger context
    val configurator = JoranConfigurator()
    val cxt = logCtx as LoggerContext

    configurator.context = cxt
    logCtx.reset()

    // This registers the %traceId conversion word process-wide. It must come before the pattern
    // encoder starts, because the pattern is parsed at start.
    PatternLayout.DEFAULT_CONVERTER_MAP["traceId"] = TraceIDConverter::class.jvmName

    // One encoder instance is shared by the console and main file appenders.
    val logEncoder: EncoderBase<ILoggingEvent> = when(logFileType) {
        DEFAULT -> PatternLayoutEncoder().apply {
            context = cxt
            pattern = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} <%traceId> - %msg%n"
            charset = Charsets.UTF_8
            start()
        }
        JSON -> JsonEncoder().apply {
            context = cxt
            start()
        }
        LOGSTASH -> LogstashEncoder().apply {
            context = cxt
            start()
        }
    }

    // setup console appender
    consoleAppender = ConsoleAppender<ILoggingEvent>().apply {
        context = cxt
        name = "console"
        encoder = logEncoder
        start()
    }

    // setup log file appender
    fileAppender = RollingFileAppender<ILoggingEvent>().apply {
        context = cxt
        name = "logFile"
        encoder = logEncoder
        isAppend = true
        file = "$logWorkingDir/logs/current.log"
    }

    val logFilePolicy = SizeAndTimeBasedRollingPolicy<ILoggingEvent>().apply {
        context = cxt
        // The parent must be set before start(), because the policy takes the active file name
        // from the appender.
        setParent(fileAppender)
        // %i counts up when a day's file passes 100mb. Archives older than 60 days, or beyond 1gb
        // in total, are deleted.
        fileNamePattern = "$logWorkingDir/logs/logfile_%d{yyyy-MM-dd}.%i.log"
        maxHistory = 60
        setMaxFileSize(FileSize.valueOf("100mb"))
        setTotalSizeCap(FileSize.valueOf("1gb"))
        start()
    }

    fileAppender.apply {
        rollingPolicy = logFilePolicy
        start()
    }

    // get the root logger, so that all loggers benefit from these appenders
    val mainLogger = logCtx.getLogger(ROOT_LOGGER_NAME) as Logger
    // apply appenders for log formatting, level etc. for the logger object
    mainLogger.apply {
        detachAppender("FILE")
        detachAppender("STDOUT")
        addAppender(consoleAppender)
        addAppender(fileAppender)
        // This checks the previous level, before the assignment below replaces it.
        if(level != Level.OFF) {
            println("Verbosity level: $logLevel")
        }
        level = logLevel
    }

    // ws journal file
    val wsFileRollingPolicy = SizeAndTimeBasedRollingPolicy<ILoggingEvent>().apply {
        context = cxt
        fileNamePattern = "$logWorkingDir/logs/journal/logfile_%d{yyyy-MM-dd}.%i.log"
        maxHistory = 60
        setMaxFileSize(FileSize.valueOf("100mb"))
        setTotalSizeCap(FileSize.valueOf("1gb"))
    }
    val wsFileAppender = RollingFileAppender<ILoggingEvent>().apply {
        context = cxt
        name = "journalLogFile"
        encoder = JournalJsonEncoder()
        isAppend = true
        file = "$logWorkingDir/logs/journal/current.log"
        rollingPolicy = wsFileRollingPolicy
    }
    // The policy was built before its appender, so the parent is linked here, still ahead of
    // start().
    wsFileRollingPolicy.setParent(wsFileAppender)
    if (!logJournalToMainLog) {
        wsFileRollingPolicy.start()

        wsFileAppender.start()
    }

    val wsLogger = WEBSOCKET_LOGGER as Logger
    // apply appenders for log formatting, level etc. for the logger object
    wsLogger.apply {
        detachAppender("FILE")
        detachAppender("STDOUT")

        detachAppender(consoleAppender)
        detachAppender(fileAppender)

        if (logJournalToMainLog) {
            addAppender(consoleAppender)
            addAppender(fileAppender)
        } else {
            addAppender(wsFileAppender)
        }

        level = logLevel
        // The journal never reaches the root appenders. With logJournalToMainLog it writes to the
        // main appenders directly, so each entry appears once.
        isAdditive = false
    }

    // This must run after the appenders exist, because each of those loggers attaches the current
    // instances.
    initializeOtherLoggers()

    // cleanup old logfiles
    Files.deleteIfExists(Paths.get("log_file.log"))
    // These paths resolve against the process working directory, not logWorkingDir.
    Files.deleteIfExists(Paths.get("cmd_audit_log_file.log"))

    return mainLogger
}

/**
 * Get a new custom logger.
 *
 * @param customLogLevel To use a custom log level.
 * Valid values are:   Level.TRACE Level.DEBUG Level.INFO Level.WARN Level.ERROR
 */
inline fun <reified T> getLogger(customLogLevel: Level? = null): Logger {
    return (LoggerFactory.getILoggerFactory().getLogger(T::class.java.name) as Logger).apply {
        // The logger carries the main appenders itself, so additivity would write every event
        // twice.
        isAdditive = false
        detachAppender("FILE")
        detachAppender("STDOUT")
        addAppender(consoleAppender)
        addAppender(fileAppender)
        level = customLogLevel ?: logLevel
    }
}

/**
 * Get a new custom logger.
 *
 * @param customLogLevel To use a custom log level.
 * Valid values are:   Level.TRACE Level.DEBUG Level.INFO Level.WARN Level.ERROR
 */
fun String.getLogger(customLogLevel: Level? = null): Logger {
    // The first use sets up logging with INFO level and the DEFAULT format.
    if (!::logLevel.isInitialized) {
        initializeLoggers()
    }
    return (LoggerFactory.getILoggerFactory().getLogger(this) as Logger).apply {
        isAdditive = false
        detachAppender("FILE")
        detachAppender("STDOUT")
        addAppender(consoleAppender)
        addAppender(fileAppender)
        level = customLogLevel ?: logLevel
    }
}

/**
 * Only the netty and zvt loggers follow the given level; the rest are pinned to ERROR or WARN.
 */
private fun initializeOtherLoggers(level: Level = logLevel) {
    "CCCAudit".getLogger(Level.ERROR)
    "UpdateServiceCommon".getLogger(Level.ERROR)
    "com.jcabi".getLogger(Level.ERROR)
    "javax.jmdns.impl".getLogger(Level.ERROR)
    "javax.management".getLogger(Level.ERROR)
    "sun".getLogger(Level.ERROR)
    "java.io".getLogger(Level.ERROR)
    "ktor.application".getLogger(Level.ERROR)
    "net.selsania.korona.updater.svlib.service.UpdateWsClientImpl".getLogger(Level.ERROR)
    "org.apache".getLogger(Level.ERROR)
    "org.quartz".getLogger(Level.ERROR)
    "oshi".getLogger(Level.ERROR)
    "oshi.software".getLogger(Level.ERROR)
    "oshi.software.os.linux".getLogger(Level.ERROR)
    "oshi.util.FileUtil".getLogger(Level.ERROR)
    "com.zaxxer.hikari".getLogger(Level.WARN)
    "io.netty".getLogger(level)
    "net.selsania.korona.pos.zvt".getLogger(level)
    "net.selsania.korona.pos.zvt.io.transport.TransportConnection".getLogger(level)
    "net.selsania.korona.zvt.io.transport.TransportConnection".getLogger(level)
    "com.impossibl".getLogger(Level.ERROR)
}
