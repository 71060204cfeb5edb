/*
 * Holds everything one account's POS instance needs and runs its master-data upkeep. It opens a
 * pooled core database at construction, plus a second pool when a source master-data database is
 * configured, and resolves managers from Koin under this instance's qualifier. Master data is
 * pulled through the cloud store under a mutex, then coupled POS revisions are reported back to
 * KORONA.studio. The lateinit store, client, master-data database and module must be assigned
 * before updates or shutdown run; shutdownWithDatabases additionally closes every connection and
 * pool.
 */
package net.selsania.korona.pos.next.core

import cloud.apiv3.client.CloudApiClient
import cloud.apiv3.client.getKoronaAccount
import cloud.apiv3.client.getPointsOfSale
import cloud.apiv3.client.models.ApiClientException
import cloud.apiv3.model.CloudSubscription
import cloud.apiv3.model.Pos
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.CloudApiStore
import cloud.apiv3.store.dao.PosDao
import com.sksamuel.aedile.core.Cache
import com.zaxxer.hikari.HikariConfig
import com.zaxxer.hikari.HikariDataSource
import io.ktor.http.HttpStatusCode
import java.nio.file.Path
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import net.selsania.korona.pos.next.core.manager.JobManager
import net.selsania.korona.pos.next.core.manager.PosNextManager
import net.selsania.korona.pos.next.core.utils.CoupledClientSystemInformation
import net.selsania.korona.pos.next.core.utils.Database
import net.selsania.korona.pos.next.core.utils.Mode
import net.selsania.korona.pos.next.core.utils.configureWithDatabaseType
import net.selsania.korona.pos.next.core.utils.extensions.ensureExistence
import net.selsania.korona.pos.next.core.utils.extensions.readCoupledInfoFromFile
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.core.utils.extensions.writeCoupledInfoToFile
import org.jetbrains.exposed.sql.transactions.TransactionManager
import org.jetbrains.exposed.sql.transactions.transaction
import org.koin.core.context.unloadKoinModules
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.reflect.KClass
import kotlin.system.exitProcess
import org.jetbrains.exposed.sql.Database as ExposedDatabase

/**
 * Bound to the PosNext class itself, whereas the instance property log below uses the runtime
 * class, so subclasses log under their own name.
 */
val LOG: Logger = LoggerFactory.getLogger(PosNext::class.java)

open class PosNext internal constructor(
  // mandatory
  val database: Database,
  val objectsToStore: Set<KClass<out WithRevision>>,
  val objectsToCache: Map<KClass<out WithRevision>, Cache<UUID, WithRevision>>,
  val mode: Mode,
  val qualifier: Qualifier,
  val accountId: UUID,
  val workingDir: Path,
  val locale: String,
  val masterDataRefreshCron: String,
) {
  val name: String = qualifier.toString()
  // Calling resolveAccountWorkingDir during initialization works even though accountWorkingDir is
  // declared further down, because that property is a getter without a backing field, computed
  // from the constructor parameters.
  val coupledPosInfoPath = resolveAccountWorkingDir("coupled_info").also {
    it.ensureExistence()
  }
  val printTemplatesFolderPath = resolveAccountWorkingDir("print-templates").also {
    it.ensureExistence(true)
  }

  /**
   * Indicates whether the database is ready for use at this [PosNext] instance.
   */
  var dbReady = false

  lateinit var posNextModule: Module

  // These lateinit properties are not set here; reading any of them before assignment throws
  // UninitializedPropertyAccessException.
  lateinit var cloudApiStore: CloudApiStore
  lateinit var cloudApiClient: CloudApiClient
  lateinit var masterDataDatabase: ExposedDatabase

  // The pool opens as soon as the object is constructed and is closed only by
  // shutdownWithDatabases.
  private val hikariCoreData = HikariDataSource(HikariConfig().configureWithDatabaseType(accountWorkingDir, database.core))
  val coreDatabase = ExposedDatabase.connect(hikariCoreData)

  var masterDataUpdateListener: ((isUpdating: Boolean) -> Unit)? = null
  private val masterDataMutex = Mutex()

  // Stays null when no source master-data database is configured; the null then reaches
  // cloudApiStore.update as sourceDatabase.
  private val hikariSourceMasterData = database.sourceMasterData?.let { sourceMasterData ->
    HikariDataSource(HikariConfig().configureWithDatabaseType(accountWorkingDir, sourceMasterData))
  }
  private val sourceMasterDataDatabase = hikariSourceMasterData?.let { ExposedDatabase.connect(it) }

  val accountWorkingDir: Path
    get() = workingDir.resolve(accountId.toString())

  // Looks the manager up under this instance's qualifier, so several PosNext instances can each
  // keep their own managers; getOrNull yields null when none is registered.
  inline fun <reified M : PosNextManager> get(): M = KoinJavaComponent.inject<M>(M::class.java, qualifier).value

  inline fun <reified M : PosNextManager> getOrNull(): M? = KoinJavaComponent.injectOrNull<M>(M::class.java, qualifier).value

  val log: Logger
    get() = LoggerFactory.getLogger(this::class.java)

  // Saves backups first, then stops jobs, then unloads the Koin module, because get<JobManager>()
  // can only resolve while the module is still loaded. Connections stay open.
  fun shutdown() {
    if (database.withBackup) {
      log.info("trying to save backups")
      if (database.saveBackups(accountWorkingDir)) {
        log.info("✓ backups saved")
      } else {
        log.info("✗ backups save failed")
      }
    }
    get<JobManager>().shutdown()

    unloadKoinModules(this.posNextModule)

    log.info("✓ shutdown posNext $qualifier")
  }

  // Needs cloudApiStore and masterDataDatabase to be initialized. Connections are unregistered
  // before their Hikari pools are closed.
  fun shutdownWithDatabases() {
    shutdown()

    // Close and unregister the database of the cloudApiStore
    TransactionManager.closeAndUnregister(cloudApiStore.db)

    // Close and unregister masterDataDatabase
    TransactionManager.closeAndUnregister(masterDataDatabase)

    // Close and unregister coreDatabase
    TransactionManager.closeAndUnregister(coreDatabase)

    // Close and unregister sourceMasterDataDatabase
    sourceMasterDataDatabase?.let { TransactionManager.closeAndUnregister(it) }

    // Close datasource for coreDatabase
    hikariCoreData.close()

    // Close datasource for sourceMasterDataDatabase
    hikariSourceMasterData?.close()

    log.info("✓ shutdown databases of posNext $qualifier")
  }

  suspend fun updateCloudApiStore() {
    // A run that finds an update in progress is skipped, not queued, so overlapping scheduled runs
    // do not pile up.
    if (masterDataMutex.isLocked) return

    log.info("⟳ update master-data")
    // May terminate the process before any data is fetched.
    checkSubscriptionStatus()
    updateCloudApiStore(*objectsToStore.toTypedArray())
    log.info("✓ master-data updated")

    // Runs outside the try, so a failure here propagates to the caller, whereas failures in the
    // revision report below are only logged.
    getOrNull<FiscalizationManager>()?.updateAllFiscalUnitsBackoffice(cloudApiClient)
    try {
      val coupledPosIds = CoupledPosDao.getAll(coreDatabase).map { it.posId }
      val revisionMap = CoupledClientSystemInformation.assembleRevisionMap(this)
      // With no coupled POS the database is not queried, and an empty list is still sent.
      val posRevisions = if (coupledPosIds.isEmpty()) {
        emptyList<Pos>()
      } else {
        whenContains(Pos::class) {
          transaction(masterDataDatabase) {
            PosDao.getByIdsWithRevisionMap(coupledPosIds, revisionMap)
          }
        } ?: emptyList()
      }
      cloudApiClient.getPointsOfSale().updatePointsOfSale(posRevisions)
    } catch (throwable: Throwable) {
      log.warn("error updating revisions in KORONA.studio", throwable)
    }
  }

  /**
   * Checks the current subscription status of KORONA.studio and terminates the
   * process if the subscription is inactive and the account is not in test mode.
   */
  suspend fun checkSubscriptionStatus() {
    // A failed account request is swallowed and the update continues as if the subscription were
    // active.
    val state = runCatching { cloudApiClient.getKoronaAccount().getKoronaAccount() }

    if (state.isSuccess) {
      val account = state.getOrThrow()
      // An unrecognized or missing status comes out as null, which never counts as INACTIVE.
      val subscriptionStatus = account.cloudSubscription?.status?.knownValue

      // an inactive subscription terminates the service
      if (subscriptionStatus == CloudSubscription.StatusEnum.INACTIVE && account.testMode != true) {
        log.error("KORONA.studio subscription is inactive... shutting down service...")
        exitProcess(0)
      }
    }
  }

  /**
   * Updates master-data of the store collections, this function locks the process
   * in a mutex to avoid multiple updates at the same time
   *
   * @param kClasses The collections to update
   */
  suspend fun updateCloudApiStore(vararg kClasses: KClass<out WithRevision>) {
    masterDataMutex.withLock {
      // The finally block guarantees the listener is told false even when the store update throws.
      masterDataUpdateListener?.invoke(true)
      try {
        cloudApiStore.update(*kClasses, sourceDatabase = sourceMasterDataDatabase)
      } finally {
        masterDataUpdateListener?.invoke(false)
      }
    }
  }

  // Example: file {A→x, B→y} and database {A→z} give A→z. B exists only in the file, so if its Pos
  // is coupled it is decoupled with coupling id y and dropped. Database entries missing from the
  // file are never added to it.
  suspend fun mergeCoupledPosEntries(coupledFilePath: Path, nextClient: CloudApiClient) {
    coupledFilePath.ensureExistence()

    val dbCoupledPosPairs = CoupledPosDao.getAll(coreDatabase).associate { it.posId to it.coupledId }
    val fileCoupledPosIds = coupledFilePath.readCoupledInfoFromFile() ?: emptyMap()
    val newFileCoupledPosIds = fileCoupledPosIds.toMutableMap()

    // Merge the entries where the KS-DB entry overrides the existing entry in the file
    dbCoupledPosPairs.forEach { (key, value) ->
      if (newFileCoupledPosIds.containsKey(key)) {
        newFileCoupledPosIds[key] = value
      }
    }

    // Process the entries that are only in the file
    var clientsUpdated = false
    // Iterates the original map, so removing keys from the copy inside the loop is fine.
    for ((posId, couplingId) in fileCoupledPosIds) {
      if (posId in dbCoupledPosPairs) continue

      // The cache is checked first; a Pos loaded from the DAO is put into the cache for later
      // lookups.
      val clientInDb = posId?.let { id ->
        whenContains(Pos::class) {
          objectsToCache[Pos::class]?.getOrNull(id) as? Pos
            ?: PosDao.getById(id, masterDataDatabase)?.also {
              objectsToCache[Pos::class]?.put(id, it)
            }
        }
      }
      if (clientInDb?.coupled == true) {
        // Set before the call, so a failed decouple still triggers the Pos refresh below.
        clientsUpdated = true
        try {
          nextClient.getPointsOfSale().updatePointOfSale(posId.toString(), Pos()) {
            decouple = true
            this.couplingId = couplingId.toString()
          }
          newFileCoupledPosIds.remove(posId)
        } catch (e: Exception) {
          log.debug("Error uncoupling POS {}", posId)
          // Other errors keep the entry in the file, so a later merge retries it.
          if (e is ApiClientException && e.responseCode == HttpStatusCode.Forbidden) {
            // a 403 answer drops the entry as well
            newFileCoupledPosIds.remove(posId)
          }
        }
      }
    }
    // Unlike the parameterless variant, this waits for the mutex rather than skipping while
    // another update is running.
    if (clientsUpdated) updateCloudApiStore(Pos::class)
    // Written on every call, even when no entry changed.
    coupledFilePath.writeCoupledInfoToFile(newFileCoupledPosIds)
  }

  fun resolveWorkingDir(fileName: String): Path = workingDir.resolve(fileName)

  // Resolves under the account subfolder, named by accountId inside workingDir.
  fun resolveAccountWorkingDir(fileName: String): Path = accountWorkingDir.resolve(fileName)

  // True only while some updateCloudApiStore call holds the mutex.
  fun isMasterDataUpdating() = masterDataMutex.isLocked
}
