/*
 * Keeps a local spool of finished sales transactions and end-of-day statements and pushes them to
 * the cloud API's point-of-sale endpoints. Each add method writes a spool row marked as waiting,
 * then starts a background run. Runs are serialized by a mutex; each one reads every spool row,
 * groups the rows by point of sale and exports them. A row whose export succeeds is deleted; a row
 * whose export fails is rewritten with the error text and left for the next run. Transactions go
 * in batches, up to 1000 per request, while end-of-day statements go one per request, and both
 * look up the coupled POS record for the point of sale.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.client.getPointsOfSale
import cloud.apiv3.client.models.ApiClientException
import cloud.apiv3.model.AddOrUpdateResult
import io.ktor.http.HttpStatusCode
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao
import net.selsania.korona.pos.next.core.data.store.dao.core.EndOfDayStatementArchiveDao
import net.selsania.korona.pos.next.core.data.store.dao.core.EndOfDayStatementSpoolDao
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionSpool
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionSpoolDao
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Export coordinator built on PosNextManager; it holds no per-call state besides the mutex, so
 * every export works from what is stored in the spool tables.
 */
class ExportManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?
) : PosNextManager(posNext) {

    private val logger: Logger = LoggerFactory.getLogger(ExportManager::class.java)

    /**
     *
     * Guards a spool run from start to end
     *
     */
    private val exportMutex: Mutex = Mutex()

    /**
     * Upper bound on how many spooled transactions go into one receipts request; 2500 rows for one
     * point of sale become three requests of 1000, 1000 and 500.
     */
    private val maxSpoolListSize: Int = 1000

    /**
     *
     * use this to add a [salesTransaction] to the Spool
     * then it will be exported to KORONA.studio
     *
     */
    suspend fun addFinishedSalesTransactionToSpool(salesTransaction: SalesTransaction, archived: Boolean = false) {
        // The spool row is written before the transaction row is removed, with a placeholder error
        // text that a failed export replaces with the real error.
        SalesTransactionSpoolDao.upsert(
            salesTransaction = salesTransaction,
            date = OffsetDateTime.now(),
            error = "waiting in queue for export...",
            dbCore = posNext.coreDatabase
        )
        // The transaction row is deleted only after the spool row is confirmed to exist, so the
        // transaction is moved rather than dropped; with archived set to true it stays in the
        // transaction table as well.
        if (SalesTransactionSpoolDao.existsById(salesTransaction.id, posNext.coreDatabase) && !archived) {
            SalesTransactionDao.deleteById(salesTransaction.id, posNext.coreDatabase)
        }
        // Returns as soon as the run is launched, so the caller does not wait for the export
        // result.
        runSpoolWithMutex()
    }

    /**
     *
     * use this to add a [statement] to the Spool
     * then it will be exported to KORONA.studio
     *
     */
    suspend fun addFinishedEndOfDayStatementToSpool(statement: EndOfDayStatement, posId: UUID) {
        // The archive copy is written first and is not removed by the export path, so the
        // statement stays in the archive after its spool row is deleted on success.
        EndOfDayStatementArchiveDao.upsert(
            posId = posId,
            eod = statement,
            dbCore = posNext.coreDatabase
        )
        EndOfDayStatementSpoolDao.upsert(
            posId = posId,
            id = statement.id,
            date = OffsetDateTime.now(),
            endOfDayStatement = statement,
            error = "waiting in queue for export...",
            dbCore = posNext.coreDatabase
        )
        runSpoolWithMutex()
    }

    private suspend fun exportFinishedTransactionsToStudio(
        transactions: List<SalesTransaction>,
        posId: UUID
    ): Boolean {
        // The spool rows are reloaded by id, so the request uses the stored copies; ids without a
        // spool row are left out.
        logger.info("Export transactions, count {}", transactions.size)
        val transactionsToExport =
            SalesTransactionSpoolDao.findByIds(ids = transactions.map { it.id }, dbCore = posNext.coreDatabase)
        try {
            // Without a coupled POS record the method reports success and changes nothing, so
            // these spool rows stay as they are and are tried again on the next run.
            val coupledPos = CoupledPosDao.findOneByPosId(posId, posNext.coreDatabase) ?: return true
            val results = transactionsToExport.map { spool ->
                spool.transaction.toApiv3().run {
                    // The nested reversed receipt is sent with its id cleared; every other field
                    // comes unchanged from toApiv3.
                    this.copy(
                        reversedReceipt = this.reversedReceipt?.copy(
                            id = null
                        )
                    )
                }
            }
            val response = posNext.cloudApiClient.getPointsOfSale().addPointOfSaleReceipts(
                pointOfSaleId = posId.toString(),
                requestBody = results
            ) {
                this.couplingId = coupledPos.coupledId.toString()
                // The coupling id ties the receipts to this point of sale's coupling, and receipt
                // numbers are sent without a prefix.
                this.disableReceiptNumberPrefix = true
            }
            // Results are matched back to spool rows by receipt number, not by id, because the
            // number is what each result carries here.
            getFailures(response).map { failedResponse ->
                logger.warn(
                    "Failed to export transaction to KORONA.studio for Number - {} - {}",
                    failedResponse.number,
                    failedResponse.message
                )
                val transactionSpool = transactionsToExport.first { it.transaction.number == failedResponse.number }
                SalesTransactionSpool(
                    transaction = transactionSpool.transaction,
                    date = OffsetDateTime.now(),
                    error = failedResponse.message
                )
            }.let {
                // Only the failed rows are rewritten, each with its own message and a fresh date;
                // results whose status is neither ERROR nor OK leave their rows untouched.
                SalesTransactionSpoolDao.batchUpsert(
                    salesTransactions = it,
                    dbCore = posNext.coreDatabase
                )
            }
            getSuccesses(response).map { successResponse ->
                val transactionSpool = transactionsToExport.first { it.transaction.number == successResponse.number }
                SalesTransactionSpoolDao.deleteById(
                    transactionId = transactionSpool.transaction.id,
                    dbCore = posNext.coreDatabase
                )
            }
            // True means the request itself went through, even if some receipts inside it were
            // rejected.
            return true
        } catch (exception: ApiClientException) {
            logger.error("An error occurred exporting transactions to KORONA.studio", exception)
            // The stored error text has the form "(status code) - message - response body", and
            // every row of the batch gets the same text.
            val debugErrorMessage = "(${exception.responseCode.value}) - ${exception.message} - ${exception.responseBody}"
            logger.debug("Message: $debugErrorMessage")
            transactionsToExport.map {
                SalesTransactionSpool(
                    transaction = it.transaction,
                    date = OffsetDateTime.now(),
                    error = debugErrorMessage
                )
            }.let {
                SalesTransactionSpoolDao.batchUpsert(
                    salesTransactions = it,
                    dbCore = posNext.coreDatabase
                )
            }
            return false
        } catch (exception: Exception) {
            logger.error("An error occurred exporting transaction to KORONA.studio", exception)
            // Any other exception also marks the whole batch as failed, storing only the exception
            // message.
            transactionsToExport.map {
                SalesTransactionSpool(
                    transaction = it.transaction,
                    date = OffsetDateTime.now(),
                    error = exception.message
                )
            }.let {
                SalesTransactionSpoolDao.batchUpsert(
                    salesTransactions = it,
                    dbCore = posNext.coreDatabase
                )
            }
            return false
        }
    }

    /**
     * Public so a single statement can be exported directly; the spool row is deleted on success
     * whether or not the statement arrived through the spool.
     */
    suspend fun exportFinishedEndOfDayStatementToStudio(
        endOfDayStatement: EndOfDayStatement,
        posId: UUID
    ): Boolean {
        logger.info("Export end of day statement with z-count {}", endOfDayStatement.zCount)
        try {
            val coupledPos = CoupledPosDao.findOneByPosId(posId, posNext.coreDatabase)
            // With no coupled POS record nothing is sent, control falls through to the deletion
            // below and the statement leaves the spool with true returned, unlike the transaction
            // path.
            if (coupledPos != null) {
                val result: List<AddOrUpdateResult> =
                    posNext.cloudApiClient.getPointsOfSale()
                        .addPointOfSaleEndOfDayStatements(
                            pointOfSaleId = posId.toString(),
                            requestBody = listOf(
                                endOfDayStatement.toApiv3().run {
                                    // Currency totals and payments are cleared before sending;
                                    // only the rest of the statement is exported.
                                    this.copy(
                                        currencyTotals = null,
                                        payments = null
                                    )
                                }
                            )) {
                            this.couplingId = coupledPos.coupledId.toString()
                        }
                // Only the first failure is looked at; it is rethrown as a BadRequest client
                // exception so the catch below records it on the spool row like any other API
                // error.
                getFailures(result).firstOrNull()?.let {
                    if (it.status?.knownValue == AddOrUpdateResult.StatusEnum.ERROR) {
                        throw ApiClientException(
                            responseCode = HttpStatusCode.BadRequest,
                            message = it.message ?: "",
                            responseBody = it.message ?: ""
                        )
                    }
                }
            }
        } catch (exception: ApiClientException) {
            logger.error(
                "An error occurred exporting end of day statement, z-count {} to KORONA.studio",
                endOfDayStatement.zCount,
                exception
            )
            val debugErrorMessage = "(${exception.responseCode.value}) - ${exception.message} - ${exception.responseBody}"
            logger.debug("Message: $debugErrorMessage")
            EndOfDayStatementSpoolDao.upsert(
                posId = posId,
                id = endOfDayStatement.id,
                date = OffsetDateTime.now(),
                endOfDayStatement = endOfDayStatement,
                error = debugErrorMessage,
                dbCore = posNext.coreDatabase
            )
            return false
        } catch (exception: Exception) {
            logger.error(
                "An error occurred exporting end of day statement, z-count {} to KORONA.studio",
                endOfDayStatement.zCount,
                exception
            )
            EndOfDayStatementSpoolDao.upsert(
                posId = posId,
                id = endOfDayStatement.id,
                date = OffsetDateTime.now(),
                endOfDayStatement = endOfDayStatement,
                error = exception.message,
                dbCore = posNext.coreDatabase
            )
            return false
        }
        // Reached only when no exception was raised, so a failed statement keeps its spool row
        // with the error text.
        EndOfDayStatementSpoolDao.deleteById(
            statementId = endOfDayStatement.id,
            dbCore = posNext.coreDatabase
        )
        return true
    }

    /**
     * Transactions are exported before end-of-day statements within one run.
     */
    private suspend fun spoolFailedDataSets() {
        spoolFailedSalesTransactions()
        spoolFailedEndOfDayStatements()
    }

    /**
     * A result whose status is null or not a known value counts as neither a failure nor a
     * success.
     */
    private fun getFailures(list: List<AddOrUpdateResult>) = list.filter {
        it.status?.knownValue == AddOrUpdateResult.StatusEnum.ERROR
    }

    private fun getSuccesses(list: List<AddOrUpdateResult>) = list.filter {
        it.status?.knownValue == AddOrUpdateResult.StatusEnum.OK
    }

    private suspend fun spoolFailedSalesTransactions() {
        val results = SalesTransactionSpoolDao.getAll(posNext.coreDatabase)
        // Builds a map from point-of-sale id to all spool rows for that point of sale; rows
        // A(pos1), B(pos2), C(pos1) give {pos1: [A, C], pos2: [B]}, and repeated keys just
        // overwrite with the same list.
        val mappedResults = results.associate { spool ->
            spool.transaction.pos.id to results.filter {
                it.transaction.pos.id == spool.transaction.pos.id
            }
        }
        if (results.isNotEmpty()) {
            logger.info("✓ spool ${results.size} transactions")
        }
        mappedResults.forEach { (posId, spools) ->
            logger.info("Spooling {} transactions for {}", spools.size, posId)
            // Each chunk becomes one receipts request; a failed request does not stop the
            // following chunks.
            spools.chunked(maxSpoolListSize).forEach {
                exportFinishedTransactionsToStudio(it.map { spool -> spool.transaction }, posId)
            }
        }
    }

    private suspend fun spoolFailedEndOfDayStatements() {
        val results = EndOfDayStatementSpoolDao.getAll(posNext.coreDatabase)
        val resultsMapped = results.associate { spool ->
            spool.posId to results.filter {
                it.posId == spool.posId
            }
        }
        if (results.isNotEmpty()) {
            logger.info("✓ spool ${results.size} end of day statements")
        }
        resultsMapped.forEach { (posId, spools) ->
            logger.info("Spooling {} end of day statements for {}", spools.size, posId)
            // Chunking does not batch here: every statement in a chunk is exported with its own
            // request.
            spools.chunked(maxSpoolListSize).forEach {
                it.forEach { spool ->
                    exportFinishedEndOfDayStatementToStudio(spool.endOfDayStatement, spool.posId)
                }
            }
        }
    }

    suspend fun runSpoolWithMutex() {
        // The lock is held for the whole spool run, so runs started in quick succession wait for
        // each other instead of exporting the same spool rows at once. This still returns before
        // the run finishes: the run uses its own IO scope with a SupervisorJob, detached from the
        // caller's scope.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            exportMutex.withLock {
                spoolFailedDataSets()
            }
        }
    }

}
