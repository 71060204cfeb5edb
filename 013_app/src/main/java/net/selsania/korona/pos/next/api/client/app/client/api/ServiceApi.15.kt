package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema

class ServiceApi(
) {

    /**
     * Each header name maps to a list because a header can repeat.
     */
    data class GetPosTransactionsBookedResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ServicePagePosTransactionSchema? = null
    )

    data class PostPosTransactionsVoidParameter(
        var source: PostPosTransactionsVoidSourceEnum? = null,
        var action: PostPosTransactionsVoidActionEnum? = null
    )

    /**
     * There is no success body field, so after a void only httpStatus and headers describe a
     * successful result.
     */
    data class PostPosTransactionsVoidResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response400Body: FailedServiceResponseSchema? = null
    )

    enum class PostPosTransactionsVoidSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL
    }

    enum class PostPosTransactionsVoidActionEnum {
        @SerialName(value = "REVERSE") REVERSE,
        @SerialName(value = "VOID") VOID
    }

    data class GetPosTransactionsPrintPreviewParameter(
        /* The source of the transaction */
        var source: GetPosTransactionsPrintPreviewSourceEnum? = null,
        /* The print preview format */
        var format: GetPosTransactionsPrintPreviewFormatEnum? = null
    )

    /**
     * Both bodies default to null, so a result built from status and headers alone is valid.
     */
    data class GetPosTransactionsPrintPreviewResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: PrintPreviewSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
    * The source of the transaction
    *
    * Values: BACKOFFICE,LOCAL
    */
    enum class GetPosTransactionsPrintPreviewSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL
    }

    /**
    * The print preview format
    *
    * Values: GIFT_RECEIPT,RECEIPT
    */
    enum class GetPosTransactionsPrintPreviewFormatEnum {
        @SerialName(value = "GIFT_RECEIPT") GIFT_RECEIPT,
        @SerialName(value = "RECEIPT") RECEIPT
    }

}
