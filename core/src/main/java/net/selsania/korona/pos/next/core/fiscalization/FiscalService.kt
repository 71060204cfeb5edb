package net.selsania.korona.pos.next.core.fiscalization

import java.util.function.BiFunction

import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData
import net.selsania.korona.pos.fiskus.de.tse.service.ClientReference
import net.selsania.korona.pos.fiskus.de.tse.service.TseService
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.fiscalization.germany.FiscalServiceBackEndConfiguration
import net.selsania.korona.pos.next.core.fiscalization.germany.FiscalUnitServiceState

/**
 *  A facade to abstracts fiscalization related actions regardless of the underlying technology/implementation.
 */
interface FiscalService {

    /**
     * Pairs a value with the service state it was produced under; the constructor is internal, so
     * only this module creates one.
     */
    class StateResult<T> internal constructor(

        val value: T,

        internal val
        state: FiscalUnitServiceState
    ) {

        /**
         * The mapping sees both value and state, and the result keeps the same state object
         * unchanged.
         */
        fun <U> map(mapping: BiFunction<T, FiscalUnitServiceState, U>): StateResult<U> {
            return StateResult(mapping.apply(value, state), state)
        }
    }

    /**
     * Suspends while the configured back end is set up.
     */
    suspend fun setup(fiscalServiceBackEndConfiguration: FiscalServiceBackEndConfiguration)

    /**
     * Fetches the upstream state of the specified fiscal unit.
     *
     * @return An updated DTO with its current state.
     */
    fun queryFiscalUnit(): FiscalUnit
    suspend fun runSelfTest(posNext: PosNext)
    fun queryFiscalUnitState(): FiscalUnitServiceState

    /**
     * Fiscalizes a cancellation of the specified sales transaction.
     *
     * These commits return Result<SalesTransaction>, so callers must inspect the Result to detect
     * a failed fiscal commit.
     */
    suspend fun commitCancelSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction>

    /**
     * Fiscalizes an update of the specified sales transaction.
     */
    suspend fun commitSalesTransactionUpdate(salesTransaction: SalesTransaction): Result<SalesTransaction>

    /**
     * Fiscalizes the purchase of the specified sales transaction.
     */
    suspend fun commitSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction>

    /**
     * Fiscalizes the void (i.e. initial) transaction of the specified sales transaction.
     */
    suspend fun commitVoidSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction>

    /**
     * All three arguments are nullable, so an implementation has to cope with any of them being
     * absent, e.g. a client reference without authentication.
     */
    interface Processing<T> {

        /**
         *  Fully enclose a fiscal transaction processing and output a `T`
         *
         *  @param authentication Data needed to adequately have authority to perform fiscal processing
         *      in target system.
         *  @param clientReference Data needed to reference client without assuming a correctly issued
         *      authentication.
         *  @param serviceSource The state of the current service.
         *
         * @return A processed `T`.
         */
        fun process(
            authentication: AuthenticationData?,
            clientReference: ClientReference?,
            serviceSource: TseService.Source?
        ): T
    }
}
