/*
 * Attaches or detaches a customer or customer group on a sales transaction and stores the result.
 * Each set method looks up a reference in the master data database, converts the record, and
 * builds an updated copy of the transaction. Every method then recalculates totals and passes that
 * copy to the TransactionManager resolved from Koin under posNext.qualifier. The only failure path
 * is a lookup that yields nothing, which returns Result.failure with a NotFoundException before
 * anything is stored.
 */
package net.selsania.korona.pos.next.core.manager

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DigitalReceiptInfo
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.customer.CustomerGroup
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NotFoundException
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey

import org.jetbrains.exposed.sql.transactions.transaction
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * activePosProfileListener may be null; in that case setCustomerOnSalesTransaction never touches
 * the digital receipt info.
 */
class CustomerManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?
) : PosNextManager(posNext) {
    private val logger: Logger = LoggerFactory.getLogger(CustomerManager::class.java)

    suspend fun setCustomerOnSalesTransaction(
        customerReference: Reference,
        salesTransaction: SalesTransaction
    ): Result<SalesTransaction> {
        // Resolve the customer from the master data database by id or by active number
        val customerDao = Customer.dao
        // The when covers both reference kinds, an id or an active number. If any step of this
        // chain produces null, the method returns CUSTOMER_NOT_FOUND and the incoming transaction
        // is neither changed nor persisted.
        val customer = posNext
            .whenContains(cloud.apiv3.model.Customer::class) {
                // The DAO calls run in an Exposed transaction bound to masterDataDatabase, so the
                // lookup reads master data rather than the default database connection.
                transaction(posNext.masterDataDatabase) {
                    when (customerReference) {
                        is Reference.Id -> customerDao.getById(customerReference.id)
                        is Reference.Number -> customerDao.getActiveByNumber(customerReference.number)
                    }
                }
            }
            ?.let { Customer.apiConverter(it, posNext, false) }
            ?: return Result.failure(NotFoundException(MessageKey.CUSTOMER_NOT_FOUND))

        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "customer: ${customer.number} - ${customer.withName()}"))

        // This is a var because the digital receipt step below may replace it with a further copy.
        var newTransaction = salesTransaction.setCustomer(customer)

        // The email is copied only when a profile is found for this POS and digitalReceipt is
        // exactly true, so null counts as off. Existing info keeps its id and other fields, and
        // only its email is replaced. If no info exists, a new one gets a random UUID, even when
        // the customer's email is null.
        activePosProfileListener?.getActivePosProfile(salesTransaction.pos.id, posNext)?.let { pos ->
            if(pos.digitalReceipt == true) {
                newTransaction = newTransaction.copy(
                    digitalReceiptInfo = newTransaction.digitalReceiptInfo?.copy(
                        email = customer.email
                    ) ?: DigitalReceiptInfo(
                         email = customer.email,
                         id = UUID.randomUUID()
                     )
                )
            }
        }

        // Totals are recalculated after all changes, so the stored and returned transaction
        // carries totals computed with the new customer.
        val invokeTransaction = newTransaction.recalculateTotals(posNext)

        // The same object that is persisted here is the one returned in Result.success.
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .updateLockedTransactionAndDB(invokeTransaction)

        return Result.success(invokeTransaction)
    }

    suspend fun removeCustomerOnSalesTransaction(
        salesTransaction: SalesTransaction
    ): Result<SalesTransaction> {
        // No detail text is logged here, only the POS id and the transaction number.
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))

        // The digital receipt email belonged to the removed customer, so it is cleared as well.
        val newTransaction = salesTransaction.copy(customer = null, digitalReceiptInfo = salesTransaction.digitalReceiptInfo?.copy(email = null))

        val invokeTransaction = newTransaction.recalculateTotals(posNext)

        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .updateLockedTransactionAndDB(invokeTransaction)

        return Result.success(invokeTransaction)
    }

    suspend fun setCustomerGroupOnSalesTransaction(
        customerGroupReference: Reference,
        salesTransaction: SalesTransaction
    ): Result<SalesTransaction> {
        // Resolve the customer group from the master data database by id or by active number
        val customerGroupDao = CustomerGroup.Companion.dao
        val customerGroup = posNext
            .whenContains(cloud.apiv3.model.CustomerGroup::class) {
                transaction(posNext.masterDataDatabase) {
                    when (customerGroupReference) {
                        is Reference.Id -> customerGroupDao.getById(customerGroupReference.id)
                        is Reference.Number -> customerGroupDao.getActiveByNumber(customerGroupReference.number)
                    }
                }
            }
            ?.let { CustomerGroup.Companion.apiConverter(it, posNext, false) }
            ?: return Result.failure(NotFoundException(MessageKey.CUSTOMER_GROUP_NOT_FOUND))

        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "customerGroup: ${customerGroup.number} - ${customerGroup.withName()}"))

        // The group is swapped first and the totals are recomputed on that copy, so the totals
        // reflect the new group.
        val invokeTransaction = salesTransaction.copy(customerGroup = customerGroup).recalculateTotals(posNext)

        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .updateLockedTransactionAndDB(invokeTransaction)

        return Result.success(invokeTransaction)
    }

    suspend fun removeCustomerGroupOnSalesTransaction(
        salesTransaction: SalesTransaction
    ): Result<SalesTransaction> {
        // The log records the group being removed, read before the copy below replaces it.
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "customerGroup: ${salesTransaction.customerGroup.number} - ${salesTransaction.customerGroup.withName()}"))

        // The group is not set to null; it falls back to the POS default group. For example,
        // removing a group "wholesale" leaves the transaction on the POS's defaultCustomerGroup,
        // and the totals are recomputed for it.
        val invokeTransaction = salesTransaction.copy(customerGroup = salesTransaction.pos.defaultCustomerGroup)
            .recalculateTotals(posNext)

        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .updateLockedTransactionAndDB(invokeTransaction)

        return Result.success(invokeTransaction)
    }
}
