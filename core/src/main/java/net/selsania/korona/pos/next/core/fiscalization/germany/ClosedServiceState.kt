/*
 * Represents a fiscal unit state in which nothing can be done yet: setup, self-test, state query
 * and processing runs all throw IllegalStateException. The fiscalUnit and posData accessors return
 * null instead, so callers can check for a missing unit without catching exceptions.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.client.CloudApiClient

import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.fiscalization.FiscalService

internal class ClosedServiceState : FiscalUnitServiceState {

    override suspend fun setup(
        cloudApiClient: CloudApiClient,
        localServiceAuthentication: SwissbitLocalServiceAuthentication,
        remoteFiscalServiceConfiguration: RemoteFiscalServiceConfiguration,
        fiscalService: FiscalService,
        tseReference: TseReference
    ): FiscalUnitServiceState =
        throw IllegalStateException("TSE was not initialized yet")

    override fun testSelf(): FiscalUnitServiceState =
        throw IllegalStateException("TSE was not initialized yet")

    override fun queryState(): FiscalUnit =
        throw IllegalStateException("TSE was not initialized yet")

    /**
     * The given Processing is never invoked here, so no StateResult is built and the process
     * callback sees no authentication or client data.
     */
    override fun <T> run(processing: FiscalService.Processing<T>): FiscalService.StateResult<T> =
        throw IllegalStateException("TSE was not initialized yet")

    override fun fiscalUnit(): FiscalUnit? =
        null

    override fun posData(): PosData? =
        null

}
