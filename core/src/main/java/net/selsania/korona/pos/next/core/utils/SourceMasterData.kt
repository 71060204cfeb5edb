/*
 * Configures the source master data database, with a SQLite file as the default and empty
 * credentials, and keeps one open connection while the database is in memory.
 */
package net.selsania.korona.pos.next.core.utils

import com.sksamuel.hoplite.ConfigAlias
import java.sql.Connection
import java.sql.DriverManager

@ConfigAlias("source_master_data")
data class SourceMasterData(
    @ConfigDescription("The jdbc url of the source master data db.")
    override val url: String = "jdbc:sqlite:source_master_data.db?journal_mode=WAL&synchronous=OFF",

    @ConfigDescription("The username of the source master data db.")
    override val username: String = "",

    @ConfigDescription("The password of the source master data db.")
    override val password: String = ""
) : DatabaseType() {
    /**
     * Stays null unless the database is in memory.
     */
    private var connection: Connection? = null

    init {
        if (this.isInMemory) {
            // create a connection to keep the in-memory db alive
            connection = DriverManager.getConnection(this.url)
        }
    }

    /**
     * Closes the held connection only when the garbage collector finalizes this object.
     */
    protected fun finalize() {
        connection?.close()
    }
}
