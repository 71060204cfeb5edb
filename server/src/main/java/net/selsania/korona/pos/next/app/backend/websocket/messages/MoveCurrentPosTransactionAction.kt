package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import kotlinx.uuid.toJavaUUID
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.FailedActionResponse
import net.selsania.korona.pos.next.model.app.message.MovePosTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent

/**
 * Moves the current transaction from one pos to a second one. The current transaction is parked and then opened
 * on the target pos; if that fails, it is opened again on this pos.
 */
@Deprecated("use SwitchPosProfileAction")
suspend fun MovePosTransactionAction.handle(posId: UUID, cashierId: UUID?, currentTransaction: SalesTransaction) {
    val posNext = Bootstrap.posNext
    // The coupling check runs before the live connection check. An uncoupled pos is answered with
    // POS_NOT_FOUND, while a coupled pos that is not connected gets POS_OFFLINE.
    val connected = CoupledPosDao.findOneByPosId(targetPosId.toJavaUUID(), posNext.coreDatabase) != null
    if (!connected) {
        WebsocketPos.send(
                posId, FailedActionResponse(
                EnumWrapper(MessageKey.POS_NOT_FOUND.name, arrayOf(MessageKey.POS_NOT_FOUND), MessageKey::class),
                "", "", contextId
        )
        )
        return
    }

    val targetPos = WebsocketPos.getOrNull(targetPosId.toJavaUUID())
    if (targetPos == null) {
        WebsocketPos.send(
                posId, FailedActionResponse(
                EnumWrapper(MessageKey.POS_OFFLINE.name, arrayOf(MessageKey.POS_OFFLINE), MessageKey::class),
                "Target POS is currently not connected to the server",
                "Target POS is currently not connected to the server", contextId
        )
        )
        return
    }

    // A non-empty transaction on the target pos ends the move here, before parking, with
    // TARGET_POS_HAS_NON_EMPTY_SALES_TRANSACTION.
    if (!getCurrentTransaction(targetPosId.toJavaUUID()).isEmpty) {
        WebsocketPos.send(
                posId, FailedActionResponse(
                EnumWrapper(
                        MessageKey.TARGET_POS_HAS_NON_EMPTY_SALES_TRANSACTION.name,
                        arrayOf(MessageKey.TARGET_POS_HAS_NON_EMPTY_SALES_TRANSACTION), MessageKey::class
                ),
                "", "", contextId
        )
        )
        return
    }

    KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .parkTransaction(currentTransaction).onSuccess {
                // This pos receives the parked state before the transaction is reopened.
                WebsocketPos.send(posId, TransactionUpdate(contextId, it.toPosTransaction(posId)))
            }.onFailure {
                handleError(it, posId)
                // Because onFailure is inline, this return leaves handle itself, so a failed park
                // stops the move before anything is opened.
                return
            }

    val transactionManager =
            KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value

    // Resolve the target pos from the cache, falling back to the master data database
    val targetPosUuid = targetPosId.toJavaUUID()
    val dao = Pos.dao
    val cachedPos = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Pos::class)) {
        posNext.objectsToCache[cloud.apiv3.model.Pos::class]
                ?.getOrNull(targetPosUuid) as? cloud.apiv3.model.Pos
    } else {
        null
    }
    // On a cache miss the pos is read from the master data database and cached only when the Pos
    // type is registered for caching. A pos found in neither place throws NextException instead of
    // sending a failure response.
    val targetPosRevision = cachedPos ?: dao.getById(targetPosUuid, posNext.masterDataDatabase)?.also { computed ->
        if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Pos::class)) {
            posNext.objectsToCache[cloud.apiv3.model.Pos::class]
                    ?.put(targetPosUuid, computed)
        }
    } ?: throw NextException(
            "Entry with $targetPosUuid not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR
    )
    val targetPosModel = Pos.apiConverter(targetPosRevision, posNext, false)

    // The copy carries the target pos model and, as parked, no lock, while the original
    // transaction stays untouched for the fallback below.
    transactionManager.openSalesTransaction(
            posId = targetPosId.toJavaUUID(),
            cashierId = cashierId,
            salesTransaction = currentTransaction.copy(pos = targetPosModel, salesTransactionLock = null)
    ).onSuccess { newTransaction ->
        WebsocketPos.send(
                targetPosId.toJavaUUID(), TransactionUpdate(contextId, newTransaction.toPosTransaction(posId))
        )
    }.onFailure { error ->
        handleError(error, posId)
        // Fallback: the transaction, as parked without its lock, is reopened on this pos, so a
        // failed move leaves the cashier working where they started. A failure here is only reported.
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
                .openSalesTransaction(
                        posId = posId, cashierId = cashierId,
                        salesTransaction = currentTransaction.copy(salesTransactionLock = null)
                ).onSuccess { resetTransaction ->
                    WebsocketPos.send(posId, TransactionUpdate(contextId, resetTransaction.toPosTransaction(posId)))
                }.onFailure { resetError ->
                    handleError(resetError, posId)
                }
    }
}
