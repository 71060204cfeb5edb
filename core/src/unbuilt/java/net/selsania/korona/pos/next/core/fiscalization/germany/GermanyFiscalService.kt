/*
 * Runs German TSE fiscalization for one POS: setup picks a remote fiscal unit and builds the
 * service state, and the commit methods record sales transactions against that state. The mutable
 * state field holds the current FiscalUnitServiceState; setup and refreshState replace it, and
 * every query and commit reads it. Setup must run first, because listing units needs the state's
 * posData. Setup also keeps one mutex per unit serial number in the FiscalizationManager cache,
 * and runSelfTest uses that same entry as a busy flag. Commits go through
 * SalesTransactionCommit.applyTo, which writes the resulting fiscal transaction into the sales
 * transaction and persists it through TransactionManager.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.model.FiscalUnitPreConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import net.selsania.korona.pos.fiskus.de.dsfinvk.BonTyp
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.KassenbelegV1Data
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessData
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.SonstigerVorgangData
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TseSerialNumber
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.fiskus.de.tse.service.TseUid
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingStates
import net.selsania.korona.pos.fiskus.de.tse.service.workflow.Transaction
import net.selsania.korona.pos.next.core.LOG
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.FiscalUnitInitializationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.fiscalization.FiscalService
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.extensions.toSwissbitPayment
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory
import java.math.BigDecimal
import java.time.OffsetDateTime

/**
 * The POS may be null, but setup dereferences it once a remote unit has been found. posNext
 * supplies the Koin qualifier and the cloud API client used throughout.
 */
class GermanyFiscalService(
    val pos: Pos?,
    val posNext: PosNext
) : FiscalService {

    private val logger = LoggerFactory.getLogger(GermanyFiscalService::class.java)

    /**
     * Starts closed. setup assigns it directly, refreshState assigns it inside a lock on this
     * instance, and queries and commits read it without locking.
     */
    internal var state: FiscalUnitServiceState = ClosedServiceState()

    /**
     * Without a preconfiguration, a Fiskaly back end uses PREFERRED_SETUP when it holds a value
     * and the target's state otherwise, while any other back end type becomes unconfigured with
     * POSIX. With a preconfiguration the target's state is always used. The work runs on the IO
     * dispatcher.
     */
    private suspend fun initializeFiscalServiceState(
        type: FiscalServiceBackEndConfiguration,
        fiscalUnitPreConfiguration: FiscalUnitPreConfiguration?,
    ): FiscalUnitServiceState = withContext(Dispatchers.IO) {
        if (fiscalUnitPreConfiguration == null) {
            when (type.fiscalServiceType) {
                FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_FISKALY -> {
                    PREFERRED_SETUP.get()
                        ?.let { UnconfiguredServiceState(it) }
                        ?: target.fiscalUnitServiceState
                }

                else -> UnconfiguredServiceState(POSIX)
            }
        } else {
            target.fiscalUnitServiceState
        }
    }

    /**
     * Fails with FISCAL_GENERAL_ERROR unless the state already carries posData, so this can only
     * follow initializeFiscalServiceState. It asks the TSE type's hub service for units in every
     * working state and maps each one to a reference whose last flag is false.
     */
    private suspend fun listAvailableUnits(remoteFiscalServiceAuthentication: RemoteFiscalServiceConfiguration): List<FiscalUnitReference> =
        withContext(Dispatchers.IO) {
            val posData = state.posData() ?: throw NextException(
                "Fiscal Service not initialized", MessageKey.FISCAL_GENERAL_ERROR
            )
            posData.tseType.createHubServiceFor(remoteFiscalServiceAuthentication)
                .listAvailableTseInfos(WorkingStates.all())
                .map {
                    FiscalUnitReference(
                        it.tseReference().uid().value(),
                        it.tseReference().serialNumber().toString(),
                        it.description(),
                        it.workingState().toString(),
                        false
                    )
                }
        }


    /**
     * Setup runs in this order: build the initial state, derive local and remote credentials, list
     * the remote units, choose one, then, holding that unit's mutex, set up or reuse the state and
     * upload the unit to the back office.
     */
    override suspend fun setup(fiscalServiceBackEndConfiguration: FiscalServiceBackEndConfiguration) {
        state = initializeFiscalServiceState(fiscalServiceBackEndConfiguration, pos?.fiscalUnitPreConfiguration)


        // Local credentials come from the POS preconfiguration when one exists; otherwise NONE is
        // used.
        val srv = pos?.fiscalUnitPreConfiguration?.let {
            LocalServiceAuthentication.createAuthenticationWithPreConfig(it)
        } ?: LocalServiceAuthentication.NONE

        // A POS preconfiguration takes precedence. Otherwise NONE is combined with credentials
        // built from the back end's fiscal unit, or with NONE again if the back end has no fiscal
        // unit.
        val key = pos?.fiscalUnitPreConfiguration?.let {
            RemoteFiscalServiceConfiguration.createServiceAuthenticationWithPreConfig(it)
        } ?: (RemoteFiscalServiceConfiguration.NONE combine (
                fiscalServiceBackEndConfiguration.fiscalUnit?.let {
                    RemoteFiscalServiceConfiguration.createServiceAuthenticationWithFiscalUnit(it)
                } ?: RemoteFiscalServiceConfiguration.NONE
                ))

        val remoteFunds = listAvailableUnits(key)

        // Units whose state matches DECOMMISSIONED in any letter case are skipped. With
        // unconfigured remote credentials, or a non-Fiskaly back end, the first remaining unit is
        // taken. A configured Fiskaly setup also requires the unit uid to equal the back end
        // fiscal unit id. If no unit qualifies, setup fails with FISCAL_NO_UNIT_CONNECTED before
        // any mutex is touched.
        val fiscalUnitRemote = if (!key.isConfigured()) remoteFunds.firstOrNull {
            it.state.lowercase() != "DECOMMISSIONED".lowercase()
        } ?: throw FiscalUnitInitializationException(MessageKey.FISCAL_NO_UNIT_CONNECTED)
        else if (fiscalServiceBackEndConfiguration.fiscalServiceType == FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_FISKALY) {
            remoteFunds.firstOrNull {
                it.state.lowercase() != "DECOMMISSIONED".lowercase() && it.uid == fiscalServiceBackEndConfiguration.fiscalUnit?.id
            } ?: throw FiscalUnitInitializationException(MessageKey.FISCAL_NO_UNIT_CONNECTED)
        }
        else remoteFunds.firstOrNull {
            it.state.lowercase() != "DECOMMISSIONED".lowercase()
        } ?: throw FiscalUnitInitializationException(MessageKey.FISCAL_NO_UNIT_CONNECTED)

        // The manager is resolved with this POS's qualifier, so the mutex and POS caches belong to
        // that scope.
        val fiscalServiceManager = KoinJavaComponent.inject<FiscalizationManager>(
            FiscalizationManager::class.java,
            posNext.qualifier
        ).value
        val serialNumber =fiscalUnitRemote.serialNumber

        // Stays null until the cached mutex is fetched, so the finally block only unlocks a mutex
        // this call obtained.
        var mutex: Mutex? = null

        try {
            // One mutex per serial number serializes the setup of the same fiscal unit
            if (fiscalServiceManager.getMutexBySerialNumber(serialNumber) == null) {
                fiscalServiceManager.fiscalUnitCache.put(serialNumber, Mutex())
            }

            mutex = fiscalServiceManager.getMutexBySerialNumber(serialNumber)

            mutex?.lock()

            // Full setup runs when the cached service for this POS is still unconfigured or no
            // mutex is registered. Otherwise the state is copied from any cached service whose
            // fiscal unit has the same serial number, so services sharing a unit share its state.
            // If none matches, the state from initializeFiscalServiceState is kept.
            val unitService = fiscalServiceManager.posCache.getOrNull(pos!!.id)?.queryFiscalUnitState()
            if (
                unitService is UnconfiguredServiceState || fiscalServiceManager.getMutexBySerialNumber(
                    fiscalUnitRemote.serialNumber
                ) == null
            ) {
                // Passing this service lets the new state call back into it, for example through
                // startSetup or generateFiscalUnit.
                state = state.setup(
                    posNext.cloudApiClient,
                    srv,
                    key,
                    this,
                    TseReference.of(
                        TseSerialNumber.fromString(fiscalUnitRemote.serialNumber),
                        TseUid.of(fiscalUnitRemote.uid)
                    )
                )

            } else {
                fiscalServiceManager.posCache.asMap().values.firstOrNull {
                    it.queryFiscalUnit().number == serialNumber
                }?.let {
                    state = it.queryFiscalUnitState()
                }
            }


            // The uploaded unit has its id, certificate and public key removed. An
            // IllegalStateException from the upload is only logged, so setup still completes. The
            // NextException for a missing POS is not caught and propagates after the mutex is
            // released.
            try {
                state.posData()?.tseType?.let {
                    it.uploadToBackofficeAfterSetup(
                        posNext.cloudApiClient,
                        queryFiscalUnit().withoutId().withoutCertificate().withoutPublicKey(),
                        pos ?: throw NextException(
                            "No value was present for type ${Pos::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        )
                    )
                }
            } catch (ise: IllegalStateException) {
                logger.error(ise.message)
            }

        } finally {
            // Unlocking in finally releases the unit even when setup or the upload throws.
            mutex?.unlock()
        }
    }

    /**
     * Stores the state returned by a commit, so the next operation sees it, and hands back only
     * the result value.
     */
    private fun refreshState(result: FiscalService.StateResult<Result<SalesTransaction>>): Result<SalesTransaction> {
        synchronized(this) {
            state = result.state
        }
        return result.value
    }

    override fun queryFiscalUnit(): FiscalUnit =
        state.queryState()

    override fun queryFiscalUnitState(): FiscalUnitServiceState =
        state

    /**
     * Records a receipt abort with all-zero process data. Like the other commits, it leaves the
     * transaction unchanged if it already has an end fiscal transaction.
     */
    override suspend fun commitCancelSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> =
        withContext(Dispatchers.IO) {
            refreshState(salesTransactionCancel().applyTo(posNext, salesTransaction, state))
        }

    /**
     * Prepares the transaction according to the unit type and then commits it as a normal receipt.
     * Any type not listed in the when expression raises a NextException.
     */
    override suspend fun commitSalesTransactionUpdate(salesTransaction: SalesTransaction): Result<SalesTransaction> =
        withContext(Dispatchers.IO) {

            val fiscalUnit = queryFiscalUnit()

            val transaction = when (fiscalUnit.type) {
                FiscalUnit.Type.DE_KOPIA -> TODO()
                // Swissbit units, certified or not, pass through the Swissbit client helper before
                // committing.
                FiscalUnit.Type.DE_SWISSBIT, FiscalUnit.Type.DE_SWISSBIT_NON_CERTIFIED -> {
                    commitKopiaSalesTransactionWithSwissbitClient(posNext, salesTransaction, fiscalUnit)
                }

                // For Fiskaly the sales transaction is changed in place: fiscalUnitDate becomes
                // the current time in the unit's timestamp format, or null when the unit has none.
                FiscalUnit.Type.DE_FISKALY -> {
                    with(salesTransaction) {
                        fiscalUnitDate = fiscalUnit.timestampFormat()?.let {
                            OffsetDateTime.now().format(it)
                        }
                        salesTransaction
                    }
                }

                else -> throw NextException("Cannot update fiscal transaction for unit of type ${fiscalUnit.type}")

            }

            // The commit runs after reinitialize; the let block ignores reinitialize's result and
            // commits the prepared transaction against the service's own state.
            State.Init.fiscalUnit(fiscalUnit).reinitialize().let {
                commitSalesTransaction(transaction)
            }
        }

    /**
     * Records a regular receipt that has one zero gross amount and the transaction's payments
     * converted for Swissbit.
     */
    override suspend fun commitSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> =
        withContext(Dispatchers.IO) {
            refreshState(salesTransactionFinish(posNext).applyTo(posNext, salesTransaction, state))
        }

    /**
     * Records a receipt cancellation using the same payment conversion as a regular receipt.
     */
    override suspend fun commitVoidSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> =
        withContext(Dispatchers.IO) {
            refreshState(salesTransactionVoid(posNext).applyTo(posNext, salesTransaction, state))
        }


    /**
     * Reads the serial number before checking the state type, so the state must report a unit
     * number even when no test runs.
     */
    override suspend fun runSelfTest(posNext: PosNext) {
        val serialNumber = state.queryState().number!!
        if (state is InitializedServiceState) {
            val fiscalServiceManager = KoinJavaComponent.inject<FiscalizationManager>(
                FiscalizationManager::class.java,
                posNext.qualifier
            ).value

            // Skips the test when no mutex is cached for the serial number or when the cached
            // mutex is locked, meaning setup or another self test holds it. Otherwise it caches a
            // new locked mutex as a busy marker.
            val mutex = fiscalServiceManager.fiscalUnitCache.getIfPresent(serialNumber)
            // A locked mutex in the cache marks the unit as busy while the self test runs
            if (mutex == null || mutex.isLocked) return
            else KoinJavaComponent.inject<FiscalizationManager>(
                FiscalizationManager::class.java,
                posNext.qualifier
            ).value.fiscalUnitCache.put(serialNumber, Mutex(true))

            state.testSelf()

            // Caches a new unlocked mutex so that setup and later self tests can use the unit
            // again.
            KoinJavaComponent.inject<FiscalizationManager>(
                FiscalizationManager::class.java,
                posNext.qualifier
            ).value.fiscalUnitCache.put(serialNumber, Mutex(false))
        }
    }


    /**
     * Chooses the initialized state class for the POS's TSE type; an unknown type raises a
     * NextException. The construction runs on the IO dispatcher.
     */
    suspend fun startSetup(
        localServiceAuthentication: LocalServiceAuthentication,
        remoteFiscalServiceConfiguration: RemoteFiscalServiceConfiguration,
        posData: PosData,
        tseReference: TseReference,
        fiscalService: FiscalService
    ): FiscalUnitServiceState = withContext(Dispatchers.IO) {
        when (posData.tseType) {
            TseType.DeUnknown -> throw NextException("Unknown type of TSE")
            TseType.DeFiskaly -> FiskalyFiscalServiceStateInitialized(
                localServiceAuthentication,
                remoteFiscalServiceConfiguration,
                posData,
                tseReference,
                fiscalService
            )
            TseType.DeKopia -> TODO()
            TseType.DeSwissbit -> SwissbitFiscalServiceStateInitialized(
                localServiceAuthentication,
                remoteFiscalServiceConfiguration,
                posData,
                tseReference,
                fiscalService,
            )
        }
    }

    /**
     * Creates a FiscalUnit from the PINs and PUK in the local credentials, the API key, secret and
     * URL in the remote configuration, and the serial number in the TSE reference.
     */
    internal fun generateFiscalUnit(
        fiscalServiceAuthentication: LocalServiceAuthentication,
        tseReference: TseReference,
        remoteFiscalServiceAuthentication: RemoteFiscalServiceConfiguration,
        tseType: FiscalUnit.Type,
    ) = with(fiscalServiceAuthentication) {

        val adminPIN = pin
        val timeAndAdminPUK = puk
        val timePIN = timePin
        val apiKey = remoteFiscalServiceAuthentication.apiKey
        val apiSecret = remoteFiscalServiceAuthentication.apiSecret
        val apiURL = remoteFiscalServiceAuthentication.apiUrl.toString()
        val serialNumber = tseReference.serialNumber().toString()
        // The TSE uid is kept only for the DEMO type; every other type stores UUIDNIL.
        val uid = if (tseType == FiscalUnit.Type.DEMO) {
            tseReference.uid().value()
        } else UUIDNIL

        FiscalUnit(
            adminPIN = adminPIN,
            timeAndAdminPUK = timeAndAdminPUK,
            apiKey = apiKey,
            apiSecret = apiSecret,
            apiURL = apiURL,
            timePIN = timePIN,
            type = tseType,
            fiscalUnitUUID = uid,
            number = serialNumber
        )
    }

    /**
     * Each factory pairs a commit type with a function that builds the TSE process data from a
     * sales transaction. Every factory passes an empty receipt name.
     */
    companion object {

        private fun salesTransactionCancel() =
            SalesTransactionCommit(
                "",
                SalesTransactionCommit.FiscalSalesTransactionCommitType.FISCAL_TRANSACTION,
                toSalesTransactionV1DataZero(BonTyp.AV_BELEGABBRUCH)
            )


        private fun salesTransactionFinish(posNext: PosNext): SalesTransactionCommit =
            SalesTransactionCommit(
                "",
                SalesTransactionCommit.FiscalSalesTransactionCommitType.FISCAL_TRANSACTION,
                toSalesTransactionV1Data(BonTyp.BELEG, posNext)
            )

        /**
         * Starts a TSE transaction whose process data is an other-process record built from the
         * sales transaction number. applyTo stores its result as startFiscalTransaction.
         */
        internal fun salesTransactionStart(): SalesTransactionCommit =
            SalesTransactionCommit(
                "",
                SalesTransactionCommit.FiscalSalesTransactionCommitType.FISCAL_START_TRANSACTION,
                toOtherTransactionData()
            )


        private fun salesTransactionVoid(posNext: PosNext): SalesTransactionCommit =
            SalesTransactionCommit(
                "",
                SalesTransactionCommit.FiscalSalesTransactionCommitType.FISCAL_TRANSACTION,
                toSalesTransactionV1Data(BonTyp.AV_BELEGSTORNO, posNext)
            )

        /**
         * Assumes the QR code mapping for the transaction yields a String; the cast throws if it
         * does not.
         */
        private fun toQrCode(transaction: Transaction): String =
            transaction.mapByType(qrCodeTypeMapping()) as String

        private fun toOtherTransactionData(): (salesTransaction: SalesTransaction) -> ProcessData = { salesTransaction ->
            SonstigerVorgangData.fromString(
                salesTransaction.number
            )
        }

        /**
         * The process data always lists a single gross-zero amount of zero, whatever the sales
         * total, followed by every payment of the transaction.
         */
        private fun toSalesTransactionV1Data(receiptType: BonTyp, posNext: PosNext): (salesTransaction: SalesTransaction) -> ProcessData =
            { salesTransaction ->
                KassenbelegV1Data.of(
                    receiptType,
                    listOf(KassenbelegV1Data.bruttoNullOf(BigDecimal.ZERO)),
                    salesTransaction.payments.map { it.toSwissbitPayment(posNext) }
                )
            }

        /**
         * Ignores the sales transaction and builds empty process data for the given receipt type
         * only.
         */
        private fun toSalesTransactionV1DataZero(receiptType: BonTyp): (salesTransaction: SalesTransaction) -> ProcessData =
            {
                KassenbelegV1Data.zeroOf(receiptType)
            }


        /**
         * receiptName is later written into the fiscal unit data as sysNum. The mapping function
         * turns each sales transaction into TSE process data.
         */
        class SalesTransactionCommit(
            val receiptName: String,
            val fiscalSalesTransactionCommitType: FiscalSalesTransactionCommitType,
            val processDataMapping: (salesTransaction: SalesTransaction) -> ProcessData,
        ) {


            /**
             * Selects which field of the sales transaction is checked before committing and filled
             * afterwards: startFiscalTransaction for a start, endFiscalTransaction for everything
             * else.
             */
            enum class FiscalSalesTransactionCommitType {
                FISCAL_TRANSACTION,
                FISCAL_START_TRANSACTION
            }

            /**
             * Returns the transaction unchanged, with the same state, when the state is
             * unconfigured or when the target fiscal transaction field is already set. A repeated
             * commit therefore does not create a second TSE transaction.
             */
            fun applyTo(
                posNext: PosNext,
                salesTransaction: SalesTransaction,
                serviceState: FiscalUnitServiceState
            ): FiscalService.StateResult<Result<SalesTransaction>> {

                if (serviceState is UnconfiguredServiceState) {
                    return FiscalService.StateResult(Result.success(salesTransaction), serviceState)
                }

                when (fiscalSalesTransactionCommitType) {
                    FiscalSalesTransactionCommitType.FISCAL_TRANSACTION -> {
                        salesTransaction.endFiscalTransaction?.let {
                            return FiscalService.StateResult(Result.success(salesTransaction), serviceState)
                        }
                    }
                    FiscalSalesTransactionCommitType.FISCAL_START_TRANSACTION -> {
                        salesTransaction.startFiscalTransaction?.let {
                            return FiscalService.StateResult(Result.success(salesTransaction), serviceState)
                        }
                    }
                }

                // Any Throwable from processing or persisting is logged and turned into a
                // FISCAL_GENERAL_ERROR failure, and the state from before the run is returned.
                val processData = processDataMapping(salesTransaction)
                return try {


                    // When the new system state is missing, a default FiscalUnit is used, so the
                    // stored unit reference falls back to empty number and name.
                    serviceState
                        .run(processing(processData))
                        .map { transaction, sysState ->
                            val fiscalUnit = sysState?.fiscalUnit() ?: FiscalUnit()
                            setSalesTransactionFiscalTransaction(
                                posNext,
                                salesTransaction,
                                receiptName,
                                transaction,
                                fiscalUnit
                            )
                        }
                } catch (t: Throwable) {
                    LOG.error(t.message, t)
                    return FiscalService.StateResult(
                        Result.failure(NextException(MessageKey.FISCAL_GENERAL_ERROR)),
                        serviceState
                    )
                }
            }

            /**
             * Flushes the TSE transaction into a sink seeded with the fiscal unit. If the sink
             * marks it failed, FISCAL_GENERAL_ERROR is recorded as its only error; otherwise the
             * QR code is attached.
             */
            private fun setSalesTransactionFiscalTransaction(
                posNext: PosNext,
                salesTransaction: SalesTransaction,
                salesTransactionName: String,
                transaction: Transaction,
                fiscalUnit: FiscalUnit,
            ): Result<SalesTransaction> {
                val sink = transaction.flushTo(FiscalTransactionSink(fiscalUnit)) as FiscalTransactionSink

                val fiscalTransaction = sink.fiscalTransaction.let {
                    if (it.failed == true) {
                        it.copy(errors = mutableListOf(MessageKey.FISCAL_GENERAL_ERROR.toString()))
                    } else {
                        it.copy(qrCode = toQrCode(transaction))
                    }
                }

                // The reference name falls back to the unit number and then to an empty string.
                // For example, a unit with number S1 and no name is referenced with both number
                // and name set to S1.
                val newDbTransaction = with(fiscalUnit) {
                    val sr = this.id
                    val nu = this.number ?: ""
                    val na = this.name ?: this.number ?: ""
                    val fiscalTransactionWithUnit = fiscalTransaction
                        .copy(
                            fiscalUnit = ModelReference(sr, nu, na),
                            fiscalUnitData = fiscalTransaction.fiscalUnitData?.copy(sysNum = salesTransactionName.ifEmpty { "" }),
                        )
                    when(fiscalSalesTransactionCommitType) {
                        FiscalSalesTransactionCommitType.FISCAL_TRANSACTION ->
                            salesTransaction
                        .copy(
                            endFiscalTransaction = fiscalTransactionWithUnit
                        )
                        FiscalSalesTransactionCommitType.FISCAL_START_TRANSACTION ->
                            salesTransaction
                        .copy(
                            startFiscalTransaction = fiscalTransactionWithUnit
                        )

                    }
                }
                // Saves the new transaction to the locked transaction and the database before
                // reporting success, so the caller receives the same copy that was persisted.
                KoinJavaComponent.inject<TransactionManager>(
                    TransactionManager::class.java,
                    posNext.qualifier
                ).value.updateLockedTransactionAndDB(newDbTransaction)
                return Result.success(newDbTransaction)
            }
        }
    }
}
