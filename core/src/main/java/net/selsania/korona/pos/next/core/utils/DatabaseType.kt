/*
 * Derives the database kind, JDBC driver, connection strings, file location and backup file name
 * from a configured JDBC-style url, and saves or restores backups for it. Each derived property is
 * recomputed from url on every read through type, which classifies the url by its second
 * colon-separated segment. SQLite files are placed relative to a caller-supplied folder and backed
 * up through statements on a JDBC connection. PostgreSQL databases keep their own url and are
 * backed up with pg_dump and pg_restore in custom format. Both directions use the same file name
 * in the folder, so restoreBackup reads what saveBackup wrote.
 */
package net.selsania.korona.pos.next.core.utils

import com.sksamuel.hoplite.ConfigAlias

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.sql.DriverManager

import kotlin.io.path.absolutePathString
import kotlin.io.path.nameWithoutExtension
import kotlin.io.path.notExists

import net.selsania.korona.pos.next.core.utils.DatabaseType.Type.POSTGRESQL
import net.selsania.korona.pos.next.core.utils.DatabaseType.Type.POSTGRESQL_NG
import net.selsania.korona.pos.next.core.utils.DatabaseType.Type.SQLITE

import org.jetbrains.exposed.sql.exposedLogger

abstract class DatabaseType(
    open val url: String = "",
    open val username: String = "",
    open val password: String = "",
    @ConfigAlias("max_pool_size") open val maxPoolSize: Int = 10
) {
    /**
     * For "jdbc:sqlite:pos.db" the second segment is "sqlite"; an empty url splits into one
     * element, so indexing [1] throws IndexOutOfBoundsException before the when is reached.
     */
    val type: Type get() = when (url.split(":")[1]) {
        "postgresql" -> POSTGRESQL
        "sqlite" -> SQLITE
        "pgsql" -> POSTGRESQL_NG
        else -> {
            throw IllegalArgumentException(
                "Unsupported database type. Supported types are: sqlite, postgresql"
            )
        }
    }

    enum class Type {
        SQLITE,
        POSTGRESQL,
        POSTGRESQL_NG,
    }


    val path: String
        get() = when (type) {
            // For "jdbc:sqlite:data/pos.db?cache=shared" this keeps the text after the last colon
            // and drops the query, giving "data/pos.db".
            SQLITE -> url.substringAfterLast(":").substringBefore("?")
            POSTGRESQL -> url
            POSTGRESQL_NG -> url
        }
    val driver: String
        get() = when (type) {
            SQLITE -> "org.sqlite.JDBC"
            POSTGRESQL -> "org.postgresql.Driver"
            POSTGRESQL_NG -> "com.impossibl.postgres.jdbc.PGDriver"
        }
    val connectionUri: String
        get() = when (type) {
            SQLITE -> "jdbc:sqlite:$path"
            POSTGRESQL -> "postgresql://$username:$password@${path.substringAfterLast("//")}"
            POSTGRESQL_NG -> "pgsql://$username:$password@${path.substringAfterLast("//")}"
        }
    /**
     * Same shape as connectionUri but without the password, which the backup tools receive through
     * PGPASSWORD; the scheme is the raw second url segment.
     */
    private val toolUri: String
        get() = "${url.split(":")[1]}://$username@${path.substringAfterLast("//")}"
    /**
     * "data/pos.db" gives "pos_backup.sqlite"; a PostgreSQL url ending in "/pos" gives
     * "pos_backup.postgresql".
     */
    val backupName: String
        get() = when (type) {
            SQLITE -> "${Paths.get(path).nameWithoutExtension}_backup.sqlite"
            POSTGRESQL, POSTGRESQL_NG -> "${Paths.get(path).nameWithoutExtension}_backup.postgresql"
        }
    val isInMemory
        get() = url.contains(":memory:") || url.contains("mode=memory")
    val isCacheShared
        get() = url.contains("cache=shared")

    /**
     * True only for a file-based SQLite database whose file does not yet exist under folder.
     */
    fun shouldInitialize(folder: Path): Boolean {
        return when {
            isInMemory -> false
            type == POSTGRESQL || type == POSTGRESQL_NG -> false
            else -> !Files.exists(Paths.get(getPathWithFolder(folder)))
        }
    }

    fun verifyUrl() {
        // Reading driver resolves type, so an unsupported url throws here.
        assert(driver.isNotBlank() || isInMemory) { "Database url is corrupt" }
    }

    /**
     * Path.resolve returns path unchanged when it is absolute, so only relative SQLite paths move
     * under folder.
     */
    fun getPathWithFolder(folder: Path): String {
        return when {
            isInMemory -> path
            type == POSTGRESQL || type == POSTGRESQL_NG -> path
            else -> folder.resolve(path).toString()
        }
    }

    /**
     * If the url is a file, prepends the folder to the path.
     *
     * @param folder The folder to prepend.
     * @return The modified url.
     */
    fun getUrlWithFolder(folder: Path): String {
        // With folder /var/app, "jdbc:sqlite:pos.db" becomes "jdbc:sqlite:/var/app/pos.db".
        return when {
            isInMemory -> url
            type == POSTGRESQL || type == POSTGRESQL_NG -> url
            else -> url.replace(path, getPathWithFolder(folder))
        }
    }

    fun saveBackup(folder: Path): Boolean {
        val backupPath = folder.resolve(backupName)
        when (type) {
            SQLITE -> {
                // The SQLite JDBC driver treats "backup to" as a command that copies the open
                // database into the named file; it connects with url itself, and SQL errors
                // surface as exceptions rather than a false return.
                DriverManager.getConnection(url, username, password).use { conn ->
                    val stmt = conn.createStatement()
                    stmt.executeUpdate("backup to '${backupPath.absolutePathString()}'")
                    stmt.close()
                }
            }

            POSTGRESQL,
            POSTGRESQL_NG -> {
                if (isInstalled("pg_dump")) {
                    val processBuilder = ProcessBuilder(
                        "pg_dump",
                        "--dbname=$toolUri",
                        "--format=custom",
                        "--file=${backupPath.absolutePathString()}"
                    ).redirectErrorStream(true)
                    // The password goes through the environment, so it never appears on the
                    // command line.
                    processBuilder.environment()["PGPASSWORD"] = password

                    val process = processBuilder.start()
                    // Stderr is merged into stdout and read to the end before waitFor, so the
                    // child cannot stall on a full output pipe; the text is only logged, at debug
                    // level, on failure.
                    val output = process.inputStream.reader().readText()
                    process.waitFor()
                    // A non-zero exit is logged and returns false.
                    if (process.exitValue() != 0) {
                        exposedLogger.info("Failed to restore backup. Check your pg_dump version.")
                        exposedLogger.debug(output)
                        return false
                    }
                } else {
                    exposedLogger.info("pg_dump is not installed. Skipping backup.")
                    return false
                }
            }
        }
        return true
    }

    fun restoreBackup(folder: Path): Boolean {
        val backupPath = folder.resolve(backupName)
        // A missing backup file returns false for every type before any connection or process is
        // started.
        if (backupPath.notExists()) return false
        when (type) {
            SQLITE -> {
                DriverManager.getConnection(url, username, password).use { conn ->
                    val stmt = conn.createStatement()
                    // The SQLite driver's "restore from" command overwrites the open database with
                    // the file's contents.
                    stmt.executeUpdate("restore from '${backupPath.absolutePathString()}'")
                    stmt.close()
                }
            }

            POSTGRESQL,
            POSTGRESQL_NG -> {
                if (isInstalled("pg_restore")) {
                    // Reads the custom-format archive that saveBackup writes with pg_dump.
                    val processBuilder = ProcessBuilder(
                        "pg_restore",
                        "--dbname=$toolUri",
                        "--format=custom",
                        backupPath.absolutePathString()
                    ).redirectErrorStream(true)
                    processBuilder.environment()["PGPASSWORD"] = password

                    val process = processBuilder.start()
                    val output = process.inputStream.reader().readText()
                    process.waitFor()
                    if (process.exitValue() != 0) {
                        exposedLogger.info("Failed to restore backup. Check your pg_restore version or delete the DB.")
                        exposedLogger.debug(output)
                        return false
                    }
                } else {
                    exposedLogger.info("pg_restore is not installed. Skipping restore.")
                    return false
                }
            }
        }
        return true
    }
}

/**
 * Whether the given command is an executable file in one of the folders of PATH.
 */
private fun isInstalled(command: String): Boolean =
    System.getenv("PATH").orEmpty().split(java.io.File.pathSeparator)
        .any { it.isNotEmpty() && Files.isExecutable(Paths.get(it, command)) }
