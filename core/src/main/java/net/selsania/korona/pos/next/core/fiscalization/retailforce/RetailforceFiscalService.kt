/*
 * Connects one POS to a RetailForce fiscal client and keeps the fiscal data for its sales. setup
 * must run first, because it builds the client and fixes the fiscal unit, and every later call
 * goes through requireClient, which throws until then. commitSalesTransactionUpdate opens a
 * document once and saves its start data on the sale. finish, reached from the three commit
 * methods for a finished, voided or cancelled sale, reuses that start data to store the document
 * and saves the signed result. Both paths run on the IO dispatcher, store the changed sale through
 * the TransactionManager, and turn any failure into a logged FISCAL_GENERAL_ERROR result.
 */
package net.selsania.korona.pos.next.core.fiscalization.retailforce

import cloud.apiv3.model.wrapper.ByteArrayWrapper
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.RetailforceStartDocumentData
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalTransaction
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.FiscalUnitInitializationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.fiscalization.FiscalService
import net.selsania.korona.pos.next.core.fiscalization.germany.ClosedServiceState
import net.selsania.korona.pos.next.core.fiscalization.germany.FiscalServiceBackEndConfiguration
import net.selsania.korona.pos.next.core.fiscalization.germany.FiscalUnitServiceState
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory
import stubs.retailforce.RetailforceClient

/**
 * Fiscal service for the RetailForce fiscal client. The POS is the client's cash register (its id
 * is the client id): a sale's first update opens a fiscal document, and finishing, voiding or
 * cancelling the sale stores that document, which the client numbers and signs.
 */
class RetailforceFiscalService(
    val pos: Pos?,
    val posNext: PosNext,
) : FiscalService {

    private val logger = LoggerFactory.getLogger(RetailforceFiscalService::class.java)

    /**
     * Null until setup completes; requireClient turns the null into an error, so every fiscal call
     * made before setup fails.
     */
    private var client: RetailforceClient? = null
    /**
     * Replaced in setup. queryFiscalUnit returns it, and fiscalUnitReference builds each fiscal
     * transaction's unit reference from it.
     */
    private var fiscalUnit: FiscalUnit = FiscalUnit()

    /**
     * Evaluated on every access. Without a POS each access throws; inside the commit methods
     * runCatching catches it, so it becomes the generic fiscal error.
     */
    private val clientId: UUID
        get() = pos?.id ?: throw NextException("No value was present for type ${Pos::class.simpleName}.", MessageKey.GENERAL_ERROR)

    /**
     * The fiscal unit of the back end gives the client's address and credentials; without one the
     * pre-configuration of the POS does.
     */
    override suspend fun setup(fiscalServiceBackEndConfiguration: FiscalServiceBackEndConfiguration) {
        val unit = fiscalServiceBackEndConfiguration.fiscalUnit
        val preConfiguration = pos?.fiscalUnitPreConfiguration
        // Each of the three values falls back on its own, so a back-end unit that lacks only the
        // secret takes the secret from the pre-configuration and keeps its own address and key.
        val remoteUrl = unit?.remoteUrl ?: preConfiguration?.remoteUrl
        val apiKey = unit?.apiKey ?: preConfiguration?.apiKey
        val apiSecret = unit?.apiSecret ?: preConfiguration?.apiSecret
        // An empty back-end value is not null, so it does not fall back to the pre-configuration;
        // it ends up here and fails setup.
        if (remoteUrl.isNullOrEmpty() || apiKey.isNullOrEmpty() || apiSecret.isNullOrEmpty()) {
            throw FiscalUnitInitializationException(MessageKey.FISCAL_PRE_CONFIG_MISSING_OR_INCOMPLETE)
        }
        // The client is built and its status queried on the IO dispatcher. The field is assigned
        // only if both return without throwing, so a failed status call leaves the previous client
        // value in place.
        client = withContext(Dispatchers.IO) {
            RetailforceClient(remoteUrl, apiKey, apiSecret).also { it.clientStatus(clientId) }
        }
        // The number falls back to the client id and the name to RetailForce when the back-end
        // unit or its value is missing; remoteUrl is always the resolved address.
        fiscalUnit = (unit ?: FiscalUnit()).copy(
            remoteUrl = remoteUrl,
            number = unit?.number ?: clientId.toString(),
            name = unit?.name ?: "RetailForce",
        )
    }

    /**
     * Every fiscal call goes through this check, so before setup each call fails with
     * FISCAL_GENERAL_ERROR.
     */
    private fun requireClient(): RetailforceClient =
        client ?: throw NextException("Fiscal Service not initialized", MessageKey.FISCAL_GENERAL_ERROR)

    override fun queryFiscalUnit(): FiscalUnit {
        // The status result is discarded; only an exception from the call keeps the cached unit
        // from being returned.
        requireClient().clientStatus(clientId)
        return fiscalUnit
    }

    /**
     * The client checks itself; there is nothing to test from the POS side.
     */
    override suspend fun runSelfTest(posNext: PosNext) {
    }

    /**
     * A RetailForce service has no TSE states of its own.
     */
    override fun queryFiscalUnitState(): FiscalUnitServiceState = ClosedServiceState()

    /**
     * Opens the fiscal document when the sale gets its first position.
     */
    override suspend fun commitSalesTransactionUpdate(salesTransaction: SalesTransaction): Result<SalesTransaction> =
        withContext(Dispatchers.IO) {
            // Nothing is opened for an empty sale, and a sale that already has a start transaction
            // keeps it, so repeated updates open at most one document per sale.
            if (salesTransaction.isEmpty || salesTransaction.startFiscalTransaction != null) {
                return@withContext Result.success(salesTransaction)
            }
            runCatching {
                val start = requireClient().startDocument(clientId)
                val startTime = OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(start.fiscalDocumentStartTime), ZoneId.systemDefault())
                // The raw start data is kept beside the converted fields so that finish can
                // rebuild the DocumentStart; the document number is saved as text here and parsed
                // back with toLong there.
                store(
                    salesTransaction.copy(
                        startFiscalTransaction = FiscalTransaction(
                            id = UUID.randomUUID(),
                            clientId = clientId.toString(),
                            fiscalUnit = fiscalUnitReference(),
                            number = start.fiscalDocumentNumber,
                            startTime = startTime,
                            failed = false,
                            retailforceStartDocumentData = RetailforceStartDocumentData(
                                fiscalDocumentNumber = start.fiscalDocumentNumber.toString(),
                                fiscalDocumentStartTime = start.fiscalDocumentStartTime,
                                processStartTime = start.processStartTime,
                                cashRegisterId = start.cashRegisterId,
                                requestCompletionTime = OffsetDateTime.now(),
                            ),
                        )
                    )
                )
            }.recoverFailure()
        }

    /**
     * The three commit methods differ only in the document type they pass to finish.
     */
    override suspend fun commitSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> =
        finish(salesTransaction, RetailforceClient.DocumentType.RECEIPT)

    override suspend fun commitVoidSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> =
        finish(salesTransaction, RetailforceClient.DocumentType.VOID)

    override suspend fun commitCancelSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> =
        finish(salesTransaction, RetailforceClient.DocumentType.CANCELLATION)

    /**
     * Stores the document opened by the first update (opening it now when the sale had none) and
     * records the signed result as the sale's end fiscal transaction. A sale that already carries
     * one is returned unchanged, so it is never stored twice.
     */
    private suspend fun finish(
        salesTransaction: SalesTransaction,
        documentType: RetailforceClient.DocumentType,
    ): Result<SalesTransaction> = withContext(Dispatchers.IO) {
        // An existing end transaction means the document was already stored, so a repeated commit
        // returns early without contacting the client.
        if (salesTransaction.endFiscalTransaction != null) {
            return@withContext Result.success(salesTransaction)
        }
        runCatching {
            val client = requireClient()
            val startData = salesTransaction.startFiscalTransaction?.retailforceStartDocumentData
            // Without saved start data, for example when the first update failed, a document is
            // opened here, right before it is stored. That start is not kept on the sale, because
            // startData stays null.
            val start = startData?.let {
                RetailforceClient.DocumentStart(
                    it.fiscalDocumentNumber.toLong(),
                    it.fiscalDocumentStartTime,
                    it.processStartTime,
                    it.cashRegisterId
                )
            } ?: client.startDocument(clientId)
            // A cancellation is sent with a zero total and no payments. Other types send the
            // sale's gross total, or zero when gross is null, and one entry for each sale payment.
            val result = client.storeDocument(
                clientId,
                RetailforceClient.Document(
                    documentNumber = salesTransaction.number,
                    documentType = documentType,
                    start = start,
                    total = if (documentType == RetailforceClient.DocumentType.CANCELLATION) BigDecimal.ZERO
                    else salesTransaction.total.gross ?: BigDecimal.ZERO,
                    payments = if (documentType == RetailforceClient.DocumentType.CANCELLATION) emptyList()
                    else salesTransaction.payments.map {
                        // A payment without a currency is sent with an empty currency key.
                        RetailforceClient.DocumentPayment(it.paymentMethod.name, it.currency?.key ?: "", it.amount)
                    },
                )
            )
            // The signed result becomes the end transaction. Its start and finish instants are
            // converted to offset times in the system zone, and the start data is copied over
            // unchanged.
            store(
                salesTransaction.copy(
                    endFiscalTransaction = FiscalTransaction(
                        id = UUID.randomUUID(),
                        clientId = clientId.toString(),
                        fiscalUnit = fiscalUnitReference(),
                        number = result.fiscalDocumentNumber,
                        signatureCounter = result.signatureCounter,
                        signature = ByteArrayWrapper(result.signature),
                        processType = result.processType,
                        processData = result.processData,
                        startTime = OffsetDateTime.ofInstant(result.startTime, ZoneId.systemDefault()),
                        finishTime = OffsetDateTime.ofInstant(result.finishTime, ZoneId.systemDefault()),
                        printQrCode = result.qrCode,
                        failed = false,
                        retailforceStartDocumentData = startData,
                    )
                )
            )
        }.recoverFailure()
    }

    /**
     * The name falls back to the number, and both fall back to an empty string, so a unit numbered
     * "7" without a name is referenced with "7" as both number and name.
     */
    private fun fiscalUnitReference() = ModelReference(fiscalUnit.id, fiscalUnit.number ?: "", fiscalUnit.name ?: fiscalUnit.number ?: "")

    /**
     * The changed sale is stored before it is handed back, as for the German TSE.
     */
    private fun store(salesTransaction: SalesTransaction): SalesTransaction =
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .updateLockedTransactionAndDB(salesTransaction)

    /**
     * The original exception is logged and then replaced by a NextException with
     * FISCAL_GENERAL_ERROR, so callers never see the cause; a success passes through unchanged.
     */
    private fun Result<SalesTransaction>.recoverFailure(): Result<SalesTransaction> = onFailure {
        logger.error(it.message, it)
    }.fold({ Result.success(it) }, { Result.failure(NextException(MessageKey.FISCAL_GENERAL_ERROR)) })
}
