/*
 * Configures the core database, bound under the alias "core", with a default SQLite URL in WAL
 * mode and empty credentials. When the URL is in-memory, the object opens one connection at
 * construction and holds it for its own lifetime.
 */
package net.selsania.korona.pos.next.core.utils

import com.sksamuel.hoplite.ConfigAlias

import java.sql.Connection
import java.sql.DriverManager
import java.sql.SQLException

@ConfigAlias("core")
data class Core(
    @ConfigDescription("The jdbc url of the core db.")
    override val url: String = "jdbc:sqlite:core.db?journal_mode=WAL&synchronous=OFF",
    @ConfigDescription("The username of the core db.")
    override val username: String = "",
    @ConfigDescription("The password of the core db.")
    override val password: String = "",
) : DatabaseType() {
    /**
     * Stays null unless the database is in-memory, so finalize only closes a connection that this
     * object opened.
     */
    private var connection: Connection? = null

    init {
        // Keep a connection open so an in-memory database is not discarded
        if (isInMemory) {
            connection = DriverManager.getConnection(url)
        }
    }

    @Throws(SQLException::class)
    protected fun finalize() {
        connection?.close()
    }
}
