/*
 * Represents a fiscal unit service before any TSE has been set up. It holds only the POS data,
 * reports no fiscal unit, and refuses both state queries and access to a TSE service. Setup hands
 * the work to a GermanyFiscalService, which returns the next state. Meanwhile, run still executes
 * processing with identity authentication, and the returned result stays tied to this unchanged
 * state.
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

class UnconfiguredServiceState(private val posData: PosData) : FiscalUnitServiceState,
    TseService.Source {

    override suspend fun setup(
        cloudApiClient: CloudApiClient,
        localServiceAuthentication: LocalServiceAuthentication,
        remoteFiscalServiceConfiguration: RemoteFiscalServiceConfiguration,
        fiscalService: FiscalService,
        tseReference: TseReference
    ): FiscalUnitServiceState {
        // Only a GermanyFiscalService can start setup; any other service yields a closed state
        // rather than leaving this one unconfigured.
        return if (fiscalService is GermanyFiscalService) {
            fiscalService.startSetup(
                localServiceAuthentication,
                remoteFiscalServiceConfiguration,
                posData,
                tseReference,
                fiscalService
            )
        } else {
            ClosedServiceState()
        }
    }

    override fun testSelf(): FiscalUnitServiceState {
        TODO("Not yet implemented")
    }

    /**
     * Callers must check for this state, or catch the exception, before asking for a fiscal unit.
     */
    override fun queryState(): FiscalUnit {
        throw IllegalStateException("TSE was not initialized yet")
    }

    /**
     * The client reference pairs the POS id with ClientUid.ZERO. Because the result carries this
     * same object as its state, running processing here never advances the state.
     */
    override fun <T> run(processing: FiscalService.Processing<T>): FiscalService.StateResult<T> {
        return FiscalService.StateResult(
            processing.process(
                AuthenticationData.IDENTITY,
                ClientReference.of(posData.posId, ClientUid.ZERO),
                this
            ), this
        )
    }

    /**
     * Null signals that no fiscal unit exists until setup has produced one.
     */
    override fun fiscalUnit(): FiscalUnit? {
        return null
    }

    override fun posData(): PosData {
        return posData
    }

    /**
     * Any processing that asks this source for its TseService fails with RUN_SETUP as the recovery
     * instruction.
     */
    override fun tseService(): TseService {
        throw TseServiceException(
            TseData.IDENTITY,
            FailureData.of(
                "TSE has to be initialized first.",
                ErrorRecoverTreatmentInstructions.RUN_SETUP
            )
        )
    }
}
