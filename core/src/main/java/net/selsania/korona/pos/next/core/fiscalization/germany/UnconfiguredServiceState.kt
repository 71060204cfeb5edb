/*
 * Stands for a fiscal unit whose TSE is not set up yet. Setup is the only way forward: a
 * GermanyFiscalService begins its own setup with this state's PosData, and any other service gives
 * a closed state. Until then the state and TSE queries throw. run still executes work, but with
 * identity authentication and this object as the TseService.Source, so work that asks for the TSE
 * gets the setup failure.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.client.CloudApiClient
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData
import net.selsania.korona.pos.fiskus.de.tse.service.ClientReference
import net.selsania.korona.pos.fiskus.de.tse.service.ClientUid
import net.selsania.korona.pos.fiskus.de.tse.service.ErrorRecoverTreatmentInstructions
import net.selsania.korona.pos.fiskus.de.tse.service.FailureData
import net.selsania.korona.pos.fiskus.de.tse.service.TseData
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.fiskus.de.tse.service.TseService
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceException
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.fiscalization.FiscalService

/**
 * The same PosData is passed on to startSetup and is also what posData() returns.
 */
class UnconfiguredServiceState(private val posData: PosData) : FiscalUnitServiceState, TseService.Source {
    override suspend fun setup(
        cloudApiClient: CloudApiClient,
        localServiceAuthentication: SwissbitLocalServiceAuthentication,
        remoteFiscalServiceConfiguration: RemoteFiscalServiceConfiguration,
        fiscalService: FiscalService,
        tseReference: TseReference
    ): FiscalUnitServiceState =
        when (fiscalService) {
            is GermanyFiscalService -> fiscalService.startSetup(localServiceAuthentication, remoteFiscalServiceConfiguration, posData, tseReference, fiscalService)
            else -> ClosedServiceState() // when a different service has been attempted to be set up, close the service
        }

    override fun testSelf(): FiscalUnitServiceState {
        TODO("Not yet implemented")
    }

    override fun queryState(): FiscalUnit {
        throw IllegalStateException("TSE was not initialized yet")
    }

    /**
     * The client reference pairs the register's posId with ClientUid.ZERO, and the returned
     * StateResult keeps this state unchanged.
     */
    override fun <T> run(processing: FiscalService.Processing<T>): FiscalService.StateResult<T> = FiscalService.StateResult(
        processing.process(AuthenticationData.IDENTITY, ClientReference.of(posData.posId, ClientUid.ZERO), this),
        this
    )

    /**
     * Gives null where queryState throws, so callers can check for a unit without catching an
     * exception.
     */
    override fun fiscalUnit(): FiscalUnit? = null

    override fun posData(): PosData = posData

    /**
     * The failure carries RUN_SETUP so that callers know to run setup before trying again.
     */
    override fun tseService(): TseService {
        throw TseServiceException(TseData.IDENTITY, FailureData.of("TSE has to be initialized first.", ErrorRecoverTreatmentInstructions.RUN_SETUP))
    }
}
