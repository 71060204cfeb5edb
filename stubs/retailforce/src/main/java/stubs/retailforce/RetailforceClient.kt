// Stand-in for the RetailForce fiscal client, an outside fiscal middleware that the core's
// RetailforceFiscalService hands its receipts to and that can't be had here. It runs in the
// process: per cash register (client id) it numbers the fiscal documents, keeps a signature
// counter and signs each stored document with HMAC-SHA256 under the configured API secret. The
// registers live in memory, one set per base URL, for as long as the process runs.
package stubs.retailforce

import java.math.BigDecimal
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class RetailforceClient(val baseUrl: String, private val apiKey: String, private val apiSecret: String) {

    /** What the fiscal client knows about one cash register. */
    data class ClientStatus(val clientId: UUID, val cashRegisterId: String, val lastFiscalDocumentNumber: Long, val signatureCounter: Long)

    /** The answer to a document start; the POS hands it back when it stores the document. */
    data class DocumentStart(
        val fiscalDocumentNumber: Long,
        val fiscalDocumentStartTime: Long,
        val processStartTime: Long,
        val cashRegisterId: String,
    )

    enum class DocumentType { RECEIPT, CANCELLATION, VOID }

    data class DocumentPayment(val name: String, val currencyCode: String, val amount: BigDecimal)

    data class Document(
        val documentNumber: String,
        val documentType: DocumentType,
        val start: DocumentStart,
        val total: BigDecimal,
        val payments: List<DocumentPayment>,
    )

    data class DocumentResult(
        val fiscalDocumentNumber: Long,
        val signatureCounter: Long,
        val processType: String,
        val processData: String,
        val startTime: Instant,
        val finishTime: Instant,
        val signature: ByteArray,
        val qrCode: String,
    )

    class RetailforceException(message: String) : RuntimeException(message)

    private class Register(val cashRegisterId: String) {
        var lastFiscalDocumentNumber = 0L
        var signatureCounter = 0L
        val open = mutableMapOf<Long, DocumentStart>()
    }

    private val registers = stores.getOrPut(baseUrl) { ConcurrentHashMap() }

    init {
        if (apiKey.isEmpty() || apiSecret.isEmpty()) throw RetailforceException("API key and secret are required")
    }

    private fun register(clientId: UUID) = registers.getOrPut(clientId) { Register(clientId.toString()) }

    fun clientStatus(clientId: UUID): ClientStatus = register(clientId).let {
        synchronized(it) { ClientStatus(clientId, it.cashRegisterId, it.lastFiscalDocumentNumber, it.signatureCounter) }
    }

    /** Opens a fiscal document and reserves its number. */
    fun startDocument(clientId: UUID): DocumentStart = register(clientId).let { register ->
        synchronized(register) {
            val now = Instant.now().toEpochMilli()
            DocumentStart(++register.lastFiscalDocumentNumber, now, now, register.cashRegisterId)
                .also { register.open[it.fiscalDocumentNumber] = it }
        }
    }

    /** Closes an opened document and signs it; a document that was never started is refused. */
    fun storeDocument(clientId: UUID, document: Document): DocumentResult = register(clientId).let { register ->
        synchronized(register) {
            val start = register.open.remove(document.start.fiscalDocumentNumber)
                ?: throw RetailforceException("Fiscal document ${document.start.fiscalDocumentNumber} was not started")
            val finish = Instant.now()
            val processData = buildString {
                append(document.documentType.name).append('^').append(document.total.toPlainString()).append('^')
                append(document.payments.joinToString("_") { "${it.amount.toPlainString()}:${it.name}:${it.currencyCode}" })
            }
            val counter = ++register.signatureCounter
            val signed = listOf(register.cashRegisterId, start.fiscalDocumentNumber, counter, start.fiscalDocumentStartTime,
                finish.toEpochMilli(), document.documentNumber, processData).joinToString(";")
            val signature = Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(apiSecret.toByteArray(), "HmacSHA256"))
                doFinal(signed.toByteArray())
            }
            DocumentResult(
                start.fiscalDocumentNumber, counter, "Beleg", processData,
                Instant.ofEpochMilli(start.fiscalDocumentStartTime), finish, signature,
                "$signed;${Base64.getEncoder().encodeToString(signature)}",
            )
        }
    }

    private companion object {
        val stores = ConcurrentHashMap<String, ConcurrentHashMap<UUID, Register>>()
    }
}
