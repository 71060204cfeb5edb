/*
 * Sets up Logback in code: java.util.logging is routed through SLF4J, the context is reset, and a
 * console appender plus a size-and-time rolling file appender are attached to the root logger.
 * initializeLoggers fills the shared top-level level and appenders, so it must run before
 * getLogger, whose reads of these lateinit values otherwise throw. getLogger returns a logger
 * named after a class that stops passing events up to root, uses the shared console appender, and
 * writes either to the shared file appender or to a new one under a custom directory.
 */
package unnamed

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.joran.JoranConfigurator
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.ConsoleAppender
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy
import ch.qos.logback.core.util.FileSize

import java.nio.file.Paths

import kotlin.text.Charsets

import org.slf4j.LoggerFactory
import org.slf4j.bridge.SLF4JBridgeHandler

/**
 * Level applied by getLogger when the caller passes no level of its own.
 */
lateinit var logLevel: Level
lateinit var consoleAppender: ConsoleAppender<ILoggingEvent>
lateinit var fileAppender: RollingFileAppender<ILoggingEvent>
/**
 * Produces:
 * logs/current.log
 * logs/logfile_<DATE>.<INDEX>.log
 */
fun initializeLoggers(
    logWorkingDir: String = Paths.get("").toAbsolutePath().toString(),
    newLogLevel: Level = Level.INFO
): Logger
{
    val factory = LoggerFactory.getILoggerFactory()
    // Clearing the existing JUL root handlers before installing the bridge keeps JUL records from
    // also printing through the default console handler.
    SLF4JBridgeHandler.removeHandlersForRootLogger()
    SLF4JBridgeHandler.install()
    // Letting JUL pass every record hands level filtering to Logback.
    java.util.logging.Logger.getLogger("").level = java.util.logging.Level.ALL

    logLevel = newLogLevel
    val configurator = JoranConfigurator().also { jc -> jc.context = factory as LoggerContext }
    val cxt = (factory as LoggerContext).apply {
        reset() // override default configuration
    }

    // One started encoder serves both appenders, so console and file lines share the same format.
    val logEncoder = PatternLayoutEncoder().apply {
        context = cxt
        pattern = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n"
        charset = Charsets.UTF_8
        start()
    }
    consoleAppender = ConsoleAppender<ILoggingEvent>().apply {
        context = cxt
        name = "console"
        encoder = logEncoder
        start()
    }

    // Not started here; it starts only after the rolling policy below is attached.
    fileAppender = RollingFileAppender<ILoggingEvent>().apply {
        context = cxt
        name = "logFile"
        encoder = logEncoder
        isAppend = true
        file = "$logWorkingDir/logs/current.log"
    }
    val logFilePolicy = SizeAndTimeBasedRollingPolicy<ILoggingEvent>().apply {
        context = cxt
        setParent(fileAppender)
        // %d rolls the file daily and %i numbers files within one day once each reaches 100mb;
        // maxHistory 60 keeps about 60 days of archives, capped at 20gb in total.
        fileNamePattern = "$logWorkingDir/logs/logfile_%d{yyyy-MM-dd}.%i.log"
        maxHistory = 60
        setMaxFileSize(FileSize.valueOf("100mb"))
        setTotalSizeCap(FileSize.valueOf("20gb"))
        start()
    }
    fileAppender.rollingPolicy = logFilePolicy
    fileAppender.start()

    val logger = cxt.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME)
    logger.apply {
        // Detaching by a name that is not attached changes nothing.
        detachAppender("FILE")
        detachAppender("STDOUT")
        addAppender(consoleAppender)
        addAppender(fileAppender)
        level = logLevel
    }
    return logger
}

inline fun <reified T> getLogger(customLogLevel: Level? = null, customWorkingDir: String? = null): Logger
{
    // get the logger named after T
    val factory = LoggerFactory.getILoggerFactory()
    val root = factory.getLogger(T::class.java.name) as Logger
    // Without this, events would also reach root's console and file appenders and be written
    // twice.
    root.isAdditive = false
    root.apply {
        detachAppender("FILE")
        detachAppender("STDOUT")
        addAppender(consoleAppender)
    }

    // Each call with a custom directory builds and starts a new file appender for that directory.
    val appender = if(customWorkingDir != null) {
        // create a separate file appender in the custom directory
        val factory = (LoggerFactory.getILoggerFactory() as LoggerContext).apply {
            JoranConfigurator().also { jc -> jc.context = this }
        }
        RollingFileAppender<ILoggingEvent>().apply {
            context = factory
            name = "logFile"
            encoder = PatternLayoutEncoder().apply {
                context = factory
                pattern = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n"
                charset = Charsets.UTF_8
                start()
            }
            isAppend = true
            file = "$customWorkingDir/logs/current.log"
        }.also {
            it.rollingPolicy = SizeAndTimeBasedRollingPolicy<ILoggingEvent>().apply {
                context = factory
                setParent(it)
                // Same daily, size and history limits as the shared appender, under the custom
                // directory.
                fileNamePattern = "$customWorkingDir/logs/logfile_%d{yyyy-MM-dd}.%i.log"
                maxHistory = 60
                setMaxFileSize(FileSize.valueOf("100mb"))
                setTotalSizeCap(FileSize.valueOf("20gb"))
                start()
            }
            it.start()
        }
    } else {
        // reuse the same file appender
        fileAppender
    }

    // attach the file appender to the logger
    root.addAppender(appender)

    // set log level
    root.level = customLogLevel ?: logLevel

    return root
}
