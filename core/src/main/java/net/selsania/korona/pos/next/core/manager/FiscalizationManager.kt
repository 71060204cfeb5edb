/*
 * Chooses, builds and caches one fiscal service per coupled POS, and keeps one Mutex per fiscal
 * unit serial number. runFiscalSetup is the only path that fills posCache. It reads the Pos, maps
 * it to a backend configuration through determineFiscalService, runs that service's setup and only
 * then stores it. Under setupMutex, setups for different POS never overlap. Other callers read the
 * result through findFiscalService, runSelfTest, getMutexBySerialNumber and
 * updateAllFiscalUnitsBackoffice.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.client.CloudApiClient
import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine
import com.sksamuel.aedile.core.caffeineBuilder
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao
import net.selsania.korona.pos.next.core.exceptions.FiscalUnitInitializationException
import net.selsania.korona.pos.next.core.fiscalization.FiscalService
import net.selsania.korona.pos.next.core.fiscalization.germany.FiscalServiceBackEndConfiguration
import net.selsania.korona.pos.next.core.fiscalization.germany.GermanyFiscalService
import net.selsania.korona.pos.next.core.fiscalization.retailforce.RetailforceFiscalService
import net.selsania.korona.pos.next.core.utils.Mode
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.PosCache.FallbackCache
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceId
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIdOrNull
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
class FiscalizationManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?,
) : PosNextManager(posNext), PosCache<FiscalService> {
    private val logger = LoggerFactory.getLogger(FiscalizationManager::class.java)

    // Services are only created by runFiscalSetup, so there is nothing to load on a miss
    override val posCache : FallbackCache<UUID, FiscalService> = FallbackCache(
        caffeineBuilder<UUID, FiscalService>().build(),
        { _ -> null }, { emptyMap() }
    )

    /**
     * Maps a fiscal unit number to the Mutex that callers lock around that unit. Entries are added
     * by runFiscalSetup and never removed here.
     */
    val fiscalUnitCache : Cache<String, Mutex> = Caffeine.newBuilder().build()

    /**
     * Held for the whole of each runFiscalSetup(posId) call, including the trailing fiscal unit
     * query.
     */
    var setupMutex = Mutex()

    /**
     * Catches Throwable per POS, so one failing setup is logged and the remaining coupled POS are
     * still set up.
     */
    override suspend fun posCacheInit() {
        CoupledPosDao.getAll(posNext.coreDatabase).forEach { pos ->
            try {
                runFiscalSetup(pos.posId)
            } catch (e: Throwable) {
                logger.error("Failed to setup fiscalization for pos ${pos.posId}", e)
            }
        }
    }

    /**
     * Blocks the calling thread until every coupled POS has been through setup.
     */
    override fun init() {
        runBlocking {
            posCacheInit()
        }
    }

    /**
     * Does nothing when no service is cached for posId, for example after a NONE setup.
     */
    suspend fun runSelfTest(posId: UUID) {
        posCache.getOrNull(posId)?.runSelfTest(posNext)
    }

    /**
     * Returns null for a null serial number, and also for a number runFiscalSetup never
     * registered.
     */
    fun getMutexBySerialNumber(serialNumber: String?): Mutex? {
        return serialNumber?.let {
            fiscalUnitCache.getIfPresent(it)
        }
    }

    suspend fun findFiscalService(posId: UUID): FiscalService? {
        return posCache.getOrNull(posId)
    }

    /**
     * Maps the POS's own service type one to one. A null pos, or a type outside the listed cases,
     * falls to the else branch. That branch yields DEMO only in DEV mode with a
     * fiscalUnitPreConfiguration, and NONE otherwise. Example: a null pos in DEV mode gives NONE,
     * because the preconfiguration check is null-safe.
     */
    suspend fun determineFiscalService(pos: Pos?): FiscalServiceBackEndConfiguration {
        val fiscalServiceTypeConfig = when (pos?.fiscalServiceType) {
            Pos.FiscalServiceType.DE_TSE_FISKALY -> {
                FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_FISKALY
            }

            Pos.FiscalServiceType.DE_TSE_SWISSBIT -> {
                FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_SWISSBIT
            }

            Pos.FiscalServiceType.EFSTA -> {
                FiscalServiceBackEndConfiguration.FiscalServiceType.EFSTA
            }

            Pos.FiscalServiceType.RETAILFORCE -> {
                FiscalServiceBackEndConfiguration.FiscalServiceType.RETAILFORCE
            }

            Pos.FiscalServiceType.NONE -> {
                FiscalServiceBackEndConfiguration.FiscalServiceType.NONE
            }

            else -> {
                if (posNext.mode == Mode.DEV && pos?.fiscalUnitPreConfiguration != null) {
                    FiscalServiceBackEndConfiguration.FiscalServiceType.DEMO
                } else {
                    FiscalServiceBackEndConfiguration.FiscalServiceType.NONE
                }
            }
        }

        // A fiscal unit reference that does not resolve is treated like no unit, and the
        // configuration is built without one.
        val fiscalUnit = pos?.fiscalUnit?.id?.let {
            posNext.fromReferenceIdOrNull(it, FiscalUnit)
        }
        if (fiscalUnit != null) {
            return FiscalServiceBackEndConfiguration(fiscalServiceTypeConfig, fiscalUnit)
        }

        return FiscalServiceBackEndConfiguration(fiscalServiceTypeConfig)
    }

    /**
     * Unlike posCacheInit, the first failing POS throws out of the loop, and later POS are not set
     * up.
     */
    suspend fun runFiscalSetup() {
        CoupledPosDao.getAll(posNext.coreDatabase).forEach {
            runFiscalSetup(it.posId)
        }
    }

    /**
     * Throws FiscalUnitInitializationException for an unsupported type, a missing required unit or
     * a failed setup. On these paths the cache is not touched, so any service stored by an earlier
     * setup stays in place.
     */
    suspend fun runFiscalSetup(posId: UUID) {
        setupMutex.withLock {
            val pos = posNext.fromReferenceId(posId, Pos)
            val fiscalServiceBackEndConfiguration = determineFiscalService(pos)

            when (fiscalServiceBackEndConfiguration.fiscalServiceType) {
                FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_FISKALY -> {
                    // Only this type checks for a connected fiscal unit before setup.
                    if (fiscalServiceBackEndConfiguration.fiscalUnit == null) {
                        throw FiscalUnitInitializationException(MessageKey.FISCAL_NO_UNIT_CONNECTED)
                    }

                    val germanyFiscalService =
                        GermanyFiscalService(pos, posNext)

                    try {
                        germanyFiscalService.setup(fiscalServiceBackEndConfiguration)
                    } catch (e: Exception) {
                        throw FiscalUnitInitializationException(e)
                    }

                    // Stored only after setup returned normally, so a half-initialised service is
                    // never cached.
                    posCache.put(posId, germanyFiscalService)
                }

                FiscalServiceBackEndConfiguration.FiscalServiceType.RETAILFORCE -> {
                    val retailforceFiscalService =
                        RetailforceFiscalService(pos, posNext)

                    try {
                        retailforceFiscalService.setup(fiscalServiceBackEndConfiguration)
                    } catch (e: Exception) {
                        throw FiscalUnitInitializationException(e)
                    }

                    posCache.put(posId, retailforceFiscalService)
                }

                // DE_TSE_SWISSBIT_LAN is accepted here, although determineFiscalService never
                // returns it.
                FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_SWISSBIT,
                FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_SWISSBIT_LAN -> {
                    val swissbitFiscalService =
                        GermanyFiscalService(pos, posNext)

                    try {
                        swissbitFiscalService.setup(fiscalServiceBackEndConfiguration)
                    } catch (e: Exception) {
                        throw FiscalUnitInitializationException(e)
                    }

                    posCache.put(posId, swissbitFiscalService)
                }

                FiscalServiceBackEndConfiguration.FiscalServiceType.DEMO -> {
                    val germanyFiscalService =
                        GermanyFiscalService(pos, posNext)

                    try {
                        germanyFiscalService.setup(fiscalServiceBackEndConfiguration)
                    } catch (e: Exception) {
                        throw FiscalUnitInitializationException(e)
                    }

                    posCache.put(posId, germanyFiscalService)
                }

                FiscalServiceBackEndConfiguration.FiscalServiceType.EFSTA -> {
                    throw FiscalUnitInitializationException(MessageKey.FISCAL_SERVICE_NOT_SUPPORTED)
                }

                FiscalServiceBackEndConfiguration.FiscalServiceType.NONE -> {
                    // Drops any previously cached service, so lookups for this POS return null
                    // afterwards.
                    posCache.invalidate(posId)
                    logger.info("Pos $posId starting without fiscalization because no service is configured")
                }
            }

            // Registers a unit Mutex only for the types that cache a GermanyFiscalService. It is
            // reached only when no exception was thrown above.
            if (fiscalServiceBackEndConfiguration.fiscalServiceType !in
                listOf(
                    FiscalServiceBackEndConfiguration.FiscalServiceType.NONE,
                    FiscalServiceBackEndConfiguration.FiscalServiceType.EFSTA,
                    FiscalServiceBackEndConfiguration.FiscalServiceType.RETAILFORCE
                )
            ) {
                // A null unit number registers nothing. get with a factory keeps an existing
                // Mutex, so a repeated setup reuses the same lock.
                posCache.getOrNull(pos.id)?.queryFiscalUnit()?.number?.let {
                    fiscalUnitCache.get(it) { Mutex() }
                }
            }
        }
    }

    /**
     * Sends one batch covering the fiscal unit of each cached service. With an empty cache, an
     * empty set is sent.
     */
    suspend fun updateAllFiscalUnitsBackoffice(cloudApiClient: CloudApiClient) {
        cloudApiClient.updateFiscalUnits(
            buildList {
                posCache.asMap().values.forEach { fiscalService ->
                    val fiscalUnit = try {
                        fiscalService.queryFiscalUnit()
                    } catch (t: Throwable) {
                        logger.error("Failed to update Fiscal Unit", t)
                        return@forEach
                    }
                    add(fiscalUnit)
                }
            }.toSet()
        )
    }
}
