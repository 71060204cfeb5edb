package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema

class ServiceApi {

    /**
     * response400Body defaults to null, so a null body alone does not mean the call succeeded;
     * check httpStatus first. Each header name maps to all of its values.
     */
    data class PostUtilPaymentTerminalActionResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * Same shape as the payment terminal response: read httpStatus before relying on a missing
     * response400Body.
     */
    data class PostUtilScannerCommandResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * Each endpoint gets its own enum even where the values match, so one type cannot be passed to
     * another endpoint's parameter without mapping.
     */
    enum class GetCustomerOrdersSortDirectionEnum {
        /**
         * SerialName fixes the serialized string, so renaming a constant leaves that string
         * unchanged.
         */
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING
    }

    enum class GetEndOfDayStatementsSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL
    }

    enum class GetEndOfDayStatementByIdPrintPreviewSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL
    }

    enum class GetPosTransactionsParkedSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING
    }

    enum class GetPosTransactionsBookedSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL
    }

    enum class GetPosTransactionsBookedSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING
    }

    enum class PostPosTransactionsVoidSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL
    }

    enum class PostPosTransactionsVoidActionEnum {
        @SerialName(value = "REVERSE") REVERSE,
        @SerialName(value = "VOID") VOID
    }

    enum class GetPosTransactionsPrintPreviewSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL
    }

    enum class GetPosTransactionsPrintPreviewFormatEnum {
        @SerialName(value = "GIFT_RECEIPT") GIFT_RECEIPT,
        @SerialName(value = "RECEIPT") RECEIPT
    }

    enum class PostPosTransactionsReprintSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL
    }

    enum class PostPosTransactionsReprintFormatEnum {
        @SerialName(value = "GIFT_RECEIPT") GIFT_RECEIPT,
        @SerialName(value = "RECEIPT") RECEIPT
    }

    enum class PostPosTransactionsReprintPaymentTerminalReceiptPrintModeEnum {
        @SerialName(value = "BOTH") BOTH,
        @SerialName(value = "CUSTOMER_RECEIPT") CUSTOMER_RECEIPT,
        @SerialName(value = "MERCHANT_RECEIPT") MERCHANT_RECEIPT,
        @SerialName(value = "NONE") NONE
    }
}
