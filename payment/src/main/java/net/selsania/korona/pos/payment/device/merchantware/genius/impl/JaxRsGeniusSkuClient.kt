/*
 * Drives a Genius payment device over HTTP by turning each Genius operation into one GET request
 * whose query string names the action and asks for a JSON reply. The JSON reply is read into the
 * matching result type. Instances come only from create, and init builds a single WebTarget from
 * the given URI. Each method derives a new target from it with path and query parameters, so the
 * shared base target stays unchanged between calls. Before sending, order and item identifiers are
 * shortened to their last characters, descriptions to their first 35, and money values are rounded
 * to two decimals. Every request runs inside withContext(Dispatchers.IO), so callers on other
 * dispatchers are not blocked by the network call.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius.impl

import jakarta.ws.rs.client.Client
import jakarta.ws.rs.client.WebTarget
import jakarta.ws.rs.core.MediaType
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.selsania.korona.pos.payment.device.merchantware.genius.CancelResult
import net.selsania.korona.pos.payment.device.merchantware.genius.Genius
import net.selsania.korona.pos.payment.device.merchantware.genius.OrderEndResult
import net.selsania.korona.pos.payment.device.merchantware.genius.OrderItemResult
import net.selsania.korona.pos.payment.device.merchantware.genius.OrderStartResult
import net.selsania.korona.pos.payment.device.merchantware.genius.StatusResult
import net.selsania.korona.pos.payment.device.merchantware.genius.TransactionResult
import net.selsania.korona.pos.payment.device.merchantware.genius.UpdateTotalResult

/**
 * Implements Genius on top of a JAX-RS Client; the constructor is private, so create is the only
 * way in.
 */
class JaxRsGeniusSkuClient private constructor(client: Client, targetUri: URI) : Genius {

    /**
     * Base target for every request; JAX-RS path and queryParam return new WebTarget instances, so
     * per-call parameters never build up on this field.
     */
    private val target: WebTarget

    companion object {
        private const val ACTION = "Action"
        private const val TRANSPORT_KEY = "TransportKey"
        private const val FORMAT = "Format"
        private const val JSON = "JSON"
        private const val ORDER = "Order"

        fun create(client: Client, targetUri: URI) : JaxRsGeniusSkuClient {
            return JaxRsGeniusSkuClient(client, targetUri)
        }

        /**
         * Keeps the first maxLenth characters and passes null through unchanged. For example, a
         * 40-character name cut to 35 loses its last 5 characters; a string of exactly maxLenth
         * comes back with the same content.
         */
        private fun cutEnd(str: String?, maxLenth: Int): String? {
            var str = str
            if (str != null && str.length >= maxLenth) {
                str = str.substring(0, maxLenth)
            }
            return str
        }

        /**
         * Keeps the last maxLenth characters, so the end of an identifier survives. For example,
         * "123456789012" cut to 8 gives "56789012". Null and shorter strings come back unchanged.
         */
        private suspend fun cutFront(str: String?, maxLenth: Int): String? {
            var str = str
            if (str != null && str.length >= maxLenth) {
                str = str.substring(Math.max(0, str.length - maxLenth))
            }
            return str
        }

        /**
         * Rounds half up to two decimals, so 1.005 becomes 1.01 and 3 becomes 3.00. A null becomes
         * BigDecimal.ZERO, whose scale is 0, so it is sent as "0" rather than "0.00".
         */
        private suspend fun normalizeNumber(number: BigDecimal?) = number?.setScale(2, RoundingMode.HALF_UP)
                ?: BigDecimal.ZERO

    }

    init {
        this.target = client.target(targetUri)
    }

    /**
     * Adds one SKU line to the order and sends the new order total and tax along with it. Quantity
     * is first normalized, then rounded to a whole number, so 2.5 is sent as 3 and null as 0.
     */
    override suspend fun addItem(
        order: String?,
        sku: String?,
        itemId: String?,
        number: String?,
        name: String?,
        quantity: BigDecimal?,
        amount: BigDecimal?,
        taxAmount: BigDecimal?,
        totalAmount: BigDecimal?,
        totalTaxAmount: BigDecimal?) = withContext(Dispatchers.IO) {
        target.path("/v1/pos")
            .queryParam(ACTION, "AddItem")
            .queryParam(ORDER, cutFront(order, 8))
            .queryParam("ItemID", cutFront(itemId, 8))
            .queryParam("Type", "Sku")
            .queryParam("TypeValue", sku)
            .queryParam("UPC", cutFront(number, 32))
            .queryParam("Quantity", normalizeNumber(quantity).setScale(0, RoundingMode.HALF_UP))
            .queryParam("Description", cutEnd(name, 35))
            .queryParam("Amount", normalizeNumber(amount))
            .queryParam("TaxAmount", normalizeNumber(taxAmount))
            .queryParam("OrderTotal", normalizeNumber(totalAmount))
            .queryParam("OrderTax", normalizeNumber(totalTaxAmount))
            .queryParam("Category", "None")
            .queryParam(FORMAT, JSON)
            .request(MediaType.APPLICATION_JSON_TYPE)
            .get(OrderItemResult::class.java)
    }

    /**
     * Sends the Cancel action with no order or item data; the device's reply is read as a
     * CancelResult.
     */
    override suspend fun cancel() = withContext(Dispatchers.IO) {
        target.path("/v1/pos")
            .queryParam(ACTION, "Cancel")
            .queryParam(FORMAT, JSON)
            .request(MediaType.APPLICATION_JSON_TYPE)
            .get(CancelResult::class.java)
    }

    /**
     * Polls device state with the Status action and reads the reply as a StatusResult.
     */
    override suspend fun checkStatus() = withContext(Dispatchers.IO) {
        target.path("/v1/pos")
            .queryParam(ACTION, "Status")
            .queryParam(FORMAT, JSON)
            .request(MediaType.APPLICATION_JSON_TYPE)
            .get(StatusResult::class.java)
    }

    /**
     * Builds the same line data as addItem but links it to another line through TargetItemID.
     * ItemID and UPC are passed as given here, without the cutFront limits that addItem applies.
     */
    override suspend fun discountItem(
        order: String?,
        sku: String?,
        itemId: String?,
        number: String?,
        name: String?,
        quantity: BigDecimal?,
        amount: BigDecimal?,
        taxAmount: BigDecimal?,
        totalAmount: BigDecimal?,
        totalTaxAmount: BigDecimal?,
        targetItemId: String?) = withContext(Dispatchers.IO) {
        target.path("/v1/pos")
            .queryParam(ACTION, "DiscountItem")
            .queryParam(ORDER, cutFront(order, 8))
            .queryParam("ItemID", itemId)
            .queryParam("TargetItemID", targetItemId)
            .queryParam("Type", "Sku")
            .queryParam("TypeValue", sku)
            .queryParam("UPC", number)
            .queryParam("Quantity", normalizeNumber(quantity).setScale(0, RoundingMode.HALF_UP))
            .queryParam("Description", cutEnd(name, 35))
            .queryParam("Amount", normalizeNumber(amount))
            .queryParam("TaxAmount", normalizeNumber(taxAmount))
            .queryParam("OrderTotal", normalizeNumber(totalAmount))
            .queryParam("OrderTax", normalizeNumber(totalTaxAmount))
            .queryParam("Category", "None")
            .queryParam(FORMAT, JSON)
            .request(MediaType.APPLICATION_JSON_TYPE)
            .get(OrderItemResult::class.java)
    }

    /**
     * Closes the order named by the last 8 characters of order, always reporting the external
     * payment type as Cash.
     */
    override suspend fun endSku(order: String?) = withContext(Dispatchers.IO) {
        target.path("/v1/pos")
            .queryParam(ACTION, "EndOrder")
            .queryParam(ORDER, cutFront(order, 8))
            .queryParam("ExternalPaymentType", "Cash")
            .queryParam(FORMAT, JSON)
            .request(MediaType.APPLICATION_JSON_TYPE)
            .get(OrderEndResult::class.java)
    }

    /**
     * Uses the /v2/pos path instead of /v1/pos, and the status-shaped reply is read as a
     * StatusResult.
     */
    override suspend fun initiateKeyedEntry() = withContext(Dispatchers.IO) {
        target.path("/v2/pos")
            .queryParam(ACTION, "InitiateKeyedEntry")
            .queryParam(FORMAT, JSON)
            .request(MediaType.APPLICATION_JSON_TYPE)
            .get(StatusResult::class.java)
    }

    /**
     * Sends the same InitiateKeyedEntry action as initiateKeyedEntry, with PaymentType=GIFT added.
     */
    override suspend fun initiateKeyedGiftEntry() = withContext(Dispatchers.IO) {
        target.path("/v2/pos")
            .queryParam(ACTION, "InitiateKeyedEntry")
            .queryParam("PaymentType", "GIFT")
            .queryParam(FORMAT, JSON)
            .request(MediaType.APPLICATION_JSON_TYPE)
            .get(StatusResult::class.java)
    }

    /**
     * Sends no Action parameter; the request carries only the transport key and the JSON format on
     * /v2/pos, and the reply is read as a TransactionResult.
     */
    override suspend fun initiateTransaction(transportKey: String?) = withContext(Dispatchers.IO) {
        target.path("/v2/pos")
            .queryParam(TRANSPORT_KEY, transportKey)
            .queryParam(FORMAT, JSON)
            .request(MediaType.APPLICATION_JSON_TYPE)
            .get(TransactionResult::class.java)
    }

    /**
     * Unlike the other methods, this one builds the request on the caller's dispatcher and moves
     * only the blocking get onto Dispatchers.IO. The log lines come before and after that call.
     */
    override suspend fun removeItem(
        order: String?,
        itemId: String?,
        totalAmount: BigDecimal?,
        totalTaxAmount: BigDecimal?
    ): OrderItemResult {
        JerseyGeniusClientFactory.LOG.fine("delete item")

        val delete = target.path("/v1/pos")
            .queryParam(ACTION, "DeleteItem")
            .queryParam(ORDER, cutFront(order, 8))
            .queryParam("OrderTotal", normalizeNumber(totalAmount))
            .queryParam("OrderTax", normalizeNumber(totalTaxAmount))
            .queryParam("TargetItemID", itemId)
            .queryParam(FORMAT, JSON)

        val request = delete.request(MediaType.APPLICATION_JSON_TYPE)
        val response = withContext(Dispatchers.IO) { request.get(OrderItemResult::class.java) }
        JerseyGeniusClientFactory.LOG.fine("delete item finihed.")
        return response
    }

    /**
     * Opens an order under the last 8 characters of order. The other order actions cut their order
     * argument the same way, so for the same input string they all send the same Order value.
     */
    override suspend fun startSku(order: String?) = withContext(Dispatchers.IO) {
        target.path("/v1/pos")
            .queryParam(ACTION, "StartOrder")
            .queryParam(ORDER, cutFront(order, 8))
            .queryParam(FORMAT, JSON)
            .request(MediaType.APPLICATION_JSON_TYPE)
            .get(OrderStartResult::class.java)
    }

    /**
     * Replaces the line named by TargetItemID. Unlike addItem, quantity is rounded straight to a
     * whole number without normalizeNumber, so a null quantity is not turned into 0 here.
     */
    override suspend fun updateItem(
        order: String?,
        number: String?,
        sku: String?,
        name: String?,
        quantity: BigDecimal?,
        amount: BigDecimal?,
        taxAmount: BigDecimal?,
        totalAmount: BigDecimal?,
        totalTaxAmount: BigDecimal?,
        targetItemId: String?) = withContext(Dispatchers.IO) {
        target.path("/v1/pos")
            .queryParam(ACTION, "UpdateItem")
            .queryParam(ORDER, cutFront(order, 8))
            .queryParam("Type", "Sku")
            .queryParam("TypeValue", sku)
            .queryParam("UPC", number)
            .queryParam("Quantity", quantity?.setScale(0, RoundingMode.HALF_UP))
            .queryParam("Description", cutEnd(name, 35))
            .queryParam("Amount", normalizeNumber(amount))
            .queryParam("TaxAmount", normalizeNumber(taxAmount))
            .queryParam("OrderTotal", normalizeNumber(totalAmount))
            .queryParam("OrderTax", normalizeNumber(totalTaxAmount))
            .queryParam("Category", "None")
            .queryParam("TargetItemID", targetItemId)
            .queryParam(FORMAT, JSON)
            .request(MediaType.APPLICATION_JSON_TYPE)
            .get(OrderItemResult::class.java)
    }

    /**
     * Sends only the new order total and tax for the shortened order, each rounded to two
     * decimals, and reads the reply as an UpdateTotalResult.
     */
    override suspend fun updateTotal(
        order: String?,
        totalAmount: BigDecimal?,
        totalTaxAmount: BigDecimal?
    ) = withContext(Dispatchers.IO) {
        target.path("/v1/pos")
            .queryParam(ACTION, "UpdateTotal")
            .queryParam(ORDER, cutFront(order, 8))
            .queryParam("OrderTotal", normalizeNumber(totalAmount))
            .queryParam("OrderTax", normalizeNumber(totalTaxAmount))
            .queryParam(FORMAT, JSON)
            .request(MediaType.APPLICATION_JSON_TYPE)
            .get(UpdateTotalResult::class.java)
    }
}
