/*
 * Loads a customer order from the cloud API, by id or by number, and rebuilds the given sales
 * transaction from it. Each grouped order item becomes a sale through SaleManager, and each
 * deposit becomes an account transaction through AccountManager. Every call takes the transaction
 * returned by the call before it. The customer is then resolved from the cache or the master data
 * database, the type is set to a customer-order transaction, and only the final result is stored
 * through updateLockedTransactionAndDB.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.client.customerOrders
import cloud.apiv3.model.Customer as ApiCustomer
import cloud.apiv3.model.WithRevision
import com.sksamuel.aedile.core.Cache
import java.math.BigDecimal
import java.util.UUID
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.discount.Discount
import net.selsania.korona.pos.next.core.data.models.product.SubproductInfo
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransactionType
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.core.utils.groupItemsCustomerOrderItem
import net.selsania.korona.pos.next.core.utils.extensions.posDivide
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger

class TransactionManager(
    private val logger: Logger,
) : PosNextManager(), PosCache<SalesTransaction> {
    suspend fun loadCustomerOrderOnTransaction(
        customerOrderReference: Reference,
        salesTransaction: SalesTransaction,
    ): Result<SalesTransaction> {
        // An order that can't be found returns a failure Result before the transaction is touched;
        // later errors throw instead.
        val customerOrder = customerOrderReference.run {
            when (this) {
                is Reference.Id -> posNext.cloudApiClient.customerOrders.getCustomerOrder(id.toString())
                is Reference.Number -> {
                    // A lookup by number keeps only the first match among the results.
                    posNext.cloudApiClient.customerOrders.getCustomerOrders {
                        // The label selects the reference's number, since a bare number inside the
                        // builder lambda names the property being assigned.
                        number = this@run.number
                    }?.results?.firstOrNull()
                }
            }
        } ?: return Result.failure(NextException(MessageKey.CUSTOMER_ORDER_NOT_FOUND))
        logger.debug(salesTransaction.pos.id.getCoreLogMessage(salesTransaction.number, "customerOrder: ${customerOrder.number}"))
        var currentTransaction = salesTransaction

        // In each group, the first element is the sold item and the remaining elements are passed
        // as its subproducts.
        customerOrder.items.orEmpty().groupItemsCustomerOrderItem().forEach { items ->
            val items = items.toMutableList()
            // The group is copied to a mutable list so this removal leaves the grouped list
            // unchanged.
            val item = items.removeAt(0)
            // A missing quantity counts as one, and the same default is used when deriving unit
            // prices.
            val quantity = item.quantity ?: BigDecimal.ONE
            // The unit price is the total gross divided by the quantity, so a gross of 12 over a
            // quantity of 3 gives 4. A subproduct's quantity is divided by the parent's quantity,
            // so a subitem quantity of 4 under a parent quantity of 2 becomes 2 per parent unit. A
            // missing product id throws.
            currentTransaction = KoinJavaComponent.inject<SaleManager>(SaleManager::class.java, posNext.qualifier).value.addSaleToTransaction(
                transaction = currentTransaction,
                quantity = quantity,
                productReference = Reference.Id(
                    item.product?.id
                        ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
                ),
                unitPrice = item.total?.gross?.posDivide(item.quantity ?: BigDecimal.ONE),
                serialNumbers = item.serialNumbers?.toList() ?: listOf(),
                subproducts = items.map { subitem ->
                    SubproductInfo(
                        productReference = Reference.Id(
                            subitem.product?.id
                                ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
                        ),
                        unitPrice = subitem.total?.gross?.posDivide(subitem.quantity ?: BigDecimal.ONE),
                        quantity = (subitem.quantity ?: BigDecimal.ONE).posDivide(quantity),
                        serialNumbers = subitem.serialNumbers?.toList() ?: listOf(),
                        discounts = subitem.discounts.orEmpty()
                            .map { Discount.fromApiv3(it, posNext) }
                    )
                },
                discounts = item.discounts.orEmpty().map { Discount.fromApiv3(it, posNext) },
            ).getOrThrow()
        }
        // A deposit with no amount is added as zero, and a deposit with no account id throws.
        customerOrder.deposits.orEmpty()
            .forEach { deposit ->
                currentTransaction = KoinJavaComponent.inject<AccountManager>(AccountManager::class.java, posNext.qualifier).value.addAccountTransactionToSalesTransaction(
                    Reference.Id(
                        deposit.account?.id
                            ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
                    ),
                    deposit.amount ?: BigDecimal.ZERO,
                    null,
                    null,
                    currentTransaction,
                    null,
                    null,
                ).getOrThrow()
            }

        // If the order has no customer, the customer already on the incoming transaction is kept.
        currentTransaction = currentTransaction.copy(
            customer = customerOrder.customer?.let { customerReference ->
                val customerId = customerReference.id
                    ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
                // The cache is read and written only when a cache is registered for the API
                // customer type.
                val dao = Customer.dao
                // A cached customer is preferred over reading the master data database
                val cachedCustomer = if (posNext.objectsToCache.containsKey(ApiCustomer::class)) {
                    (posNext.objectsToCache[ApiCustomer::class] as Cache<UUID, WithRevision>?)
                        ?.getOrNull(customerId) as? ApiCustomer
                } else {
                    null
                }
                // A customer read from the database is put into the cache for later lookups. If
                // the customer is missing from both the cache and the database, the load throws.
                val apiCustomer = cachedCustomer
                    ?: dao.getById(customerId, posNext.masterDataDatabase)?.also { computed ->
                        if (posNext.objectsToCache.containsKey(ApiCustomer::class)) {
                            (posNext.objectsToCache[ApiCustomer::class] as Cache<UUID, WithRevision>?)
                                ?.put(customerId, computed)
                        }
                    }
                    ?: throw NextException("Entry with $customerId not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)
                Customer.apiConverter(apiCustomer, posNext, false) as Customer
            } ?: salesTransaction.customer,
            type = SalesTransactionType.CustomerOrder(customerOrderReference),
        )
        // Nothing is persisted before this point, so a throw earlier leaves the stored transaction
        // as it was.
        return Result.success(updateLockedTransactionAndDB(currentTransaction))
    }

}
