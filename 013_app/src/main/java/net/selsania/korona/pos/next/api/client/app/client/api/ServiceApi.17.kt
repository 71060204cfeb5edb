package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import net.selsania.korona.pos.next.api.client.app.model.CheckDifferencePaymentMethodResultSchema
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema

// Nested holder types for the utility endpoints (print, print preview, log message,
// payment method check and signal light state). Each holds the parameters or the
// status, headers and bodies of one response.
class ServiceApi {

    /**
     * usePrintTemplate defaults to null, which is distinct from false and leaves the choice unset.
     */
    data class PostUtilPrintParameter(
        var usePrintTemplate: Boolean? = null
    )

    data class PostUtilPrintResponse(

        val httpStatus: HttpStatusCode,
        val headers:Map<String, List<String>>,

        val response400Body: FailedServiceResponseSchema? = null
    )

    data class GetUtilPrintPreviewParameter(
        var usePrintTemplate: Boolean? = null
    )

    /**
     * Body fields default to null, so a holder can carry status and headers with no body at all.
     * Check httpStatus before reading response200Body or response400Body.
     */
    data class GetUtilPrintPreviewResponse(

        val httpStatus: HttpStatusCode,
        val headers:Map<String, List<String>>,

        val response200Body: PrintPreviewSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )

    /**
     * This has no body field, so the status and headers are the whole result of a log message
     * call.
     */
    data class PostUtilLogMessageResponse(

        val httpStatus: HttpStatusCode,
        val headers:Map<String, List<String>>

    )

    data class PostUtilCheckDifferencePaymentMethodResponse(

        val httpStatus: HttpStatusCode,
        val headers:Map<String, List<String>>,

        val response200Body: CheckDifferencePaymentMethodResultSchema? = null,
        val response400Body: FailedServiceResponseSchema? = null
    )

    data class PostUtilSignalLightStateResponse(

        val httpStatus: HttpStatusCode,
        val headers:Map<String, List<String>>,

        val response400Body: FailedServiceResponseSchema? = null
    )

}
