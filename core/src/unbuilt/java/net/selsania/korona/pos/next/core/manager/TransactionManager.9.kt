/*
 * Starts sales transactions for a POS and clears their digital receipt data, working against the
 * core database and a posCache keyed by POS id. startTransaction resolves the POS, its default
 * payment method, the organizational unit and the optional active POS profile, then unlocks any
 * transaction the POS still holds. After that it either locks and reuses a free empty transaction
 * or builds, upserts and locks a new one with the next receipt number. Both paths put the locked
 * result into posCache before returning it. removeDigitalReceiptEmail passes a copy without
 * digital receipt info to updateLockedTransactionAndDB and wraps what comes back in success.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.OrganizationalUnit
import java.time.OffsetDateTime
import java.util.UUID
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.DigitalReceiptInfo
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceId
import net.selsania.korona.pos.next.core.data.models.customer.CustomerGroup
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.payment.PaymentMethod
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.pos.PosProfile
import net.selsania.korona.pos.next.core.data.models.price.PriceGroup
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.PosNumberBagDao
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import org.slf4j.Logger

/**
 * The listener is optional. Without it no POS profile is read, so started transactions never get
 * digital receipt info.
 */
class TransactionManager(
    val activePosProfileListener: ActivePosProfileListener? = null,
) : PosNextManager(),
    PosCache<SalesTransaction> {

    private val logger: Logger = logger()

    /**
     * Preconditions: the organizational unit must resolve and have a price group id on both paths,
     * and the POS must have a receiptNumberPrefix on the new-transaction path. Otherwise a
     * NextException with GENERAL_ERROR is thrown. The old transaction may already be unlocked by
     * the time one of these checks fails.
     */
    private suspend fun startTransaction(
        posId: UUID,
        orderNumber: String? = null,
        cashierReference: ModelReference? = null,
    ): SalesTransaction {
        logger.debug("Starting new Transaction for POS - {}", posId)
        val pos: Pos = posNext.fromReferenceId(posId, Pos)

        val defaultPaymentMethod: PaymentMethod =
            posNext.fromReferenceId(pos.defaultPaymentMethod.id, PaymentMethod)
        // The currency follows the POS default payment method, not the organizational unit.
        val currency: Currency = defaultPaymentMethod.currency

        // A null result is not rejected here. It surfaces later as the missing-price-group
        // exception on either path.
        val orgUnit: OrganizationalUnit? =
            posNext.cloudApiStore.stored<OrganizationalUnit>().getById(pos.organizationalUnit.id, posNext.masterDataDatabase)

        // Only the new-transaction path uses this. A reused transaction keeps the customer group,
        // economic zone, currency and warehouse it was stored with.
        val customerGroup: CustomerGroup = pos.defaultCustomerGroup
        // This is always null when no listener was supplied.
        val posProfile: PosProfile? = activePosProfileListener?.getActivePosProfile(posId, this.posNext)

        // Release the lock of a transaction still held by this POS before starting a new one
        findLockedTransactionById(posId)
            ?.let { editTransactionLock(posId, it, false).getOrThrow() }

        // A free empty transaction is reused before a new receipt number is drawn. On that path
        // cashierReference, orderNumber, price group and digital receipt settings are replaced,
        // and posCache is updated.
        val emptySalesTransaction: SalesTransaction? = SalesTransactionDao.findFirstFreeEmpty(posNext.coreDatabase)

        // Reuse a free empty transaction if one exists
        if (emptySalesTransaction != null) {
            // The price group is resolved while the copy is built, so a missing one throws before
            // the lock is tried. A failed lock throws through getOrThrow, and nothing is cached.
            val transaction: SalesTransaction =
                editTransactionLock(
                    posId,
                    emptySalesTransaction.copy(
                        cashierReference = cashierReference,
                        orderNumber = orderNumber,
                        priceGroup =
                            posNext.fromReferenceId(
                                orgUnit?.priceGroup?.id
                                    ?: throw NextException(
                                        "No value was present for type " + UUID::class.simpleName + ".",
                                        MessageKey.GENERAL_ERROR,
                                    ),
                                PriceGroup,
                            ),
                        digitalReceiptInfo =
                            posProfile?.let { profile ->
                                if (profile.digitalReceipt == true) {
                                    // Only a digitalReceipt value of exactly true creates the
                                    // info. False or null leave it null.
                                    DigitalReceiptInfo(
                                        id = UUID.randomUUID(),
                                    )
                                } else {
                                    null
                                }
                            },
                    ),
                    true,
                ).getOrThrow()

            // The cache gets the copy returned by the lock call, not the unlocked one passed in.
            posCache.put(posId, transaction)

            logger.debug(getCoreLogMessage(posId, transaction.number))

            return transaction
        }

        // Arguments are evaluated in order, so findNextReceiptNumber runs before the price group
        // is checked. A missing price group therefore throws after a receipt number has been
        // requested. A new transaction always starts with revision 0, is not a simulation, and
        // takes its time stamp from OffsetDateTime.now().
        val newSalesTransaction =
            SalesTransaction(
                id = UUID.randomUUID(),
                number =
                    PosNumberBagDao.findNextReceiptNumber(
                        pos.id,
                        pos.receiptNumberPrefix
                            ?: throw NextException(
                                "No value was present for type " + String::class.simpleName + ".",
                                MessageKey.GENERAL_ERROR,
                            ),
                        posNext.coreDatabase,
                    ),
                priceGroup =
                    posNext.fromReferenceId(
                        orgUnit?.priceGroup?.id
                            ?: throw NextException(
                                "No value was present for type " + UUID::class.simpleName + ".",
                                MessageKey.GENERAL_ERROR,
                            ),
                        PriceGroup,
                    ),
                dateTime = OffsetDateTime.now(),
                organizationalUnit = pos.organizationalUnit,
                economicZone = pos.organizationalUnit.economicZone,
                currency = posNext.fromReferenceId(currency.id, Currency),
                warehouse = pos.warehouse,
                digitalReceiptInfo =
                    posProfile?.let { posProfile ->
                        if (posProfile.digitalReceipt == true) {
                            // Same rule as on the reuse path: only a profile with digitalReceipt
                            // set to true gets a fresh DigitalReceiptInfo with a random id.
                            DigitalReceiptInfo(
                                id = UUID.randomUUID(),
                            )
                        } else {
                            null
                        }
                    },
                pos = pos,
                customerGroup = customerGroup,
                orderNumber = orderNumber,
                cashierReference = cashierReference,
                isSimulation = false,
                revision = 0L,
            )

        // The row is stored before locking. If the lock fails, getOrThrow throws and the upserted
        // transaction stays in the database.
        SalesTransactionDao.upsert(newSalesTransaction, posNext.coreDatabase)

        val lockedTransaction: SalesTransaction =
            editTransactionLock(posId, newSalesTransaction, true).getOrThrow()

        // The cache is keyed by POS id, so it holds one current transaction per POS.
        posCache.put(posId, lockedTransaction)

        logger.debug(getCoreLogMessage(posId, lockedTransaction.number))

        return lockedTransaction
    }

    /**
     * This clears the whole digitalReceiptInfo. The result is always success, and any exception
     * from the update propagates instead of being wrapped.
     */
    fun removeDigitalReceiptEmail(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))
        return salesTransaction
            .copy(digitalReceiptInfo = null)
            .let { updateLockedTransactionAndDB(it) }
            .let { Result.success(it) }
    }
}
