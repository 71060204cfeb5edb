package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import net.selsania.korona.pos.next.api.client.app.model.EndOfDayStatementSchema
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema

// Response and parameter types for the end-of-day and intra-day statement calls.
class ServiceApi {

    /**
     * Both bodies are nullable so one type covers 200 and 400 outcomes; check httpStatus before
     * reading either.
     */
    data class PostEndOfDayStatementsResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String,List<String>>,
        val response200Body: EndOfDayStatementSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * A null source means no source value has been chosen.
     */
    data class GetEndOfDayStatementByIdPrintPreviewParameter (
        var source: GetEndOfDayStatementByIdPrintPreviewSourceEnum? = null
    )

    enum class GetEndOfDayStatementByIdPrintPreviewSourceEnum {
        @SerialName(value = "BACKOFFICE")
        BACKOFFICE,
        @SerialName(value = "LOCAL")
        LOCAL,
    }

    data class GetEndOfDayStatementByIdPrintPreviewResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String,List<String>>,
        val response200Body: PrintPreviewSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )
    /**
     * Intra-day results reuse EndOfDayStatementSchema as their 200 body.
     */
    data class PostIntraDayStatementsResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String,List<String>>,
        val response200Body: EndOfDayStatementSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )
}
