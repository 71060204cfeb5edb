/*
 * Drives a fiscal unit whose TSE setup has already finished: it re-runs setup, runs self tests,
 * queries the TSE state and runs processing steps against the TSE service. Authentication and the
 * client reference are read from the fiscal unit once, when the instance is built. TSE data and
 * results are merged into a copy of the fiscal unit through a chain of sinks. Setup returns a new
 * instance holding the merged unit, while testSelf and run return this same instance.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.client.CloudApiClient
import cloud.apiv3.model.FiscalUnitState
import cloud.apiv3.model.FiscalUnitStateUsageLevel
import cloud.apiv3.model.FiscalUnitStateVersionInfo
import java.util.UUID
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData
import net.selsania.korona.pos.fiskus.de.tse.service.ClientReference
import net.selsania.korona.pos.fiskus.de.tse.service.ClientUid
import net.selsania.korona.pos.fiskus.de.tse.service.StateData
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.fiskus.de.tse.service.TseService
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceException
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceSuccess
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.exceptions.FiscalUnitInitializationException
import net.selsania.korona.pos.next.core.fiscalization.FiscalService
import net.selsania.korona.pos.next.core.utils.exportPos
import org.slf4j.LoggerFactory

/**
 *### FiscalUnit: Initialized InitializedServiceState
 *
 * State of an initialized [FiscalUnit] instance, i.e. the setup process after the initialization has not been
 * interrupted and completed successfully.
 */
internal class InitializedServiceState internal constructor(
    private val posData: PosData,
    private var fiscalUnit: FiscalUnit,
    private val tseService: TseService
) : FiscalUnitServiceState, TseService.Source {

    private val logger = LoggerFactory.getLogger(InitializedServiceState::class.java)

    /**
     * Taken from the constructor's fiscal unit only, so a unit changed later by setup reaches this
     * value only through the new instance that setup returns.
     */
    private val fiscalServiceAuthentication = AuthenticationData.receiveFrom(FiscalUnitSource(fiscalUnit))
    /**
     * A null tssClientUid falls back to ClientUid.ZERO, while a malformed UUID string makes
     * UUID.fromString throw here, during construction.
     */
    private val clientReference = ClientReference.of(
        posData.posId,
        fiscalUnit.tssClientUid?.let { ClientUid.of(UUID.fromString(it)) }
            ?: ClientUid.ZERO
    )

    override suspend fun setup(
        cloudApiClient: CloudApiClient,
        localServiceAuthentication: SwissbitLocalServiceAuthentication,
        remoteFiscalServiceConfiguration: RemoteFiscalServiceConfiguration,
        fiscalService: FiscalService,
        tseReference: TseReference
    ): FiscalUnitServiceState {
        // When the service does not recognise this TSE's serial number, the POS is exported
        // without its fiscal unit and a fresh setup is started. If the export fails, setup
        // stops with a FiscalUnitInitializationException.
        if (!tseService.hasSerialNumber(tseReference.serialNumber())) {
            /*
            * since we got an initialized TseService, the TSE that was previously initialized
            * cannot be used anymore.
            * */
            val createPosInTssRequest = posData.pos.toApiv3().copy(fiscalUnit = null)
            val createTseInPosResult = cloudApiClient.exportPos(createPosInTssRequest)
            if (createTseInPosResult.isSuccess) {
                // This cast throws ClassCastException for any FiscalService that is not a
                // GermanyFiscalService.
                return (fiscalService as GermanyFiscalService).startSetup(
                    localServiceAuthentication,
                    remoteFiscalServiceConfiguration,
                    posData,
                    tseReference,
                    fiscalService,
                )
            }
            throw FiscalUnitInitializationException(
                IllegalStateException("Export of POS ${posData.posId} without fiscal unit failed")
            )
        }
        // Each flushTo returns a sink, which is reassigned so that the authentication, then the
        // TSE data, then the setup result are applied in that order onto a copy, leaving this
        // instance's fiscal unit untouched.
        var sink = FiscalUnitSink.copyFrom(fiscalUnit)
        sink = fiscalServiceAuthentication.flushTo(sink) as FiscalUnitSink
        try {
            val tseServiceSuccess = tseService.setup(
                fiscalServiceAuthentication,
                clientReference
            )
            sink = tseServiceSuccess.tse().flushTo(sink) as FiscalUnitSink
            sink = tseServiceSuccess.result().flushTo(sink) as FiscalUnitSink
        } catch (throwable: RuntimeException) {
            // Rethrowing this exception unchanged keeps it from being wrapped twice, while any
            // other RuntimeException from the TSE service is wrapped so callers only see
            // FiscalUnitInitializationException.
            if (throwable is FiscalUnitInitializationException) {
                throw throwable
            } else {
                throw FiscalUnitInitializationException(throwable)
            }
        }
        // The merged fiscal unit goes into a new state object, so its authentication and client
        // reference are read again from the updated unit.
        return InitializedServiceState(posData, sink.toFiscalUnit(), tseService)
    }

    /**
     * Both paths return this, so a failed self test can only be seen in the error log and not in
     * the returned state.
     */
    override fun testSelf(): FiscalUnitServiceState {
        try {
            tseService.runSelfTest(clientReference)
            return this
        } catch (exception: TseServiceException) {
            logger.error("Selftest failed for Fiscal Unit for POS: ${posData.posId}", exception)
            return this
        }
    }

    /**
     * The resulting unit is returned but not stored, so the fiscalUnit field and fiscalUnit() stay
     * as they were.
     */
    override fun queryState(): FiscalUnit {
        try {
            val success = tseService.queryState()
            val fiscalUnit = (success.tse().flushTo(FiscalUnitSink.copyFrom(this.fiscalUnit)) as FiscalUnitSink)
                .toFiscalUnit()
                .copy(state = createFiscalUnitState(fiskusSuccess = success))
            return fiscalUnit
        } catch (exception: TseServiceException) {
            // A query failure is reported as data instead of an exception: the current unit is
            // returned with an error state that carries the exception message.
            return fiscalUnit.copy(state = createFiscalUnitState(exception = exception))
        }
    }

    override fun fiscalUnit(): FiscalUnit = fiscalUnit

    override fun tseService(): TseService = tseService

    override fun posData(): PosData = posData

    private fun createFiscalUnitState(fiskusSuccess: TseServiceSuccess<StateData>): FiscalUnitState {
        val stateData = fiskusSuccess.result()
        // Starts from an empty, non-error state, which the StateData sink then fills with the
        // values it provides.
        val startValue: FiscalUnitState = FiscalUnitState(
            message = "",
            isError = false,
            usageLevel = FiscalUnitStateUsageLevel(),
            versionInfo = FiscalUnitStateVersionInfo()
        )
        return (stateData.flushTo(FiscalUnitStateSink(startValue)) as FiscalUnitStateSink).toFiscalUnitState()
    }

    private fun createFiscalUnitState(exception: TseServiceException): FiscalUnitState {
        return FiscalUnitState(message = exception.localizedMessage, isError = true)
    }

    /**
     * Gives the processing this instance's authentication, client reference and the instance
     * itself as TseService.Source, then pairs the result with this unchanged state.
     */
    override fun <T> run(processing: FiscalService.Processing<T>): FiscalService.StateResult<T> {
        val sourceResult = processing.process(fiscalServiceAuthentication, clientReference, this)
        return FiscalService.StateResult(sourceResult, this)
    }
}
