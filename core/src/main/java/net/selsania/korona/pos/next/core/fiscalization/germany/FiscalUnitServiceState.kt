/*
 * Contract for the states of a fiscal-unit service: setup and testSelf return a
 * FiscalUnitServiceState, so each call can hand back a different state for the caller to keep
 * using. fiscalUnit() and posData() may be null, while queryState() always returns a FiscalUnit.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.client.CloudApiClient
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.fiscalization.FiscalService

interface FiscalUnitServiceState {
    fun fiscalUnit(): FiscalUnit?

    fun posData(): PosData?

    suspend fun setup(
        cloudApiClient: CloudApiClient,
        localServiceAuthentication: SwissbitLocalServiceAuthentication,
        remoteFiscalServiceConfiguration: RemoteFiscalServiceConfiguration,
        fiscalService: FiscalService,
        tseReference: TseReference
    ): FiscalUnitServiceState

    fun testSelf(): FiscalUnitServiceState

    fun queryState(): FiscalUnit

    /**
     * Runs a FiscalService.Processing and wraps its typed result in a FiscalService.StateResult.
     */
    fun <T> run(processing: FiscalService.Processing<T>): FiscalService.StateResult<T>
}
