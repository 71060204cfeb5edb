/*
 * Sends SaleToPOI requests to a payment terminal over one TCP connection as JSON, with each
 * message preceded by a 4-byte big-endian length. connect opens the socket and its two channels on
 * a new selector manager. sendRequest connects first if the socket is missing or closed, then
 * writes one framed request and waits for one framed response. login, logout and payment only
 * build request objects and hand them to sendRequest. The socket, channels and selector manager
 * are mutable fields shared by every call without locking, so concurrent calls on one instance
 * would interleave frames on the same channels.
 */
package net.selsania.korona.pos.payment.device.nexo

import io.github.oshai.kotlinlogging.KotlinLogging
import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.Socket
import io.ktor.network.sockets.aSocket
import io.ktor.network.sockets.isClosed
import io.ktor.network.sockets.openReadChannel
import io.ktor.network.sockets.openWriteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.cancel
import io.ktor.utils.io.close
import io.ktor.utils.io.readFully
import io.ktor.utils.io.writeFully
import io.ktor.utils.io.writeStringUtf8
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlin.text.Charsets
import java.io.ByteArrayOutputStream

/**
 * Client for NEXO TCP/IP connection to payment terminals
 */
class NexoTcpClient(
    private val host: String,
    private val port: Int = 22000,
    private val json: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
) {
    private val logger = KotlinLogging.logger {}
    private var socket: Socket? = null
    private var inputChannel: ByteReadChannel? = null
    private var outputChannel: ByteWriteChannel? = null
    // Kept so it can be closed before the next connect and in disconnect; otherwise each reconnect
    // would leave the previous manager open.
    private var activeSelectorManager: SelectorManager? = null

    /**
     * Connect to the terminal
     */
    suspend fun connect() {
        withContext(Dispatchers.IO) {
            try {
                // Only the manager from an earlier connect is closed here; the socket and channel
                // fields are simply replaced by the assignments below.
                activeSelectorManager?.close()
                val selectorManager = SelectorManager(Dispatchers.IO)
                activeSelectorManager = selectorManager
                val socketBuilder = aSocket(selectorManager).tcp()

                socket = socketBuilder.connect(host, port)
                inputChannel = socket?.openReadChannel()
                // autoFlush sends written bytes without waiting for an explicit flush.
                outputChannel = socket?.openWriteChannel(autoFlush = true)

                logger.info { "Connection to terminal $host:$port established" }
            } catch (e: Exception) {
                logger.error(e) { "Error connecting to terminal $host:$port" }
                // The manager created by this failed attempt is released before the exception is
                // rethrown to the caller.
                activeSelectorManager?.close()
                activeSelectorManager = null
                throw e
            }
        }
    }

    /**
     * Convert an integer to a byte array
     */
    private fun intToByteArray(value: Int): ByteArray {
        // Writes the most significant byte first, keeping the low 8 bits of each shift; 300
        // (0x0000012C) becomes [0x00, 0x00, 0x01, 0x2C].
        return ByteArray(4).apply {
            this[0] = (value shr 24).toByte()
            this[1] = (value shr 16).toByte()
            this[2] = (value shr 8).toByte()
            this[3] = value.toByte()
        }
    }

    /**
     * Convert a byte array to an integer
     */
    private fun byteArrayToInt(bytes: ByteArray): Int {
        // Each byte is masked with 0xFF before shifting to undo sign extension; otherwise a byte
        // 0x80 would become -128 and set every higher bit. [0x00, 0x00, 0x01, 0x2C] gives 300; a
        // first byte of 0x80 or more gives a negative value, which sendRequest rejects. The array
        // must hold at least 4 bytes.
        return (bytes[0].toInt() and 0xFF shl 24) or
               (bytes[1].toInt() and 0xFF shl 16) or
               (bytes[2].toInt() and 0xFF shl 8) or
               (bytes[3].toInt() and 0xFF)
    }

    /**
     * Send a request to the terminal and receive a response
     */
    suspend fun sendRequest(request: SaleToPOIRequest): SaleToPOIResponse {
        // Connects lazily, so callers may skip connect and also recover after disconnect.
        if (socket == null || socket?.isClosed == true) {
            connect()
        }

        return withContext(Dispatchers.IO) {
            try {
                // Serialize request to JSON
                val jsonRequest = json.encodeToString(SaleToPOIRequest.serializer(), request)
                logger.debug { "Sending request: $jsonRequest" }

                // Send message length as byte array (4 bytes)
                val messageLength = jsonRequest.encodeToByteArray().size
                // The prefix counts UTF-8 bytes, not characters, because the body is sent with
                // writeStringUtf8; "ä" is one character but two bytes.
                val lengthBytes = intToByteArray(messageLength)
                // With a null channel the safe call skips the write without raising an error.
                outputChannel?.writeFully(lengthBytes, 0, lengthBytes.size)

                // Send message
                outputChannel?.writeStringUtf8(jsonRequest)
                // One flush after both the prefix and the body sends the whole frame.
                outputChannel?.flush()

                // Read response length (4 bytes)
                val responseLengthBytes = ByteArray(4)
                // Suspends until exactly 4 bytes arrive. If the channel is null, the buffer stays
                // all zeros, so the length is 0, the loop is skipped and the empty-response
                // exception below is thrown.
                inputChannel?.readFully(responseLengthBytes, 0, 4)
                val responseLength = byteArrayToInt(responseLengthBytes)
                // A length whose top bit is set decodes as negative and is refused before any
                // buffer is sized.
                if (responseLength < 0) {
                    throw IllegalStateException("Invalid response length received from terminal: $responseLength")
                }

                // Read response in chunks so memory grows only with the data actually received
                val chunkSize = minOf(responseLength, 8192)
                // The buffer starts at most one chunk big and grows only as bytes are appended.
                val responseBuffer = ByteArrayOutputStream(chunkSize)
                val chunk = ByteArray(chunkSize)
                var remaining = responseLength
                while (remaining > 0) {
                    // For a 20000-byte response this reads 8192, then 8192, then 3616 bytes; only
                    // the last chunk is partial.
                    val count = minOf(remaining, chunk.size)
                    inputChannel?.readFully(chunk, 0, count)
                    responseBuffer.write(chunk, 0, count)
                    remaining -= count
                }
                val responseBytes = responseBuffer.toByteArray()
                // Only a zero-length response produces an empty string; it is turned into an
                // exception instead of being handed to the JSON decoder.
                val jsonResponse = String(responseBytes, Charsets.UTF_8).takeIf { it.isNotEmpty() }
                    ?: throw IllegalStateException("No response received from terminal")

                logger.debug { "Response received: $jsonResponse" }

                // Deserialize response
                json.decodeFromString<SaleToPOIResponse>(jsonResponse)
            } catch (e: Exception) {
                // Errors are logged and rethrown; the socket and channels are left as they are.
                logger.error(e) { "Error communicating with terminal" }
                throw e
            }
        }
    }

    /**
     * Close the connection to the terminal
     */
    suspend fun disconnect() {
        // Errors while closing are logged and not rethrown, so disconnect does not fail the
        // caller.
        withContext(Dispatchers.IO) {
            try {
                // The write side is closed before the read side is cancelled and the socket is
                // closed.
                outputChannel?.close()
                inputChannel?.cancel()
                socket?.close()
                logger.info { "Connection to terminal closed" }
            } catch (e: Exception) {
                logger.error(e) { "Error closing connection" }
            } finally {
                // Clears the fields even if closing failed, so the next sendRequest sees a null
                // socket and reconnects.
                socket = null
                inputChannel = null
                outputChannel = null
                activeSelectorManager?.close()
                activeSelectorManager = null
            }
        }
    }

    /**
     * Perform login at the terminal
     */
    suspend fun login(
        serviceID: String,
        saleID: String,
        poiID: String,
        operatorLanguage: String = "de",
        providerIdentification: String = "ExampleVendor",
        applicationName: String = "KORONA.pos",
        softwareVersion: String = "1.0.0"
    ): SaleToPOIResponse {
        // Get current date and time in ISO 8601 format
        val timestamp = kotlinx.datetime.Clock.System.now()
        // kotlinx.datetime Instant.toString yields an ISO-8601 UTC timestamp.
        val currentDateTime = timestamp.toString()

        // Only login sets protocolVersion explicitly; logout and payment take whatever default
        // MessageHeader declares.
        val request = SaleToPOIRequest(
            messageHeader = MessageHeader(
                protocolVersion = "3.1",
                messageClass = "Service",
                messageCategory = "Login",
                messageType = "Request",
                serviceID = serviceID,
                saleID = saleID,
                POIID = poiID
            ),
            loginRequest = LoginRequest(
                dateTime = currentDateTime,
                operatorLanguage = operatorLanguage,
                saleSoftware = SaleSoftware(
                    providerIdentification = providerIdentification,
                    applicationName = applicationName,
                    softwareVersion = softwareVersion
                ),
                saleTerminalData = SaleTerminalData(
                    terminalEnvironment = "Attended",
                    saleCapabilities = listOf(
                        "PrinterReceipt",
                        "CashierStatus",
                        "CashierError",
                        "CashierDisplay"
                    )
                )
            )
        )

        // The terminal's response is returned unchecked, so callers must inspect its result
        // themselves.
        return sendRequest(request)
    }

    /**
     * Perform logout at the terminal
     */
    suspend fun logout(serviceID: String, saleID: String, poiID: String): SaleToPOIResponse {
        // The logout body carries no fields; the header identifies the session.
        val request = SaleToPOIRequest(
            messageHeader = MessageHeader(
                messageClass = "Service",
                messageCategory = "Logout",
                messageType = "Request",
                serviceID = serviceID,
                saleID = saleID,
                POIID = poiID
            ),
            logoutRequest = LogoutRequest()
        )

        // As with login, the response is passed back unchanged.
        return sendRequest(request)
    }

    /**
     * Perform a payment
     */
    suspend fun payment(
        serviceID: String,
        saleID: String,
        poiID: String,
        transactionID: String,
        amount: String,
        currency: String = "EUR"
    ): SaleToPOIResponse {
        // Get current date and time in ISO 8601 format
        val timestamp = kotlinx.datetime.Clock.System.now()
        // This timestamp becomes the sale transaction's timeStamp.
        val currentDateTime = timestamp.toString()

        // amount is passed through as given, so formatting and decimal places are up to the
        // caller.
        val request = SaleToPOIRequest(
            messageHeader = MessageHeader(
                messageClass = "Service",
                messageCategory = "Payment",
                messageType = "Request",
                serviceID = serviceID,
                saleID = saleID,
                POIID = poiID
            ),
            paymentRequest = PaymentRequest(
                saleData = SaleData(
                    saleTransactionID = SaleTransactionID(
                        transactionID = transactionID,
                        timeStamp = currentDateTime
                    )
                ),
                paymentTransaction = PaymentTransaction(
                    amountsReq = AmountsReq(
                        currency = currency,
                        requestedAmount = amount
                    )
                ),
                paymentData = PaymentData(
                    paymentType = "Normal"
                )
            )
        )

        // Any exception from sendRequest propagates to the caller after being logged there.
        return sendRequest(request)
    }
}
