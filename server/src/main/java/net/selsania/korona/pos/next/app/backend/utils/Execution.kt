/*
 * Wraps a block so that any Throwable it throws is logged with a hint suited to its type and then
 * leads to an orderly shutdown before it is rethrown. `reprintErrors` catches the error, prints an
 * extra banner only in debug mode, passes the error to `handleThrowable` and then calls
 * `shutdownHook`. `handleThrowable` picks a text by exception type, some of it drawn from
 * `Bootstrap.config`. `shutdownHook` closes the update service through its callback, then all
 * websocket connections, then the device manager, and finally `Bootstrap.posNext`, in that order.
 */
package net.selsania.korona.pos.next.app.backend.utils

import cloud.apiv3.client.models.ApiClientException
import com.sksamuel.hoplite.ConfigException
import io.ktor.websocket.CloseReason
import java.sql.SQLException
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.globalWebSocketPos
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.pos.next.core.manager.DeviceManager
import org.flywaydb.core.api.CoreErrorCode
import org.flywaydb.core.api.FlywayException
import org.koin.java.KoinJavaComponent

// picture in braille characters, printed in debug mode before the error output
private const val brailleBanner = "\n\u2800\u2800\u2800\u2800\u2800\u2800\u2800\u2800\u2800\u2800\u2880\u28c0\u28e0\u28e4\u28e4\u28f6\u28f6\u28ff\u28f7\u28c6\u2800\u2800\u2800\u2800\n\u2800\u2800\u2800\u2880\u28e4\u28e4\u28f6\u28f6\u28fe\u28ff\u28ff\u28ff\u28ff\u28ff\u287f\u28ff\u28ff\u28ff\u28ff\u28ff\u2846\u2800\u2800\u2800\n\u2800\u2880\u28f4\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u287f\u281b\u2809\u2809\u2800\u2800\u2800\u28ff\u28ff\u28ff\u28ff\u28f7\u2800\u2800\u2800\n\u28e0\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28c7\u2800\u2800\u28a4\u28f6\u28fe\u283f\u28bf\u28ff\u28ff\u28ff\u28ff\u28c7\u2800\u2800\n\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u2844\u2800\u2808\u2809\u2800\u2800\u2800\u28ff\u28ff\u28ff\u28ff\u28ff\u2846\u2800\n\u28b8\u28ff\u28ff\u28ff\u28cf\u28ff\u28ff\u28ff\u28ff\u28ff\u28f7\u2800\u2800\u28a0\u28e4\u28f6\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u2840\n\u2800\u28bf\u28ff\u28ff\u28ff\u2878\u28ff\u28ff\u28ff\u28ff\u28ff\u28c7\u2800\u2800\u28bf\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28e7\n\u2800\u2838\u28ff\u28ff\u28ff\u28f7\u28b9\u28ff\u28ff\u28ff\u28ff\u28ff\u28c4\u28c0\u28fc\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\n\u2800\u2800\u28bb\u28ff\u28ff\u28ff\u2847\u28bf\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\n\u2800\u2800\u2818\u28ff\u28ff\u28ff\u28ff\u2818\u283b\u283f\u289b\u28db\u28ed\u28fd\u28fe\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\n\u2800\u2800\u2800\u28b9\u28ff\u28ff\u280f\u2800\u28f4\u28fe\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u283f\u281f\u280b\n\u2800\u2800\u2800\u2808\u28ff\u280f\u2800\u28f0\u28ff\u28ff\u28ff\u28ff\u28ff\u28ff\u283f\u281f\u281b\u280b\u2809\u2800\u2800\u2800\u2800\u2800\n\u2800\u2800\u2800\u2800\u2800\u2800\u28a0\u287f\u283f\u281b\u280b\u2809\u2800\u2800\u2800\u2800\u2800\u2800\u2800\u2800\u2800\u2800\u2800\u2800\n"

// ASCII art for ERROR
private const val errorBanner = "\n    \n _____  ____   ____    ___   ____  \n| ____||  _ \\ |  _ \\  / _ \\ |  _ \\ \n|  _|  | |_) || |_) || | | || |_) |\n| |___ |  _ < |  _ < | |_| ||  _ < \n|_____||_| \\_\\|_| \\_\\ \\___/ |_| \\_\\\n\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193 READ THIS \u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\n"


/**
 * Runs every shutdown step inside one `runBlocking`, so the calling thread does not return until
 * the whole sequence, websocket closing included, has finished.
 */
fun shutdownHook(
    // gets called when the update service was closed
    onUpdateServiceClosed: () -> Unit = { }
) {
    runBlocking {
        logger.info("⚠ shutting down POS-Next")
        // The caller's callback runs first, before any websocket or device is closed.
        onUpdateServiceClosed()
        logger.info("closing open websocket connections...")
        // Every open POS websocket gets the normal close code and the text "SERVER_SHUTDOWN" as
        // its reason.
        val reason = CloseReason(CloseReason.Codes.NORMAL, "SERVER_SHUTDOWN")

        globalWebSocketPos.closeAll(reason)

        // The qualifier picks the `DeviceManager` instance registered for POS-Next rather than
        // some other binding of the same type.
        val posNextQualifier = Bootstrap.posNext.qualifier
        // Koin's `inject` returns a lazy delegate, so the instance is only resolved on its first
        // use in the next line.
        val deviceManager: DeviceManager by KoinJavaComponent.inject(DeviceManager::class.java, posNextQualifier)
        deviceManager.shutdown()

        // POS-Next itself is shut down last, after the devices it uses have been released.
        Bootstrap.posNext.shutdown()
    }
}

/**
 * prints all error messages, which have been captured from the given code block.
 *
 * @param block the code block to be executed
 * @return the result of the given code block, if there are no errors
 * @throws Throwable re-throws the error after the handling and shows debug information in case the log level is set to `debug`
 */
fun <R> reprintErrors(
    onUpdateServiceClosed: () -> Unit = { },
    block: () -> R,
): R {
    // Catching `Throwable` rather than `Exception` also catches `Error` subclasses, which the
    // `AssertionError` and `ExceptionInInitializerError` branches of `handleThrowable` depend on.
    return try {
        block()
    } catch (e: Throwable) {
        // The extra banner is printed with `println` to stdout and only appears when the logger is
        // at debug level.
        if (logger.isDebugEnabled) {
            println(brailleBanner)
        }
        // The error is logged before the shutdown starts, so the message is written even if a
        // shutdown step fails. If `shutdownHook` itself throws, that exception leaves this
        // function and `e` is never rethrown.
        handleThrowable(e)
        shutdownHook {
            onUpdateServiceClosed()
        }

        // Rethrows the original error unchanged, so a caller still sees the failure after the
        // logging and the shutdown.
        throw e
    }
}

/**
 * Logs one banner-prefixed message chosen by the first branch that matches the error's type.
 * Because the `when` has no `else`, any other type is logged by nothing here. For an
 * `ExceptionInInitializerError`, the function calls itself on the wrapped exception, so a
 * `ConfigException` thrown in a static initializer gets the configuration message.
 */
private fun handleThrowable(e: Throwable) {
    when (e) {
        is ConfigException -> {
            logger.error(
                "$errorBanner\n" +
                "An error occurred while reading the configuration of KORONA.pos-next.\n" +
                "Please check the config.properties file in your main directory.\n" +
                "The following message indicates further, what went wrong:\n" +
                "${e.message}\n"
            )
        }
        is SQLException -> {
            // Prints both configured database paths, core and master_data, so the user can check
            // them against the SQL error message.
            logger.error(
                "$errorBanner\n" +
                        "An error occurred in relation with setting up the database for running KORONA.pos-next.\n" +
                        "Please check your database configuration in config.properties file and the databases under the following paths:\n" +
                        // show which databases have been configured
                        "core = ${Bootstrap.config.database.core.path}\n" +
                        "master_data = ${Bootstrap.config.database.masterData.path}\n" +
                        "The following message indicates further, what went wrong:\n" +
                        "${e.message}\n"
            )
        }
        is FlywayException -> {
            // Flyway exposes its error code as a general type, so it is cast to `CoreErrorCode` to
            // allow the `when` below to branch on its constants.
            val code = e.errorCode as CoreErrorCode
            // This `when` is used as an expression with no `else`, so Kotlin only compiles it if
            // every `CoreErrorCode` constant appears in one of the three groups.
            val message = when (code) {
                CoreErrorCode.JDBC_DRIVER,
                CoreErrorCode.ERROR,
                CoreErrorCode.FAULT
                -> "The initialization of the database failed."
                // Only a failed connection gets its own sentence; driver and generic failures
                // share the initialization text above.
                CoreErrorCode.DB_CONNECTION -> "The connection to the database failed."
                // Configuration, schema, validation and migration problems all map to one text
                // that sends the user to an administrator.
                CoreErrorCode.CONFIGURATION,
                CoreErrorCode.NON_EMPTY_SCHEMA_WITHOUT_SCHEMA_HISTORY_TABLE,
                CoreErrorCode.VALIDATE_ERROR,
                CoreErrorCode.SCHEMA_DOES_NOT_EXIST,
                CoreErrorCode.TYPE_MISMATCH,
                CoreErrorCode.CHECKSUM_MISMATCH,
                CoreErrorCode.DESCRIPTION_MISMATCH,
                CoreErrorCode.ENVIRONMENT_RESOLVE,
                CoreErrorCode.ENVIRONMENT_PROVISION,
                CoreErrorCode.DUPLICATE_VERSIONED_MIGRATION,
                CoreErrorCode.DUPLICATE_UNDO_MIGRATION,
                CoreErrorCode.DUPLICATE_DELETED_MIGRATION,
                CoreErrorCode.DUPLICATE_REPEATABLE_MIGRATION,
                CoreErrorCode.FAILED_REPEATABLE_MIGRATION,
                CoreErrorCode.FAILED_VERSIONED_MIGRATION,
                CoreErrorCode.APPLIED_REPEATABLE_MIGRATION_NOT_RESOLVED,
                CoreErrorCode.APPLIED_VERSIONED_MIGRATION_NOT_RESOLVED,
                CoreErrorCode.RESOLVED_REPEATABLE_MIGRATION_NOT_APPLIED,
                CoreErrorCode.RESOLVED_VERSIONED_MIGRATION_NOT_APPLIED,
                CoreErrorCode.FAILED_BASELINE_MIGRATION,
                CoreErrorCode.OUTDATED_REPEATABLE_MIGRATION -> "Database Migration failed. Please contact an administrator or support."
            }
            logger.error(
                errorBanner + "\n" +
                        "An error occurred while initializing the databases.\n" +
                        "$message\n" +
                        "The following message indicates further, what went wrong:\n" +
                        "${e.message}\n"
            )
        }
        is AssertionError -> {
            logger.error(
                "$errorBanner\n" +
                        "An error occurred running KORONA.pos-next. The following message indicates further, what went wrong:\n" +
                        "${e.message}\n"
            )
        }

        is ApiClientException -> {
            // The HTTP status code selects the hint. For example, 401 points at the username and
            // password, 404 at the base URL, and 503 at the reachability of the configured
            // `baseUrl`. Any other code, such as 500, falls to `else`.
            val message = when(e.responseCode.value) {
                401 -> "Please check your `korona_studio.username` and `korona_studio.password` properties in the config.properties file."
                404 -> "Please check your `korona_studio.base_url` property in the config.properties file."
                502, 503, 504 -> "Please check the availability of your KORONA.studio instance in ${Bootstrap.config.koronaStudio.baseUrl}. If this is not accessible, please contact an administrator."
                else -> "Please contact an administrator."
            }

            // The hint chosen above is appended to the first sentence, and the raw exception
            // message follows on its own line for support.
            logger.error(
                "$errorBanner\n" +
                        "An error occurred while communicating with KORONA.studio.$message" +
                        " The following message indicates further, what went wrong. Please save that message for an administrator or support to handle further if needed:\n" +
                        "${e.message}\n"
            )
        }

        is IllegalArgumentException -> {
            // `IllegalArgumentException` is reported with a generic text about bad input
            // arguments, followed by its own message.
            logger.error(
                "$errorBanner\n" +
                        "An error occurred running KORONA.pos-next. Something seems to be wrong with an input argument. The following message indicates further, what went wrong:\n" +
                        "${e.message}\n"
            )
        }

        // handle the exception that caused the failed initializer
        is ExceptionInInitializerError -> handleThrowable(e.exception)
    }
}
