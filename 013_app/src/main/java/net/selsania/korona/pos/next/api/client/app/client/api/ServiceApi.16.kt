package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema
import net.selsania.korona.pos.next.api.client.app.model.InputActionResultSchemaInterface

class ServiceApi {

    enum class PostPosTransactionsReprintSourceEnum {
        /**
         * The SerialName strings are what is sent on the wire, so a Kotlin constant can be renamed
         * freely but these strings must keep the server's exact spelling.
         */
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL;
    }

    enum class PostPosTransactionsReprintFormatEnum {
        @SerialName(value = "GIFT_RECEIPT") GIFT_RECEIPT,
        @SerialName(value = "RECEIPT") RECEIPT;
    }

    /**
     * NONE is an explicit value, separate from leaving the print mode null.
     */
    enum class PostPosTransactionsReprintPaymentTerminalReceiptPrintModeEnum {
        @SerialName(value = "BOTH") BOTH,
        @SerialName(value = "CUSTOMER_RECEIPT") CUSTOMER_RECEIPT,
        @SerialName(value = "MERCHANT_RECEIPT") MERCHANT_RECEIPT,
        @SerialName(value = "NONE") NONE;
    }

    /**
     * @param source  (optional)
     * @param format  (optional)
     * @param paymentTerminalReceiptPrintMode  (optional)
     */
    data class PostPosTransactionsReprintParameter(
        var source: PostPosTransactionsReprintSourceEnum? = null,
        var format: PostPosTransactionsReprintFormatEnum? = null,
        var paymentTerminalReceiptPrintMode: PostPosTransactionsReprintPaymentTerminalReceiptPrintModeEnum? = null
    )

    /**
     * Only a 400 reply has a typed body here. For any other status response400Body stays null, so
     * callers must branch on httpStatus, not on whether a body exists.
     */
    data class PostPosTransactionsReprintResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response400Body: net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema? = null
    )

    /**
     * The body field to read depends on httpStatus: response200Body for 200, response400Body for
     * 400.
     */
    data class PostUtilSimulateInputActionResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,



        val response200Body: net.selsania.korona.pos.next.api.client.app.model.InputActionResultSchemaInterface? = null,

        val response400Body: net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema? = null
    )

    data class PostUtilSyncMasterDataResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response400Body: net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema? = null
    )

    data class PostUtilCashDrawerOpenResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response400Body: net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema? = null
    )
}
