/*
 * Finds the current sales transaction for a POS id. It injects the TransactionManager from Koin
 * under the POS qualifier and passes the cashier id of that POS's websocket connection.
 */
package net.selsania.korona.pos.next.app.backend.utils

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager

import org.koin.java.KoinJavaComponent

suspend fun UUID.getCurrentTransaction(): SalesTransaction {
    val transactionManager: TransactionManager by KoinJavaComponent.inject(TransactionManager::class.java, Bootstrap.posNext.qualifier)
    return transactionManager.currentTransaction(this, WebsocketPos.get(this).cashierId)
}

/**
 * Both functions would compile to the same static JVM signature in this file's class, so this one
 * needs a distinct JVM name.
 */
@JvmName("getCurrentTransactionOf")
suspend fun getCurrentTransaction(posId: UUID): SalesTransaction = posId.getCurrentTransaction()
