/*
 * Assembles a configured PosNext. Construction sets the MODE system property and creates the
 * coupled-POS and print-template folders. It also sets up printing for the locale, checks the
 * database URLs and builds the cloud API client from the builder's credentials and proxy.
 * initialize() must be called afterwards. It opens the master-data store on that client, prepares
 * both databases, optionally restores backups and syncs master data. It then marks the database
 * ready, resolves and initializes each manager through Koin, and finishes initialization.
 */
package net.selsania.korona.pos.next.core.utils

import cloud.apiv3.client.CloudApiClient
import cloud.apiv3.client.models.ApiClientException
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.CloudApiStore

import com.sksamuel.aedile.core.Cache

import io.ktor.client.engine.apache5.Apache5
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging

import java.nio.file.Path
import java.util.UUID

import kotlin.reflect.KClass
import kotlin.system.exitProcess
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.runBlocking

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.PosNextManager
import net.selsania.korona.pos.next.core.utils.extensions.ensureExistence

import org.koin.core.qualifier.Qualifier
import org.koin.java.KoinJavaComponent

class BuiltPosNext internal constructor(
    private val builder: PosNextBuilder,
    objectsToStore: Set<KClass<out WithRevision>>,
    objectsToCache: Map<KClass<out WithRevision>, Cache<UUID, WithRevision>>,
    mode: Mode,
    posNextQualifier: Qualifier,
    database: Database,
    tenant: UUID,
    workingDir: Path,
    locale: String,
    masterDataRefreshCron: String,
) : PosNext(
    database = database,
    objectsToStore = objectsToStore,
    objectsToCache = objectsToCache,
    mode = mode,
    qualifier = posNextQualifier,
    accountId = tenant,
    workingDir = workingDir,
    locale = locale,
    masterDataRefreshCron = masterDataRefreshCron,
) {

    /**
     * Runs at construction, so the folders and print configuration already exist when initialize()
     * is called later.
     */
    init {
        // inject the current mode as system property
        System.setProperty("MODE", mode.name)

        coupledPosInfoPath.ensureExistence()
        printTemplatesFolderPath.ensureExistence()
        initializePrintNextConfiguration(printTemplatesFolderPath, locale)

        // URLs are checked here, before any store or database is opened in initialize().
        database.verifyUrls()

        cloudApiClient = CloudApiClient(
            builder.credentials.baseUrl,
            builder.credentials.accountId,
            builder.credentials.username,
            builder.credentials.password,
            CloudApiClient.ClientConfig(Apache5) {
                httpProxy(builder.proxy)
                install(Logging) {
                    level = when {
                        log.isDebugEnabled -> LogLevel.BODY
                        log.isTraceEnabled -> LogLevel.ALL
                        else -> LogLevel.NONE
                    }
                }
                install(HttpTimeout) {
                    // 20 seconds converts to 20000 ms; any single request taking longer is aborted
                    // with a timeout.
                    requestTimeoutMillis = 20.seconds.inWholeMilliseconds
                }
            },
            ignoreUnknownKeys = true,
        )
    }

    /**
     * Initialize the pos-server.
     *
     * Triggers:
     *  - the loading of the master-data
     */
    fun initialize() {
        // This is a global setting on CloudApiStore rather than a constructor argument, so it is
        // assigned before the store is built.
        CloudApiStore.uniqueIndexOnNumber = true
        // The page configuration reports each saved page to the builder, which invalidates its
        // cached objects. It drops deleted objects and clears the database when the account
        // changes.
        cloudApiStore = CloudApiStore(
            cloudApi = cloudApiClient,
            storePath = database.masterData.getUrlWithFolder(accountWorkingDir),
            username = database.masterData.username,
            password = database.masterData.password,
            customizePageConfig = {
                pageSize = database.masterData.maxBatchSize

                progressTracker = { type, page, saved ->
                    builder.invalidateCachedObjects(type, page, saved)
                }
                keepDeleted = false
                initializeWithDeleted = false
                clearDatabaseOnAccountChange = true
                exportImageData = true
                omitPageCounts = true
            },
            customizeHikariConfig = {
                configureWithDatabaseType(accountWorkingDir, database.masterData)
            },
        )
        // Exposes the store's own database, so PosNext reads master data from the same database
        // the store fills.
        masterDataDatabase = cloudApiStore.db

        masterDataUpdateListener = builder.masterDataUpdateListener

        log.info("initialize master_data db at ${database.masterData.getPathWithFolder(accountWorkingDir)}")
        log.info("initialize core db at ${database.core.getPathWithFolder(accountWorkingDir)}")

        // Runs before the backup restore and the sync, so both act on initialized databases.
        initializeDB(accountWorkingDir, database.core, database.masterData)

        if (database.withBackup) {
            log.info("trying to restore backups")
            if (database.restoreBackups(accountWorkingDir)) {
                log.info("✓ backups restored")
            } else {
                log.info("✗ no backups found")
            }
        }
        log.info("✓ db ready")


        // A failed sync is tolerated while usable master data exists. The process exits with code
        // 10 only when shouldInitialize returns true for the account working directory.
        runCatching {
            runBlocking { syncMasterData(this@BuiltPosNext, builder) }
        }.onFailure {
            log.warn("⚠ master-data sync failed", it)
            if (it is ApiClientException) {
                // ApiClientException carries the HTTP status and body, which show why the server
                // rejected the request.
                log.warn("Response Code: ${it.responseCode} | Response Body: ${it.responseBody}")
            }
            if (database.masterData.shouldInitialize(accountWorkingDir)) {
                log.error("✗ init pos server failed", it)
                exitProcess(10)
            }
        }

        // Set after the sync attempt, whether it succeeded or its failure was tolerated, and
        // before any manager is initialized.
        dbReady = true


        // Each manager class is resolved from Koin by its Java class and the builder's qualifier.
        // It is cast to PosNextManager and initialized, in the order managerClasses yields them.
        builder.managerClasses.forEach {
            runCatching {
                val managerInstance: PosNextManager = KoinJavaComponent.inject<Any>(
                    clazz = it.java,
                    qualifier = builder.posNextQualifier,
                ).value as PosNextManager

                managerInstance.init()
            }.onFailure {
                // In DEV a failing manager is only logged and the loop continues with the next
                // one. In any other mode the failure is rethrown, so initialize() stops before
                // finishInitialization runs.
                if (mode == Mode.DEV) {
                    log.error("⚠ failed to init a PosNextManager", it)
                } else throw it
            }
        }

        // the managers are initialized at this point, finish the initialization
        runBlocking { finishInitialization(this@BuiltPosNext) }
    }
}
