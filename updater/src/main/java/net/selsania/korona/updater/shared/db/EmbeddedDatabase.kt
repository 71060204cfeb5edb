/*
 * Sets up the SQLite store where the updater keeps pending commands, and on startup gathers
 * commands that an earlier run left unfinished. initialize picks the file name, moves a legacy
 * file into place, makes sure the file exists, applies Flyway migrations, then loads the command
 * rows through CommandTable.Dao. The lazy db connection reads the same file name on first access,
 * so initialize must run before db is first touched; otherwise the connection is made to the
 * default file. Commands that pass the retry check are collected in oldCommands for the caller to
 * run again.
 */
package net.selsania.korona.updater.shared.db

import java.io.File

import net.selsania.korona.update.serviceproxycommunication.proxy.Command
import net.selsania.korona.updater.shared.db.entities.CommandTable

import org.flywaydb.core.Flyway
import org.jetbrains.exposed.sql.Database
import org.slf4j.LoggerFactory

object EmbeddedDatabase {
    private val LOG = LoggerFactory.getLogger(this::class.java)
    /**
     * A stored command is queued again on at most this many startups, because its count is checked
     * before it is raised.
     */
    private const val MAX_OLD_CMD_RETRIES = 3
    private const val LEGACY_DATABASE_FILENAME = "launcher.db"
    private const val DEFAULT_DATABASE_FILENAME = "update-service.db"

    private var databaseFileName: String? = null

    private val oldCommandList = mutableListOf<Command>()
    /**
     * Returns the same list object that initialize fills, not a copy; it stays empty until
     * initialize has run.
     */
    val oldCommands get() = oldCommandList

    val db = lazy {
        Database.connect("jdbc:sqlite:${databaseFileName ?: DEFAULT_DATABASE_FILENAME}", "org.sqlite.JDBC")
    }

    fun initialize(customDBFileName: String? = null) {
        databaseFileName = customDBFileName ?: DEFAULT_DATABASE_FILENAME
        LOG.debug("Initializing embedded database with file: `{}`!", databaseFileName)

        val legacyDBFile = File(LEGACY_DATABASE_FILENAME)
        val currentDBFile = File(databaseFileName ?: DEFAULT_DATABASE_FILENAME)

        // Check if there is a legacy DB file from an old version which should be migrated.
        if (legacyDBFile.exists() && !currentDBFile.exists()) {
            LOG.info("Migrating legacy database file from: `{}` to `{}`.", LEGACY_DATABASE_FILENAME, databaseFileName)
            legacyDBFile.renameTo(currentDBFile)
        }

        // If the database file does not exist yet, create it.
        if (!currentDBFile.exists()) {
            LOG.info("Create new initial database file: `{}`.", databaseFileName)
            currentDBFile.createNewFile()
        }

        // Migrations must run before the query below so that the command table exists on a freshly
        // created file.
        Flyway.configure()
            .locations("classpath:/migration/db")
            .dataSource("jdbc:sqlite:${databaseFileName ?: DEFAULT_DATABASE_FILENAME}", "", "")
            .load()
            .migrate()

        val unfinished = CommandTable.Dao.findAll()
        LOG.debug("### Running {} Unfinished Commands ...", unfinished.size)
        // Sorting by insertion time puts the oldest commands first, so oldCommands keeps the order
        // they were stored in.
        unfinished.sortedBy { it.insertion }.forEachIndexed { i, u ->
            if (u.restarts >= MAX_OLD_CMD_RETRIES) {
                LOG.warn("CMD max restart retries of ${u.restarts} reached, deleting dao! ($i) -> $u")
                u.delete()
            } else {
                LOG.debug("Adding command to retry! ({}) -> {}", i, u.toCmd())
                // The raised count is saved before the command is queued, so a crash while
                // retrying still counts as an attempt.
                u.restarts++
                u.update()
                oldCommandList.add(u.toCmd())
            }
        }
    }
}
