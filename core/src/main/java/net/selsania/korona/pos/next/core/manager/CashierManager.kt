package net.selsania.korona.pos.next.core.manager

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.cashier.Cashier
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.masterData.CashierDao
import net.selsania.korona.pos.next.core.exceptions.NotFoundException
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.core.utils.md5
import net.selsania.korona.pos.next.model.core.MessageKey

import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

/**
 * The CashierManager is responsible for all cashier related actions in the POS.
 * It can authorize the cashier on a transaction and remove them from it.
 */
class CashierManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?
) : PosNextManager(posNext) {
    private val logger = LoggerFactory.getLogger(CashierManager::class.java)

    /**
     * Sets the given [cashier] on [salesTransaction] and saves it
     */
    fun authorizeCashierOnTransaction(
        cashier: Cashier,
        salesTransaction: SalesTransaction
    ): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "cashier: ${cashier.number} - ${cashier.withName()}"
            )
        )


        val transactionToSave = salesTransaction.setCashier(cashier)
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .updateLockedTransactionAndDB(transactionToSave)
        return Result.success(transactionToSave)
    }

    /**
     * Looks up the active cashier for [pin] (and [password], if given) and sets them on the
     * current transaction of POS [posId]
     */
    suspend fun authorizeCashier(
        posId: UUID,
        pin: String,
        password: String?,
    ): Result<SalesTransaction> {
        val cashier =
            CashierDao.getFirstForPin(pin, posNext.masterDataDatabase) ?: return Result.failure(NotFoundException(
                MessageKey.CASHIER_NOT_FOUND))

        // Check login password when one is given (an empty one only passes if the cashier has none)
        val hashedPassword = password?.let { md5(it) }
        if (password != null && hashedPassword != cashier.loginPassword && (password.isNotEmpty() || cashier.loginPassword != null)) {
            return Result.failure(NotFoundException(MessageKey.CASHIER_NOT_FOUND))
        }

        // Check cashier is not deactivated
        if (cashier.active == false || cashier.deactivated == true) {
            return Result.failure(NotFoundException(MessageKey.CASHIER_NOT_FOUND))
        }

        val cashierModel = Cashier.fromApiv3(cashier, posNext)
        val transaction = KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .currentTransaction(posId, cashierModel.id)

        return authorizeCashierOnTransaction(cashierModel, transaction)
    }

    /**
     * Removes the cashier from the sales transaction
     */
    suspend fun removeCashierFromTransaction(
        salesTransaction: SalesTransaction,
        parkTransaction: Boolean = true,
    ): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "cashier: ${salesTransaction.cashier?.number} - ${salesTransaction.cashier?.name}"
            )
        )

        // Either just drop the cashier, drop it and release the lock of an empty transaction, or park the transaction
        val transactionToSave = if (!parkTransaction) {
            val updatedSalesTransaction = salesTransaction.copy(cashier = null)
            KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
                .updateLockedTransactionAndDB(updatedSalesTransaction)
        } else if (salesTransaction.isEmpty) {
            val transactionManager =
                KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            val posId = salesTransaction.pos.id
            val transactionWithoutCashier = salesTransaction.copy(cashier = null)
            val updatedTransaction = KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
                .updateLockedTransactionAndDB(transactionWithoutCashier)
            transactionManager.editTransactionLock(
                posId = posId,
                salesTransaction = updatedTransaction,
                lock = false
            ).getOrThrow()
        } else {
            KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
                .parkTransaction(salesTransaction).getOrThrow()
        }

        return Result.success(transactionToSave)
    }
}
