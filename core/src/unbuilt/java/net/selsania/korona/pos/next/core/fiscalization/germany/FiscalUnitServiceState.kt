/*
 * Defines what every fiscal unit service state must provide; setup and testSelf return a
 * FiscalUnitServiceState rather than nothing, so an implementation can hand back a different state
 * object.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.client.CloudApiClient

import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.fiscalization.FiscalService

interface FiscalUnitServiceState{

    abstract suspend fun setup (
        cloudApiClient: CloudApiClient,
        localServiceAuthentication: LocalServiceAuthentication,
        remoteFiscalServiceConfiguration: RemoteFiscalServiceConfiguration,
        fiscalService: FiscalService,
        tseReference: TseReference
    ): FiscalUnitServiceState
    abstract fun testSelf (): FiscalUnitServiceState
    abstract fun queryState (): FiscalUnit
    /**
     * The returned StateResult carries the processing value together with a state, which map keeps
     * unchanged.
     */
    abstract fun<T> run (processing: FiscalService.Processing<T>): FiscalService.StateResult<T>
    /**
     * Unlike queryState, these accessors are nullable; ClosedServiceState returns null from both.
     */
    abstract fun fiscalUnit(): FiscalUnit?
    abstract fun posData(): PosData?

}
