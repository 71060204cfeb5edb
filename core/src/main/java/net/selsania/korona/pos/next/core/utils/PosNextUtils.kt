package net.selsania.korona.pos.next.core.utils

import com.zaxxer.hikari.HikariConfig
import com.zaxxer.hikari.HikariDataSource
import java.nio.file.Path
import java.nio.file.Paths
import net.selsania.korona.pos.next.core.utils.extensions.ensureExistence
import org.flywaydb.core.Flyway
import org.jetbrains.exposed.sql.exposedLogger

/**
 * Initializes the database by creating it if it does not exist and applying any necessary migrations.
 *
 * @param folder The working directory for the account where file-based databases are located.
 * @param core The CoreDb being used.
 * @param masterData The masterDataDatabase being used.
 */
fun initializeDB(folder: Path, core: Core, masterData: MasterData) {
    // Step 1: Create the database, if it does not exist
    if (masterData.shouldInitialize(folder)) {
        // Master data is created and migrated before core. The migration folder comes from the
        // lowercased type, so POSTGRESQL_NG reads db/migration/postgresql/masterdata.
        val pathMasterData = Paths.get(masterData.getPathWithFolder(folder))
        if (pathMasterData.ensureExistence()) { // create file, if not exists
            exposedLogger.info("Master data db was created.")
        }
    }

    // Step 2: Apply necessary migrations
    HikariDataSource(
        HikariConfig().configureWithDatabaseType(folder, masterData),
    ).use { dataSource ->
        Flyway.configure().locations("classpath:db/migration/${getDBType(masterData)}/masterdata").dataSource(
            dataSource,
        ).load().migrate()
    }

    // Step 1: Create the database, if it does not exist
    if (core.shouldInitialize(folder)) {
        // Core follows the same steps as master data: the path is resolved against the account
        // folder, and then Flyway migrates from db/migration/<type>/core.
        val pathCore = Paths.get(core.getPathWithFolder(folder))
        if (pathCore.ensureExistence()) { // create file, if not exists
            exposedLogger.info("Core db was created.")
        }
    }

    // Step 2: Apply necessary migrations
    HikariDataSource(
        HikariConfig().configureWithDatabaseType(folder, core),
    ).use { dataSource ->
        Flyway.configure().locations("classpath:db/migration/${getDBType(core)}/core").dataSource(
            dataSource,
        ).load().migrate()
    }
}

/**
 * Configures the [HikariConfig] with the specified [accountWorkingDir] and [databaseType].
 *
 * @param accountWorkingDir The working directory for the account where file-based databases are located.
 * @param databaseType The type of the database, which contains necessary configurations like URL, driver, etc.
 * @return [HikariConfig] configured with the specified parameters.
 */
fun HikariConfig.configureWithDatabaseType(accountWorkingDir: Path, databaseType: DatabaseType): HikariConfig {
    // Set the JDBC URL
    this.jdbcUrl = databaseType.getUrlWithFolder(accountWorkingDir)

    // Set the driver class
    this.driverClassName = databaseType.driver

    // Set the username and password
    this.username = databaseType.username
    this.password = databaseType.password

    // Set the maximum pool size
    this.maximumPoolSize = when (databaseType.type) {
        // Without shared cache, SQLite gets a single pooled connection, so all access goes through
        // one connection. With shared cache, the configured maxPoolSize applies.
        DatabaseType.Type.SQLITE -> if (databaseType.isCacheShared) databaseType.maxPoolSize else 1
        DatabaseType.Type.POSTGRESQL, DatabaseType.Type.POSTGRESQL_NG -> databaseType.maxPoolSize
    }
    // Set transaction isolation level
    this.transactionIsolation = when (databaseType.type) {
        // SQLite is given SERIALIZABLE and both PostgreSQL variants get REPEATABLE_READ.
        DatabaseType.Type.SQLITE -> "TRANSACTION_SERIALIZABLE"
        DatabaseType.Type.POSTGRESQL, DatabaseType.Type.POSTGRESQL_NG -> "TRANSACTION_REPEATABLE_READ"
    }

    // Set some additional optional configuration parameters
    this.connectionTimeout = 30000 // Timeout for getting a connection from the pool
    // Values are in milliseconds: 30 s to wait for a connection, idle connections closed after 10
    // min, and every connection replaced after 30 min.
    this.idleTimeout = 600000 // Timeout for idle connections
    this.maxLifetime = 1800000 // Maximum lifetime of a connection in the pool

    return this // Return the configured HikariConfig object
}

// POSTGRESQL_NG shares the migration scripts of POSTGRESQL
private fun getDBType(databaseType: DatabaseType) = if (databaseType.type == DatabaseType.Type.POSTGRESQL_NG) DatabaseType.Type.POSTGRESQL.toString().lowercase() else databaseType.type.toString().lowercase()
