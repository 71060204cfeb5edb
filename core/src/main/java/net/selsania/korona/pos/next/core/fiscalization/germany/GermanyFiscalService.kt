/*
 * Connects a point of sale to a German fiscal unit and records each sales transaction on it. setup
 * chooses an available unit that is not decommissioned and sets up the shared state under a mutex
 * kept per serial number, unless another POS service already holds a configured state for that
 * unit. Each commit builds a SalesTransactionCommit whose applyTo runs processing on the current
 * state, writes the resulting fiscal transaction into the sale's start or end slot and saves it
 * through TransactionManager. refreshState then stores the new state. The state field starts
 * closed and is read and replaced by setup, the commits and runSelfTest, so setup must run before
 * commits can do real fiscal work.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import java.math.BigDecimal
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

/**
 * pos may be null; setup then falls back to NONE authentications, and the back-office upload needs
 * a pos from the state's posData instead.
 */
class GermanyFiscalService(
    val pos: Pos?,
    val posNext: PosNext,
) : FiscalService {

    private val logger = LoggerFactory.getLogger(GermanyFiscalService::class.java)

    /**
     * Only refreshState writes this inside synchronized; setup assigns it directly, once before
     * and once after choosing the unit.
     */
    internal var state: FiscalUnitServiceState = ClosedServiceState()

    companion object {

        // Describes one kind of commit: which fiscal slot of the sale it fills (start or end) and
        // how process data is built from the sale.
        class SalesTransactionCommit(
            val receiptName: String,
            val fiscalSalesTransactionCommitType: FiscalSalesTransactionCommitType,
            val processDataMapping: (SalesTransaction) -> ProcessData
        ) {
            enum class FiscalSalesTransactionCommitType {
                FISCAL_TRANSACTION,
                FISCAL_START_TRANSACTION
            }

            /**
             * Returns the sale and state unchanged when the state is unconfigured or the targeted
             * slot is already filled. Since finish, void and cancel all fill the end slot, a void
             * after a finished commit on the same sale returns it untouched. Otherwise the state
             * processes the data, and the resulting transaction and new state are mapped into the
             * sale. Any throwable from processing or mapping is logged and becomes a
             * FISCAL_GENERAL_ERROR failure that keeps the old state.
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
                        if (salesTransaction.endFiscalTransaction != null) {
                            return FiscalService.StateResult(
                                Result.success(salesTransaction),
                                serviceState
                            )
                        }
                    }

                    FiscalSalesTransactionCommitType.FISCAL_START_TRANSACTION -> {
                        if (salesTransaction.startFiscalTransaction != null) {
                            return FiscalService.StateResult(
                                Result.success(salesTransaction),
                                serviceState
                            )
                        }
                    }
                }

                // This is built before the try, so an exception from the mapping is thrown to the
                // caller rather than turned into a failure result.
                val processData = processDataMapping(salesTransaction)

                return try {
                    // When the new state is null, an empty FiscalUnit is used, so the stored unit
                    // reference has no id and empty number and name.
                    serviceState.run(SalesTransactionProcessing(processData))
                        .map { transaction, newState ->
                            setSalesTransactionFiscalTransaction(
                                posNext,
                                salesTransaction,
                                receiptName,
                                transaction,
                                newState?.fiscalUnit() ?: FiscalUnit()
                            )
                        }
                } catch (throwable: Throwable) {
                    LOG.error(throwable.message, throwable)
                    FiscalService.StateResult(
                        Result.failure(
                            NextException(MessageKey.FISCAL_GENERAL_ERROR)
                        ),
                        serviceState
                    )
                }
            }


            /**
             * Persists the sale through TransactionManager before checking for failure, so a
             * failed fiscal transaction is still recorded on the sale while the caller receives a
             * FISCAL_GENERAL_ERROR failure. On success it returns the modified copy, not the sale
             * that was passed in.
             */
            private fun setSalesTransactionFiscalTransaction(
                posNext: PosNext,
                salesTransaction: SalesTransaction,
                salesTransactionName: String,
                transaction: Transaction,
                fiscalUnit: FiscalUnit
            ): Result<SalesTransaction> {

                // flushTo returns the sink it was given.
                val fiscalTransactionSink = transaction.flushTo(FiscalTransactionSink(fiscalUnit))
                val fiscalTransactionFromMachine = fiscalTransactionSink.fiscalTransaction

                // failed is nullable; only an explicit true counts as failure, so null takes the
                // QR code branch.
                val fiscalTransaction = if (fiscalTransactionFromMachine.failed == true) {
                    fiscalTransactionFromMachine.copy(
                        errorDescription = MessageKey.FISCAL_GENERAL_ERROR.toString()
                    )
                } else {
                    fiscalTransactionFromMachine.copy(
                        printQrCode = toQrCode(transaction)
                    )
                }

                // The number falls back to an empty string, and the name falls back to the number,
                // then to an empty string; for example, a unit with a null name and number "A1"
                // gets both number and name "A1".
                val fiscalUnitId: String = fiscalUnit.number ?: ""
                val fiscalUnitName: String = fiscalUnit.name ?: fiscalUnit.number ?: ""

                val modelRef = ModelReference(
                    id = fiscalUnit.id,
                    number = fiscalUnitId,
                    name = fiscalUnitName
                )

                // Every commit built in this file passes an empty receiptName; the fiscal unit data
                // has no field for it, so it is not stored.
                val newFiscalTransaction = fiscalTransaction.copy(fiscalUnit = modelRef)

                // FISCAL_TRANSACTION fills endFiscalTransaction and FISCAL_START_TRANSACTION fills
                // startFiscalTransaction, which are the same slots applyTo checks before
                // processing.
                val salesTransactionModified = when (fiscalSalesTransactionCommitType) {
                    FiscalSalesTransactionCommitType.FISCAL_TRANSACTION ->
                        salesTransaction.copy(
                            endFiscalTransaction = newFiscalTransaction
                        )

                    FiscalSalesTransactionCommitType.FISCAL_START_TRANSACTION ->
                        salesTransaction.copy(
                            startFiscalTransaction = newFiscalTransaction
                        )
                }

                // This is resolved from Koin under this PosNext's qualifier on every call.
                val transactionManager =
                    KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
                transactionManager.updateLockedTransactionAndDB(
                    salesTransactionModified
                )

                return if (newFiscalTransaction.failed == true) {
                    Result.failure(
                        NextException(MessageKey.FISCAL_GENERAL_ERROR)
                    )
                } else {
                    Result.success(salesTransactionModified)
                }
            }
        }

        // The cast throws if the mapping yields a non-String; because this runs inside applyTo's
        // try, it ends as a failure result.
        private fun toQrCode(transaction: Transaction): String {
            return transaction.mapByType(QrCodeTypeMapping()) as String
        }

        // Process data for the start of a sale, built only from the sale's number.
        private fun toOtherTransactionData(): (SalesTransaction) -> ProcessData {
            return { SonstigerVorgangData.fromString(it.number) }
        }

        // Each sale gets the given receipt type, a single gross amount entry built from zero, and
        // every payment converted by toSwissbitPayment.
        private fun toSalesTransactionV1Data(
            receiptType: BonTyp,
            posNext: PosNext
        ): (SalesTransaction) -> ProcessData {
            return {
                KassenbelegV1Data.of(
                    receiptType,
                    listOf(KassenbelegV1Data.bruttoNullOf(BigDecimal.ZERO)),
                    it.payments.map { it.toSwissbitPayment(posNext) }
                )
            }
        }

        // Ignores the sale entirely and uses zero process data for the receipt type.
        private fun toSalesTransactionV1DataZero(
            receiptType: BonTyp
        ): (SalesTransaction) -> ProcessData {
            return { KassenbelegV1Data.zeroOf(receiptType) }
        }

        // A finished sale is committed into the end slot as a BELEG receipt.
        private fun salesTransactionFinish(posNext: PosNext): SalesTransactionCommit {
            return SalesTransactionCommit(
                "",
                SalesTransactionCommit.FiscalSalesTransactionCommitType.FISCAL_TRANSACTION,
                toSalesTransactionV1Data(BonTyp.BELEG, posNext)
            )
        }

        // A voided sale is also committed into the end slot, with receipt type AV_BELEGSTORNO.
        private fun salesTransactionVoid(posNext: PosNext): SalesTransactionCommit {
            return SalesTransactionCommit(
                "",
                SalesTransactionCommit.FiscalSalesTransactionCommitType.FISCAL_TRANSACTION,
                toSalesTransactionV1Data(BonTyp.AV_BELEGSTORNO, posNext)
            )
        }

        // A cancelled sale goes into the end slot with zero data and receipt type AV_BELEGABBRUCH,
        // so it carries no payments.
        private fun salesTransactionCancel(): SalesTransactionCommit {
            return SalesTransactionCommit(
                "",
                SalesTransactionCommit.FiscalSalesTransactionCommitType.FISCAL_TRANSACTION,
                toSalesTransactionV1DataZero(BonTyp.AV_BELEGABBRUCH)
            )
        }

        // This is the only commit that fills startFiscalTransaction, and it is visible outside
        // this class.
        internal fun salesTransactionStart(): SalesTransactionCommit {
            return SalesTransactionCommit(
                "",
                SalesTransactionCommit.FiscalSalesTransactionCommitType.FISCAL_START_TRANSACTION,
                toOtherTransactionData()
            )
        }
    }

    /**
     * Throws FiscalUnitInitializationException with FISCAL_NO_UNIT_CONNECTED when no suitable unit
     * is listed; the initial state assigned first then remains in place.
     */
    override suspend fun setup(
        fiscalServiceBackEndConfiguration: FiscalServiceBackEndConfiguration
    ) {
        // This must come first, because listAvailableUnits reads posData from this state and
        // throws NextException without it.
        state = initializeFiscalServiceState(fiscalServiceBackEndConfiguration)

        // Step 1: Build configurations without any remote connection.
        val localServiceAuthentication =
            pos?.fiscalUnitPreConfiguration?.let { SwissbitLocalServiceAuthentication.createAuthenticationWithPreConfig(it) }
                ?: SwissbitLocalServiceAuthentication.NONE

        // The POS pre-configuration wins; otherwise NONE is combined with a configuration built
        // from the backend's fiscal unit, or with NONE again. Unless this configuration is
        // configured and the backend type is DE_TSE_FISKALY, the first listed unit whose state is
        // not "decommissioned" (compared in lowercase) is chosen; otherwise its uid must also
        // equal the backend fiscal unit id.
        val remoteFiscalServiceConfiguration =
            pos?.fiscalUnitPreConfiguration?.let { RemoteFiscalServiceConfiguration.createServiceAuthenticationWithPreConfig(it) }
                ?: RemoteFiscalServiceConfiguration.NONE.combine(
                    fiscalServiceBackEndConfiguration.fiscalUnit
                        ?.let { RemoteFiscalServiceConfiguration.createServiceAuthenticationWithFiscalUnit(it) }
                        ?: RemoteFiscalServiceConfiguration.NONE
                )

        // Step 2: Using this configuration, create a connection and retrieve a list of available
        // Units, independent of their current configuration.
        val remoteFiscalServiceTseList = listAvailableUnits(remoteFiscalServiceConfiguration)

        // Step 3: Applying the backend configuration we should now connect to this unit.
        val remoteFiscalServiceTse = if (!remoteFiscalServiceConfiguration.isConfigured ||
            fiscalServiceBackEndConfiguration.fiscalServiceType != FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_FISKALY
        ) {
            // if we are not configured, we should choose the first fiscal unit that is not decommissioned.
            remoteFiscalServiceTseList
                .firstOrNull { it.state.lowercase() != "decommissioned" }
                ?: throw FiscalUnitInitializationException(MessageKey.FISCAL_NO_UNIT_CONNECTED)
        } else {
            // When we are configured, the Fiskaly unit we should be connected to is defined by the backend.
            remoteFiscalServiceTseList
                .firstOrNull { it.state.lowercase() != "decommissioned" && it.uid == fiscalServiceBackEndConfiguration.fiscalUnit?.id }
                ?: throw FiscalUnitInitializationException(MessageKey.FISCAL_NO_UNIT_CONNECTED)
        }

        // The manager's fiscalUnitCache maps serial numbers to mutexes and its posCache maps POS
        // ids to services; runSelfTest uses the same mutex cache.
        val fiscalServiceManager = KoinJavaComponent.inject<FiscalizationManager>(
            FiscalizationManager::class.java,
            posNext.qualifier
        ).value
        val serialNumber = remoteFiscalServiceTse.serialNumber
        var mutex: Mutex? = null

        try {
            // One mutex per serial number serializes the setup of the same fiscal unit
            if (fiscalServiceManager.getMutexBySerialNumber(serialNumber) == null) {
                fiscalServiceManager.fiscalUnitCache.put(serialNumber, Mutex())
            }
            // Reads back from the cache, so a mutex that was already present is the one used.
            mutex = fiscalServiceManager.getMutexBySerialNumber(serialNumber)
            // Suspends until whoever holds this serial number's mutex releases it.
            mutex?.lock()

            // A service of another POS that is already set up on the same unit hands on its state,
            // so one unit is not set up twice. This POS's own service is set up again when its
            // cached state is still unconfigured.
            val unitService = pos?.let { fiscalServiceManager.posCache.getOrNull(it.id)?.queryFiscalUnitState() }
            // If this POS's cached service is unconfigured, sharing is skipped and setup runs. A
            // null pos also leads to the search. The first cached service that is configured and
            // whose unit number equals the chosen serial number is shared; runCatching counts a
            // service whose queryFiscalUnit throws as not matching.
            val sharedService = if (unitService is UnconfiguredServiceState) null
            else fiscalServiceManager.posCache.asMap().values.firstOrNull {
                it.queryFiscalUnitState() !is UnconfiguredServiceState &&
                    runCatching { it.queryFiscalUnit().number }.getOrNull() == serialNumber
            }
            // A shared state object is taken over as it is; otherwise the current state's setup
            // runs with this service and a reference built from the chosen unit's serial number
            // and uid.
            state = sharedService?.queryFiscalUnitState() ?: state.setup(
                posNext.cloudApiClient,
                localServiceAuthentication,
                remoteFiscalServiceConfiguration = remoteFiscalServiceConfiguration,
                fiscalService = this,
                tseReference = TseReference.of(
                    TseSerialNumber.fromString(remoteFiscalServiceTse.serialNumber),
                    TseUid.of(remoteFiscalServiceTse.uid)
                )
            )
        } finally {
            // The unlock is in finally, so a failing setup does not keep other setups on this
            // serial number waiting.
            mutex?.unlock()
        }

        try {
            // This shadows the posNext property with the state's pos data, and setup ends here
            // without any upload when there is none; the upload call below uses this.posNext for
            // the cloud client.
            val posNext = state.posData() ?: return
            // Uploading happens only when the pos data has a tseType, and the unit is sent without
            // its id, certificate and public key.
            posNext.tseType?.let {
                //send tse-type info to backoffice
                val fiscalUnit = queryFiscalUnit()

                val fiscalUnitWithoutIds = fiscalUnit.withoutId().withoutCertificate().withoutPublicKey()

                // The state's pos is preferred over the constructor pos; with neither, a
                // NextException is thrown, which escapes setup because only IllegalStateException
                // is caught.
                val pos = state.posData()?.pos ?: pos
                    ?: throw NextException(
                        "No value was present for type ${Pos::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                it.uploadToBackofficeAfterSetup(this.posNext.cloudApiClient, fiscalUnitWithoutIds, pos)
            }
        } catch (ex: IllegalStateException) {
            // An IllegalStateException during the upload is only logged, so setup still completes
            // with the new state.
            logger.error(ex.message)
        }
    }

    private suspend fun initializeFiscalServiceState(
        type: FiscalServiceBackEndConfiguration
    ): FiscalUnitServiceState {
        // FiscalServiceStateInitializer builds the initial state from the backend configuration on
        // the IO dispatcher.
        return withContext(Dispatchers.IO) {
            FiscalServiceStateInitializer(this@GermanyFiscalService, type).initialize()
        }
    }

    private suspend fun listAvailableUnits(
        remoteFiscalServiceAuthentication: RemoteFiscalServiceConfiguration
    ): List<FiscalUnitReference> {
        return withContext(Dispatchers.IO) {
            // Units in every working state are listed through a hub service for the pos data's
            // tseType; each entry carries its working state as text and error false.
            state.posData()?.run {
                // For listing purposes we only need an existing service connection
                tseType
                    .createHubServiceFor(remoteFiscalServiceAuthentication)
                    .listAvailableTseInfos(WorkingStates.all())
                    .map { info ->
                        FiscalUnitReference(
                            uid = info.tseReference().uid().value(),
                            serialNumber = info.tseReference().serialNumber().toString(),
                            description = info.description(),
                            state = info.workingState().toString(),
                            error = false
                        )
                    }
            } ?: throw NextException(
                "Fiscal Service not initialized",
                MessageKey.FISCAL_GENERAL_ERROR
            )
        }
    }

    /**
     * The lock guards only this assignment, not the commit that produced the result, so with
     * overlapping commits the state from the last refresh wins.
     */
    internal fun refreshState(result: FiscalService.StateResult<Result<SalesTransaction>>): Result<SalesTransaction> {
        synchronized(this) {
            state = result.state
        }

        return result.value
    }

    /**
     * Reads the unit from whatever state is current, so the result changes after setup or a
     * commit.
     */
    override fun queryFiscalUnit(): FiscalUnit {
        return state.queryState()
    }

    override fun queryFiscalUnitState(): FiscalUnitServiceState = state

    override suspend fun commitCancelSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        // Like the finish and void commits, this reads the state when applyTo starts and replaces
        // it only after applyTo returns.
        return withContext(Dispatchers.IO) {
            refreshState(salesTransactionCancel().applyTo(posNext, salesTransaction, state))
        }
    }

    override suspend fun commitSalesTransactionUpdate(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        return withContext(Dispatchers.IO) {
            // Updates go through CommitSalesTransactionUpdate with this service instead of a
            // SalesTransactionCommit, so refreshing the state is up to that class.
            CommitSalesTransactionUpdate(this@GermanyFiscalService, salesTransaction).commit()
        }
    }

    override suspend fun commitSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        return withContext(Dispatchers.IO) {
            refreshState(salesTransactionFinish(posNext).applyTo(posNext, salesTransaction, state))
        }
    }

    override suspend fun commitVoidSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        return withContext(Dispatchers.IO) {
            refreshState(salesTransactionVoid(posNext).applyTo(posNext, salesTransaction, state))
        }
    }

    suspend fun startSetup(
        localServiceAuthentication: SwissbitLocalServiceAuthentication,
        remoteFiscalServiceConfiguration: RemoteFiscalServiceConfiguration,
        posData: PosData,
        tseReference: TseReference,
        fiscalService: FiscalService
    ): FiscalUnitServiceState {
        // The fiscalService argument is passed on rather than this instance.
        return withContext(Dispatchers.IO) {
            // Fiskaly, Swissbit and the demo TSE are set up alike: the unit is found or generated,
            // and an initialized state is set up on it.
            setupFiscalService(
                tseReference,
                posData,
                localServiceAuthentication,
                remoteFiscalServiceConfiguration,
                fiscalService
            )
        }
    }

    override suspend fun runSelfTest(posNext: PosNext) {
        // The !! throws NullPointerException when the unit has no number, even for a state that is
        // not initialized, because it is read before the check.
        val serialNumber = state.queryState().number!!
        if (state is InitializedServiceState) {
            val fiscalServiceManager = KoinJavaComponent.inject<FiscalizationManager>(
                FiscalizationManager::class.java,
                posNext.qualifier
            ).value

            // The test is skipped when no mutex is cached for the serial number or the cached one
            // is locked, for example while setup holds it; afterwards a new unlocked mutex
            // replaces the locked one.
            val mutex = fiscalServiceManager.fiscalUnitCache.getIfPresent(serialNumber)
            // A locked mutex in the cache marks the unit as busy while the self test runs
            if (mutex == null || mutex.isLocked) return
            else fiscalServiceManager.fiscalUnitCache.put(serialNumber, Mutex(true))

            // Unlike the commits, this runs on the caller's dispatcher.
            state.testSelf()

            fiscalServiceManager.fiscalUnitCache.put(serialNumber, Mutex(false))
        }
    }

    /**
     * Builds a FiscalUnit that has no id yet, from the local pin, puk and time pin, the remote
     * key, secret and URL, and the unit's serial number and type.
     */
    internal fun generateFiscalUnit(
        fiscalServiceAuthentication: SwissbitLocalServiceAuthentication,
        tseReference: TseReference,
        remoteFiscalServiceAuthentication: RemoteFiscalServiceConfiguration,
        tseType: FiscalUnit.Type
    ): FiscalUnit {

        val pin = fiscalServiceAuthentication.pin
        val puk = fiscalServiceAuthentication.puk
        val timePin = fiscalServiceAuthentication.timePin
        val apiKey = remoteFiscalServiceAuthentication.apiKey
        val apiSecret = remoteFiscalServiceAuthentication.apiSecret
        val baseUrl = remoteFiscalServiceAuthentication.apiUrl.toString()

        val serialNumber = tseReference.serialNumber().toString()

        // Demo units use their uid as the certificate serial; every other type gets UUIDNIL.
        val certificateSerial = when (tseType) {
            // Note: Use id of demo fiscal unit as generated identifier.
            FiscalUnit.Type.DEMO -> tseReference.uid().value()
            else -> UUIDNIL
        }

        // The arguments are positional, so their order must match the FiscalUnit constructor; only
        // the id slot is labelled.
        return FiscalUnit(
            null, // id
            pin,
            puk,
            apiKey,
            apiSecret,
            null,
            null,
            null,
            null,
            baseUrl,
            null,
            null,
            timePin,
            null,
            tseType,
            certificateSerial,
            serialNumber,
            null
        )
    }
}
