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
 * The interface describes the service which connects the fiscal unit to the POS system
 */
interface FiscalService {
    /**
     * Action which is processed against the fiscal unit
     *
     * @param T the type which is returned after processing
     */
    interface Processing<T> {
        /**
         * All three arguments are nullable, so an implementation must cope with missing
         * authentication, client reference or source.
         */
        fun process(
            authentication: AuthenticationData?,
            clientReference: ClientReference?,
            serviceSource: TseService.Source?
        ): T
    }

    /**
     * The class combines the value of some operation and the state to which it was executed
     *
     * @property value the value of type [T] which is returned from [FiscalService.Processing]
     * @property state the state to which the value was created (historical state)
     */
    class StateResult<T>(val value: T, internal val state: FiscalUnitServiceState) {
        /**
         * Maps the value to a new result, keeping the state
         *
         * @param mapping mapping function which maps [value] (type [T]) and the [state] (type [FiscalUnitServiceState]) to a new type [U]
         * @return a new [StateResult] with type [U] and the same [state]
         */
        fun <U> map(mapping: BiFunction<T, FiscalUnitServiceState, U>): StateResult<U> {
            // The result keeps the state the value was produced under, not the service's current
            // state, so chained maps all see that same historical state.
            return StateResult(mapping.apply(value, state), state)
        }
    }

    /**
     * Suspends while the configured back end is set up.
     */
    suspend fun setup(fiscalServiceBackEndConfiguration: FiscalServiceBackEndConfiguration)

    fun queryFiscalUnit(): FiscalUnit
    suspend fun runSelfTest(posNext: PosNext)
    fun queryFiscalUnitState(): FiscalUnitServiceState

    /**
     * These commits return Result<SalesTransaction>, so callers must inspect the Result to detect
     * a failed fiscal commit.
     */
    suspend fun commitCancelSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction>
    suspend fun commitSalesTransactionUpdate(salesTransaction: SalesTransaction): Result<SalesTransaction>

    suspend fun commitSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction>
    suspend fun commitVoidSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction>
}
