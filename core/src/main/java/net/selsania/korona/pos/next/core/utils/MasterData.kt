package net.selsania.korona.pos.next.core.utils

import com.sksamuel.hoplite.ConfigAlias
import java.sql.Connection
import java.sql.DriverManager

@ConfigAlias("master_data")
data class MasterData(
    @ConfigDescription("The jdbc url of the master data db.")
    override val url: String = "jdbc:sqlite:master_data.db?journal_mode=WAL&synchronous=OFF",
    @ConfigDescription("The username of the master data db.")
    override val username: String = "",
    @ConfigDescription("The password of the master data db.")
    override val password: String = "",
    @ConfigDescription("The max batch size for querying the master data updates.")
    @ConfigAlias("max_batch_size")
    val maxBatchSize: Int = 1_000,
) : DatabaseType() {
    private var connection: Connection? = null

    /**
     * An in-memory SQLite database is dropped when its last connection closes, so this connection
     * keeps the data alive while the object exists.
     */
    init {
        if (this.isInMemory) {
            // Only applies when the master data db is in memory
            // in this case, we keep a connection open for the lifetime of this object
            connection = DriverManager.getConnection(url)
        }
    }

    /**
     * Runs only when the garbage collector reclaims this object, so the close time is not
     * predictable.
     */
    @Suppress("protected_in_final")
    protected fun finalize() {
        // when this object gets GC, we close the connection
        connection?.close()
    }
}
