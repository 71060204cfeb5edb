package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.client.CloudApiClient
import com.github.benmanes.caffeine.cache.Caffeine
import com.sksamuel.aedile.core.asCache
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao
import net.selsania.korona.pos.next.core.exceptions.FiscalUnitInitializationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.fiscalization.FiscalService
import net.selsania.korona.pos.next.core.fiscalization.germany.FiscalServiceBackEndConfiguration
import net.selsania.korona.pos.next.core.fiscalization.germany.GermanyFiscalService
import net.selsania.korona.pos.next.core.fiscalization.retailforce.RetailforceFiscalService
import net.selsania.korona.pos.next.core.utils.Mode
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.core.utils.updateFiscalUnits
import net.selsania.korona.pos.next.model.core.MessageKey
import org.slf4j.LoggerFactory
import java.util.UUID

/**
 * Manages POS-specific [FiscalService] instances for Korona POS Next.
 *
 * This manager maintains a [PosCache] of [FiscalService] objects keyed by [UUID] (POS ID).
 * It is responsible for querying database entities, determining the correct fiscal service
 * based on POS and fiscal unit configuration, running setup, caching the resulting service,
 * and exposing helper to update fiscal unit state to the backoffice.
 *
 * The manager can function in normal production mode and in development mode; when in dev mode,
 * the demo service type is used.
 */
class FiscalizationManager(posNext: PosNext, override val activePosProfileListener: ActivePosProfileListener?) :
    PosNextManager(posNext), PosCache<FiscalService> {

    private val logger = LoggerFactory.getLogger(FiscalizationManager::class.java)

    /**
     * Both fallback lambdas yield nothing, so services in this cache come from the put calls in
     * runFiscalSetup.
     */
    override val posCache = PosCache.FallbackCache<UUID, FiscalService>(
        Caffeine.newBuilder().asCache(),
        { _ -> null },
        { emptyMap() }
    )

    /**
     * Initialize the internal cache by running a fiscal setup for every POS registered in the core database.
     *
     * This method enumerates POS entries and attempts to run the fiscal setup for each POS. Failures are
     * logged but do not abort initialization for remaining POS entries.
     */
    override suspend fun posCacheInit() {
        // Each POS is set up on its own, so one failing POS is logged and the rest still get their
        // services.
        CoupledPosDao.getAll(posNext.coreDatabase).forEach { coupledPos ->
            try {
                runFiscalSetup(coupledPos.posId)
            } catch (t: Throwable) {
                logger.error("Failed to setup fiscalization for pos ${coupledPos.posId}", t)
            }
        }
    }

    /**
     * Blocking convenience initializer that populates the POS cache synchronously.
     *
     * Calls the suspending [posCacheInit] implementation in a blocking context via `runBlocking`.
     */
    override fun init() {
        // Blocks the calling thread until every coupled POS has gone through setup.
        runBlocking {
            posCacheInit()
        }
    }

    /**
     * Retrieve the [FiscalService] associated with the given POS id from the internal cache.
     *
     * @param posId The UUID of the POS for which the fiscal service is requested.
     * @return The cached [FiscalService] instance if present, or `null` otherwise.
     */
    suspend fun findFiscalService(posId: UUID): FiscalService? {
        // Null when no service is cached for this POS, for example when its type is NONE or its
        // setup never succeeded.
        return posCache.getOrNull(posId)
    }

    /**
     * Determine the [FiscalServiceBackEndConfiguration] based on the provided POS.
     *
     * Resolution order:
     * 1. Main POS-Stored Fiscal Service Type (falls back to NONE if not set or NONE)
     * 2. If in Dev Mode, overwrite to DEMO
     * 3. If there is a fiscal unit linked to the pos, use it
     * 4. Otherwise create a back end configuration without fiscal Unit.
     */
    private fun determineFiscalService(pos: Pos?): FiscalServiceBackEndConfiguration {
        // A missing POS or an unset type both map to NONE.
        var fiscalServiceType = when (pos?.fiscalServiceType) {
            null, Pos.FiscalServiceType.NONE -> FiscalServiceBackEndConfiguration.FiscalServiceType.NONE
            Pos.FiscalServiceType.DE_TSE_FISKALY -> FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_FISKALY
            Pos.FiscalServiceType.DE_TSE_SWISSBIT -> FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_SWISSBIT
            Pos.FiscalServiceType.EFSTA -> FiscalServiceBackEndConfiguration.FiscalServiceType.EFSTA
        }

        // Dev mode replaces every mapped type, NONE included, so in dev every POS gets a demo
        // service.
        if (posNext.mode == Mode.DEV){
            fiscalServiceType = FiscalServiceBackEndConfiguration.FiscalServiceType.DEMO
        }

        // A unit is attached only when the POS links one and whenContains yields the stored
        // entity. Otherwise the configuration is built without a unit.
        val fiscalUnit = pos?.fiscalUnit?.id?.let { fiscalUnitId ->
            val fiscalUnitDao = FiscalUnit.dao
            whenContains(posNext, cloud.apiv3.model.FiscalUnit::class) {
                fiscalUnitDao.getById(fiscalUnitId, posNext.masterDataDatabase)
            }?.let {
                FiscalUnit.apiConverter(it, posNext, false) as FiscalUnit
            }
        }
        return if (fiscalUnit != null) {
            FiscalServiceBackEndConfiguration(
                fiscalServiceType,
                fiscalUnit
            )
        } else {
            FiscalServiceBackEndConfiguration(fiscalServiceType)
        }
    }

    /**
     * Run the fiscal setup for a given POS id and populate the internal cache with the resulting
     * [FiscalService].
     *
     * Behaviour: loads the POS entity (from cache or DAO), converts it to the local [Pos] model,
     * then:
     *  - If the determined service type requires no fiscal unit (e.g. NONE), the POS will start
     *    without a fiscal service and any existing cache entry is invalidated / not added.
     *  - For the supported services (DE TSE, Retailforce, demo) the service is set up; failures are
     *    converted to [FiscalUnitInitializationException]. EFSTA is not supported.
     *
     * The implementation ensures that on successful setup the POS-specific [FiscalService]
     * instance is placed into the internal [PosCache].
     *
     * @param posId The UUID of the POS to set up.
     * @throws FiscalUnitInitializationException when setup of a supported fiscal service fails,
     *         when a required fiscal unit is missing or when the service type is not supported.
     * @throws NextException when the POS entity cannot be found in the database.
     */
    suspend fun runFiscalSetup(posId: UUID) {
        val posDao = Pos.dao
        // The POS revision is taken from the shared object cache first. On a miss it is loaded
        // from the master data database and written back, so later setups for the same POS skip
        // the query. If neither source has it, setup fails with NextException.
        val cachedPos = posNext.objectsToCache[cloud.apiv3.model.Pos::class]?.getOrNull(posId) as? cloud.apiv3.model.Pos
        val posRevision = cachedPos ?: posDao.getById(posId, posNext.masterDataDatabase)?.also {
            posNext.objectsToCache[cloud.apiv3.model.Pos::class]?.put(posId, it)
        } ?: throw NextException("Entry with $posId not found in table ${posDao.tableName}", MessageKey.GENERAL_ERROR)
        val pos = Pos.apiConverter(posRevision, posNext, false) as Pos
        val fiscalServiceBackEndConfiguration = determineFiscalService(pos)
        when (fiscalServiceBackEndConfiguration.fiscalServiceType) {
            FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_FISKALY -> {
                // Only the Fiscaly branch demands a linked fiscal unit. The check throws before
                // any service is built, so an entry already cached for this POS is left untouched.
                fiscalServiceBackEndConfiguration.fiscalUnit ?: throw FiscalUnitInitializationException(
                    MessageKey.FISCAL_NO_UNIT_CONNECTED
                )
                val fiscalService = GermanyFiscalService(pos, posNext)
                try {
                    fiscalService.setup(fiscalServiceBackEndConfiguration)
                } catch (e: Exception) {
                    throw FiscalUnitInitializationException(e)
                }
                // The service is cached only after setup returns. A failed setup throws first, so
                // any earlier entry for this POS stays in place.
                posCache.put(posId, fiscalService)
            }

            FiscalServiceBackEndConfiguration.FiscalServiceType.NONE -> {
                // Invalidating here means a POS whose service was switched to NONE does not keep
                // serving a previously cached service.
                posCache.invalidate(posId)
                logger.info("Pos $posId starting without fiscalization because no service is configured")
            }

            FiscalServiceBackEndConfiguration.FiscalServiceType.RETAILFORCE -> {
                val fiscalService = RetailforceFiscalService(pos, posNext)
                try {
                    fiscalService.setup(fiscalServiceBackEndConfiguration)
                } catch (e: Exception) {
                    throw FiscalUnitInitializationException(e)
                }
                posCache.put(posId, fiscalService)
            }

            FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_SWISSBIT -> {
                val fiscalService = GermanyFiscalService(pos, posNext)
                try {
                    fiscalService.setup(fiscalServiceBackEndConfiguration)
                } catch (e: Exception) {
                    throw (FiscalUnitInitializationException(e))
                }
                posCache.put(posId, fiscalService)
            }

            // EFSTA is rejected before any service is created, and the cache is not changed.
            FiscalServiceBackEndConfiguration.FiscalServiceType.EFSTA -> throw FiscalUnitInitializationException(
                MessageKey.FISCAL_SERVICE_NOT_SUPPORTED
            )

            FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_SWISSBIT_LAN -> {
                val fiscalService = GermanyFiscalService(pos, posNext)
                try {
                    fiscalService.setup(fiscalServiceBackEndConfiguration)
                } catch (e: Exception) {
                    throw (FiscalUnitInitializationException(e))
                }
                posCache.put(posId, fiscalService)
            }

            FiscalServiceBackEndConfiguration.FiscalServiceType.DEMO -> {
                val fiscalService = GermanyFiscalService(pos, posNext)
                try {
                    fiscalService.setup(fiscalServiceBackEndConfiguration)
                } catch (e: Exception) {
                    throw (FiscalUnitInitializationException(e))
                }
                posCache.put(posId, fiscalService)
            }
        }
    }

    /**
     * Query every active [FiscalService] for its latest fiscal unit state and update the backend.
     *
     * Each service is queried in a guarded manner; successful updates are collected and submitted
     * to the API to update fiscal unit states. Failures are logged and skipped.
     *
     * @param cloudApiClient The Cloud API client used to propagate updated fiscal unit states.
     */
    suspend fun updateAllFiscalUnitsBackoffice(cloudApiClient: CloudApiClient) {
        // A service whose state query throws is logged and dropped. Equal states are merged by the
        // set. If every query fails, updateFiscalUnits is called with an empty set.
        posCache.asMap().values.map { fiscalService ->
            runCatching {
                fiscalService.queryFiscalUnitState()
            }.onFailure {
                logger.error("Failed to update Fiscal Unit", it)
            }.getOrNull()
        }.filterNotNull().toSet().let {
            updateFiscalUnits(cloudApiClient, it)
        }
    }

    override fun posCacheInvalidate(posId: UUID) {
        super<PosCache>.posCacheInvalidate(posId)
    }
}
