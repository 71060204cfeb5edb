/*
 * Voids or reverses a sales transaction for one POS and then tries to print the result. A forced
 * void checks the cashier's CANCEL_RECEIPT permission, marks a copy as voided and finalizes it as
 * VOID. Otherwise the POS is loaded, first from the cache and then from the master data database
 * (filling the cache on a miss), a reversal transaction is built and finalized as FINISH, and the
 * original is archived as reversed with a link to the reversal. Printing problems are only logged,
 * and the outcome is reported as a Result.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import com.sksamuel.aedile.core.Cache
import java.time.OffsetDateTime
import java.util.UUID
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.cashier.Cashier
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TransactionManager : PosNextManager(), PosCache<SalesTransaction> {

    private val logger: Logger = LoggerFactory.getLogger(TransactionManager::class.java)

    /**
     * Returns failure if the transaction is already closed, if the cashier lacks permission, or if
     * any exception occurs while building the reversal. It returns success otherwise, even when
     * printing fails.
     */
    suspend fun voidTransaction(
        salesTransaction: SalesTransaction,
        posId: UUID,
        forceVoid: Boolean,
    ): Result<Unit> {
        val logId = salesTransaction.number
        logger.debug(getCoreLogMessage(posId, logId, "forceVoid: $forceVoid"))
        // Any one of the four markers rejects the call. For example, a receipt with
        // reversedReceiptReference set is refused even though canceled and voided are both false.
        if (salesTransaction.canceled || salesTransaction.voided || salesTransaction.reversal || salesTransaction.reversedReceiptReference != null) {
            return Result.failure(NextException(
                MessageKey.SALES_TRANSACTION_ALREADY_CANCELED
            ))
        }
        val resultingSalesTransaction: SalesTransaction
        // When forceVoid is true, the same transaction is voided. When it is false, a separate
        // reversal transaction is created and the original is kept.
        if (forceVoid) {
            //Void
            if (!salesTransaction.checkCashierPermission(
                    getPosNext(),
                    Cashier.Permissions.CANCEL_RECEIPT
                )
            ) {
                return Result.Companion.failure(
                    NextException(
                        "Required Permission: ${Cashier.Permissions.CANCEL_RECEIPT}",
                        MessageKey.MISSING_PERMISSION,
                    )
                )
            }

            val newTransaction = salesTransaction
                .copy(
                    voided = true,
                )
                .updateBookingTime()

            finalizeTransaction(
                FinalizeType.VOID,
                newTransaction,
                OffsetDateTime.now(),
            )
            resultingSalesTransaction = newTransaction
        } else {
            // Exceptions from the lookup, the conversion or reverse are returned as failure before
            // anything is finalized or archived.
            val newTransaction = try {
                //Reverse
                val posNext = getPosNext()
                val dao = Pos.dao
                val posClass = cloud.apiv3.model.Pos::class
                // Look the POS up in the cache first, then fall back to the master data database
                val cached = if (posNext.objectsToCache.containsKey(posClass)) {
                    @Suppress("UNCHECKED_CAST")
                    (posNext.objectsToCache[posClass] as Cache<UUID, WithRevision>?)
                        ?.getOrNull(posId) as? cloud.apiv3.model.Pos
                } else {
                    null
                }
                val revision = if (cached == null) {
                    // The result is stored in the cache only when the row exists, so a missing POS
                    // is never cached.
                    val computed = dao.getById(posId, posNext.masterDataDatabase)
                    if (posNext.objectsToCache.containsKey(posClass)) {
                        @Suppress("UNCHECKED_CAST")
                        val storedCache = posNext.objectsToCache[posClass] as Cache<UUID, WithRevision>?
                        if (storedCache != null && computed != null) {
                            storedCache.put(posId, computed)
                        }
                    }
                    computed
                } else {
                    cached
                }
                // A missing POS raises GENERAL_ERROR here, and the catch below turns it into a
                // failed Result.
                if (revision == null) {
                    throw NextException(
                        "Entry with $posId not found in table ${dao.tableName}",
                        MessageKey.GENERAL_ERROR
                    )
                }
                val pos = Pos.apiConverter(revision, posNext, false) as Pos

                salesTransaction.reverse(
                    getPosNext(),
                    pos,
                )
            } catch (e: Exception) {
                return Result.failure(e)
            }

            // This call sits outside the try, so an exception thrown here propagates to the caller
            // instead of being wrapped in the Result.
            finalizeTransaction(
                FinalizeType.FINISH,
                newTransaction,
                OffsetDateTime.now(),
            )

            // The upserted copy of the original is marked reversed and points to the new
            // transaction's id and number, which ties the pair together in the archive.
            SalesTransactionArchiveDao.upsert(
                salesTransaction.copy(
                    reversed = true,
                    reversalReference = ModelReference(newTransaction.id, newTransaction.number, ""),
                ),
                getPosNext().coreDatabase
            )
            resultingSalesTransaction = newTransaction
        }

        try {
            // DeviceManager is resolved through Koin with this PosNext's qualifier. If the device
            // found is not a PrinterDevice, the safe cast gives null and printing is skipped.
            KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, getPosNext().qualifier).value
                .findDeviceForPOSByCategory(
                    posId,
                    Device.Category.PRINTER
                )
                .let { it as? PrinterDevice }
                ?.print(resultingSalesTransaction.toPrintObject(emptyMap(), getPosNext()))
        } catch (e: Exception) {
            // The transaction has already been finalized at this point, so a print error is logged
            // only and does not change the success result.
            logger.warn("Could not print voided transaction", e)
        }
        resultingSalesTransaction.toPrintObject(emptyMap(), getPosNext())
        return Result.Companion.success(Unit)
    }


    /**
     * This is the mode handed to finalizeTransaction: VOID for forced voids and FINISH for
     * reversal transactions.
     */
    private enum class FinalizeType {
        FINISH,
        CANCEL,
        VOID;
    }

}
