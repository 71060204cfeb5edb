/*
 * Runs the info-text query in a new suspended Exposed transaction on the master data database, so
 * it can be awaited from coroutines.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.next.core.PosNext
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import org.jetbrains.exposed.sql.transactions.experimental.newSuspendedTransaction

internal suspend fun PosNext.loadInfoTexts(
  dao: DocumentDao<*>,
  filter: SqlExpressionBuilder.() -> Op<Boolean>,
): List<InfoText.Defined> =
  newSuspendedTransaction(db = masterDataDatabase) {
    // this@loadInfoTexts is needed because inside the block this refers to the Transaction.
    infoTextsTransaction(dao, filter, this@loadInfoTexts)
  }
