/*
 * Represents the fiscal unit service state in which the TSE is not initialized: the two accessors
 * return null, while setup, self-test, state query and running a processing step all throw
 * IllegalStateException instead of returning a state or result.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.client.CloudApiClient

import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.fiscalization.FiscalService

class ClosedServiceState() : FiscalUnitServiceState {

    override fun fiscalUnit(): FiscalUnit? {
        return null
    }

    override fun posData(): PosData? {
        return null
    }

    /**
     * Setup throws here as well, so no other state can be obtained from this instance through
     * setup.
     */
    override suspend fun setup(
        cloudApiClient: CloudApiClient,
        localServiceAuthentication: LocalServiceAuthentication,
        remoteFiscalServiceConfiguration: RemoteFiscalServiceConfiguration,
        fiscalService: FiscalService,
        tseReference: TseReference
    ): FiscalUnitServiceState {
        throw IllegalStateException("TSE was not initialized yet")
    }

    override fun testSelf(): FiscalUnitServiceState {
        throw IllegalStateException("TSE was not initialized yet")
    }

    override fun queryState(): FiscalUnit {
        throw IllegalStateException("TSE was not initialized yet")
    }

    /**
     * The given processing is never called, so no StateResult is produced in this state.
     */
    override fun <T> run(processing: FiscalService.Processing<T>): FiscalService.StateResult<T> {
        throw IllegalStateException("TSE was not initialized yet")
    }
}
