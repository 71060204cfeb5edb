/*
 * Sets up Logback in code. initializeLoggers resets the logger context and builds one encoder
 * chosen by LogFileType. It attaches a console appender and a size-and-time rolling file appender
 * to root, and stores them and the chosen level in top-level properties. Both getLogger variants
 * reuse these shared appenders and that level for named loggers, with additivity turned off. The
 * reified variant reads the lateinit properties directly, so initializeLoggers must have run
 * first, while the String variant initialises on first use.
 */
package net.selsania.korona.pos.next.shared.utils

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.JsonEncoder
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.joran.JoranConfigurator
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.ConsoleAppender
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy
import ch.qos.logback.core.util.FileSize

import java.nio.file.Files
import java.nio.file.Paths

import kotlin.text.Charsets

import net.logstash.logback.encoder.LogstashEncoder

import org.slf4j.LoggerFactory
import org.slf4j.bridge.SLF4JBridgeHandler

/**
 * Read once when the top-level properties are initialised, as the absolute JVM working directory;
 * log files go under its logs subfolder, so change it before calling initializeLoggers to move
 * them.
 */
public var logWorkingDir: String = Paths.get("").toAbsolutePath().toString()

/**
 * Assigned by initializeLoggers; reading any of these earlier throws
 * UninitializedPropertyAccessException, which String.getLogger checks for and the reified
 * getLogger does not.
 */
public lateinit var logLevel: Level
public lateinit var consoleAppender: ConsoleAppender<ILoggingEvent>
public lateinit var fileAppender: RollingFileAppender<ILoggingEvent>




/**
 * Initialisiere die Logback Logger. Konfiguriert auch externe Logger wie JCABI.
 */
@Suppress("unused")
public fun initializeLoggers(
    newLogLevel: Level = Level.INFO,
    logFileType: LogFileType = LogFileType.DEFAULT
): Logger {
    val lf = LoggerFactory.getILoggerFactory()

    // Replaces the JUL root handlers with the SLF4J bridge and opens JUL to ALL, so every JUL
    // record reaches Logback and only Logback levels decide what is written.
    SLF4JBridgeHandler.removeHandlersForRootLogger()
    SLF4JBridgeHandler.install()
    java.util.logging.Logger.getLogger("").level = java.util.logging.Level.ALL
    // Must be set before initializeOtherLoggers runs, because String.getLogger would otherwise see
    // it uninitialised and call initializeLoggers again, recursing.
    logLevel = newLogLevel

    val jc = JoranConfigurator()
    // The cast throws ClassCastException if SLF4J is bound to a backend other than Logback; reset
    // then drops appenders and levels loaded from any configuration file.
    val cxt = lf as LoggerContext
    jc.context = cxt
    cxt.reset()

    // One started encoder instance is shared by both appenders below.
    val logEncoder = when (logFileType) {
        LogFileType.DEFAULT -> PatternLayoutEncoder().apply {
            context = cxt
            pattern = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n"
            charset = Charsets.UTF_8
            start()
        }

        LogFileType.JSON -> JsonEncoder().apply {
            context = cxt
            start()
        }

        LogFileType.LOGSTASH -> LogstashEncoder().apply {
            context = cxt
            start()
        }

    }
    consoleAppender = ConsoleAppender<ILoggingEvent>().apply {
        context = cxt
        name = "console"
        encoder = logEncoder
        start()
    }
    // Left unstarted here because start needs the rolling policy, which is attached and started
    // afterwards.
    fileAppender = RollingFileAppender<ILoggingEvent>().apply {
        context = cxt
        name = "logFile"
        encoder = logEncoder
        isAppend = true
        file = "$logWorkingDir/logs/current.log"
    }
    // Rolls daily and, within one day, adds an index once a file passes 100 MB; archives older
    // than 60 days are removed and all archives together are capped at 20 GB.
    val logFilePolicy = SizeAndTimeBasedRollingPolicy<ILoggingEvent>().apply {
        context = cxt
        setParent(fileAppender)
        fileNamePattern = "$logWorkingDir/logs/logfile_%d{yyyy-MM-dd}.%i.log"
        maxHistory = 60
        maxFileSize = FileSize.valueOf("100mb")
        totalSizeCap = FileSize.valueOf("20gb")
        start()
    }
    (fileAppender).apply {
        rollingPolicy = logFilePolicy
        start()
    }

    // Konsole und Datei an "root" anhängen
    val rootLogger = cxt.getLogger("ROOT").apply {
        detachAppender("FILE")
        detachAppender("STDOUT")
        addAppender(consoleAppender)
        addAppender(fileAppender)
        // Inside apply, level is still the root level left by reset, not the new one, so the
        // message is skipped only when root is currently OFF.
        if (level != Level.OFF) {
            println("Verbosity level: $logLevel")
        }
        level = logLevel
    }

    initializeOtherLoggers()

    // These paths resolve against the JVM working directory, not logWorkingDir.
    Files.deleteIfExists(Paths.get("log_file.log"))
    Files.deleteIfExists(Paths.get("cmd_audit_log_file.log"))

    return rootLogger
}

/**
 * `inline/reified` erlaubt es den vollständige Klassenname abzurufen: <br>
 * `getLogger<Tet>().` <br>
 * **___ ODER ___** <br>
 * `val _logger=getLogger<Tet>().apply { }`
 * @param customLogLevel optionales custom-log-level (Normal sind 'logLevel') `|def(= null|logLevel)`
 */
public inline fun <reified T> getLogger(customLogLevel: Level? = null): Logger {
    // Additivity is off so events are not passed on to root too, which holds the same appenders
    // and would write each line twice.
    val logger = (LoggerFactory.getILoggerFactory().getLogger(T::class.java.name) as Logger).apply {
        isAdditive = false
        detachAppender("FILE")
        detachAppender("STDOUT")
        addAppender(consoleAppender)
        addAppender(fileAppender)
        // With no custom level, the logger follows the global logLevel as it stands at this call.
        level = (customLogLevel ?: logLevel)
    }
    return logger
}

/**
 * Logger Instanz für den Namespace, dessen String übergeben wird erstellen und zurückgeben
 * `"Namespace.String".getLogger()`
  */
public fun String.getLogger(customLogLevel: Level? = null): Logger {
    // Runs initializeLoggers with INFO and the DEFAULT format if nothing has configured logging
    // yet.
    if (!::logLevel.isInitialized){
        initializeLoggers()
    }
    val logger = (LoggerFactory.getILoggerFactory().getLogger(this) as Logger).apply {
        isAdditive = false
        detachAppender("FILE")
        detachAppender("STDOUT")
        addAppender(consoleAppender)
        addAppender(fileAppender)
        level = (customLogLevel ?: logLevel)
    }
    return logger
}

/** Wird von [initializeLoggers] mit initialisiert und angewendet */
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
