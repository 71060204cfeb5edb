/*
 * Registers the service utility endpoints on a Ktor route, nesting them under a util path segment
 * and pairing each path and HTTP method with a documentation block and a handler value. Each
 * documentation block gives the swagger DSL a description, the service tag, the pos-bearer-auth
 * scheme, an operationId and the request and response shapes, while the trailing argument carries
 * the behaviour. Ten endpoints are declared: nine POST and one GET, and print-preview is served
 * under both methods. Only the POST print-preview handler is built in this file; the others come
 * from calls such as syncMasterDataHandler() whose results are passed straight into the
 * registration.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.get
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.post
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.CheckDifferencePaymentMethod
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.CheckDifferencePaymentMethodResult
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.LogMessageRequest
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.PaymentTerminalAction
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.ScannerCommand
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.SignalLightState
import net.selsania.korona.pos.next.model.app.message.PrintPreview

/**
 * Declared as an extension on Route, so every path below is relative to wherever the caller mounts
 * it; the full URL of sync-master-data is the caller's prefix followed by util/sync-master-data.
 */
fun Route.routeServiceApiUtil() {
    // Ktor's route builder adds util as a path segment for everything registered in this block.
    route("util") {
        /**
         * starts syncing the master data
         */
        post("sync-master-data", {
            description = "Starts syncing the master data"
            tags = listOf("service")
            // Every endpoint in this file uses this same scheme string, so the docs list one
            // security requirement for the whole util group.
            securitySchemeName = "pos-bearer-auth"
            // The operationIds are all distinct within this file, and OpenAPI requires them to be
            // unique across the document; for example, the two print-preview variants differ only
            // in their post or get prefix.
            operationId = "postUtilSyncMasterData"
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                }
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                    // Documents the error payload type returned with a 400, so clients can
                    // deserialize failures into FailedServiceResponse.
                    body<FailedServiceResponse> {
                        description = "The identifier of what gone wrong"
                    }
                }
            }
        }, syncMasterDataHandler())

        /**
         * Endpoint for opening the cash drawer manually
         */
        post("cash-drawer/open", {
            description = "Endpoint for opening cash drawer manually"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postUtilCashDrawerOpen"
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                }
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                    body<FailedServiceResponse> {
                        description = "The identifier of what gone wrong"
                    }
                }
            }
        },cashDrawerOpenHandler())

        /**
         * Endpoint for printing a custom HTML5 page with CSS Version 2.1
         */
        post("print",{
            description = "Endpoint for printing a custom HTML5 page with CSS 2.1"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postUtilPrint"
            request {
                // Declares the flag for the docs only; no required marker is set here, so the
                // documentation leaves it optional.
                queryParameter<Boolean>("usePrintTemplate") {
                    description =
                        "Determines whether to use the CustomPrint.ftl print template or not (default = true). If set to true, you only need to pass the body of the HTML to be printed. If set to false, you will need to pass the whole HTML document."
                }
                // The request body is raw HTML text rather than JSON, so clients must send the
                // markup as a plain string with an HTML content type.
                body<String> {
                    mediaType(ContentType.Text.Html)
                    description = "The HTML to print"
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                }
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                    body<FailedServiceResponse> {
                        description = "The identifier of what gone wrong"
                    }
                }
            }

        }, printHandler())

        /**
         * Endpoint for generating a preview of print
         */
        post("print-preview",{
            description = "Endpoint for rendering a print preview for a custom HTML5 page with CSS 2.1"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postUtilPrintPreview"
            request {
                queryParameter<Boolean>("usePrintTemplate") {
                    description =
                        "Determines whether to use the CustomPrint.ftl print template or not (default = true). If set to true, you only need to pass the body of the HTML to be printed. If set to false, you will need to pass the whole HTML document."
                }
                body<String> {
                    mediaType(ContentType.Text.Html)
                    description = "The HTML for print preview"
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    // Unlike print, the success response carries a JSON PrintPreview body, so
                    // clients receive rendered data instead of an empty 200.
                    body<PrintPreview> {
                        mediaType(ContentType.Application.Json)
                    }
                }
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                    body<FailedServiceResponse> {
                        description = "The identifier of what gone wrong"
                    }
                }
            }

        }, printPreviewHandler())

        /**
         * Deprecated GET variant of the print preview endpoint
         */
        get("print-preview",{
            // Sets the deprecated flag, which only affects the generated documentation; the GET
            // route is still registered and is served by getPrintPreviewHandler().
            deprecated = true
            description = "THIS ENDPOINT IS DEPRECATED USE POST util/print-preview"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "getUtilPrintPreview"
            request {
                queryParameter<Boolean>("usePrintTemplate") {
                    description =
                        "Determines whether to use the CustomPrint.ftl print template or not (default = true). If set to true, you only need to pass the body of the HTML to be printed. If set to false, you will need to pass the whole HTML document."
                }
                // Repeats the HTML body and the usePrintTemplate parameter of the POST variant, so
                // both methods document the same input contract.
                body<String> {
                    mediaType(ContentType.Text.Html)
                    description = "The HTML for print preview"
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    body<PrintPreview> {
                        mediaType(ContentType.Application.Json)
                    }
                }
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                    body<FailedServiceResponse> {
                        description = "The identifier of what gone wrong"
                    }
                }
            }

        }, getPrintPreviewHandler())

        /**
         * Endpoint for logging a message for a given Log-Level
         */
        post("log-message", {
            description = "Endpoint for logging a message for a given Log-Level"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postUtilLogMessage"
            request {
                // Takes a JSON LogMessageRequest, which carries both the text and the level,
                // instead of the HTML string used by the print endpoints.
                body<LogMessageRequest> {
                    mediaType(ContentType.Application.Json)
                    description = "The message and the Log-Level to log a message."
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                }
                // This 400 response declares no body, unlike the other endpoints here, so the docs
                // promise no FailedServiceResponse for log-message failures.
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                }
            }
        }, logMessageHandler())

        /**
         * Endpoint for checking the total difference between a cash counting and the calculated amount
         */
        post("check-difference/payment-method", {
            description = "Endpoint for checking the total difference between a cash counting and the calculated amount"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postUtilCheckDifferencePaymentMethod"
            request {
                // The request holds the counted amount for one payment method; the comparison
                // against the calculated amount happens in the handler, not in this declaration.
                body<CheckDifferencePaymentMethod> {
                    mediaType(ContentType.Application.Json)
                    description = "The counted amount for the specific payment method"
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    // A successful check returns the difference as a JSON
                    // CheckDifferencePaymentMethodResult, so a 200 is returned even when the
                    // counted and calculated amounts differ.
                    body<CheckDifferencePaymentMethodResult> {
                        mediaType(ContentType.Application.Json)
                        description = "The difference between the counted amount and the calculated amount"
                    }
                }
                HttpStatusCode.BadRequest to {
                    // The 400 here is documented as an out-of-bounds counting rather than a
                    // generic bad request, which separates an out-of-range count from the normal
                    // difference result.
                    description = "Counting out of bounds"
                    body<FailedServiceResponse> {
                        description = "The identifier of what gone wrong"
                        // This is the only FailedServiceResponse body in the file with an explicit
                        // JSON media type; the others leave the type to the DSL's default.
                        mediaType(ContentType.Application.Json)
                    }
                }
            }
        }, checkDifferencePaymentMethodHandler())

        /**
         * Endpoint for setting signal light state
         */
        post("signal-light/state", {
            description = "Endpoint for setting signal light state"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postUtilSignalLightState"
            request {
                // The requested SignalLightState arrives as JSON, and success is reported by a
                // bare 200 with no response body.
                body<SignalLightState> {
                    mediaType(ContentType.Application.Json)
                    description = "The signal light state that should be set"
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                }
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                    body<FailedServiceResponse> {
                        description = "The identifier of what gone wrong"
                    }
                }
            }
        }, signalLightStateHandler())

        /**
         * Endpoint for performing a special payment terminal action
         */
        post("payment-terminal/action", {
            description = "Endpoint for performing a special payment terminal action"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postUtilPaymentTerminalAction"
            request {
                // The action to perform is named in a JSON PaymentTerminalAction body, so this one
                // path covers every terminal action instead of one path per action.
                body<PaymentTerminalAction> {
                    mediaType(ContentType.Application.Json)
                    description = "The payment terminal action that should be performed"
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                }
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                    body<FailedServiceResponse> {
                        description = "The identifier of what gone wrong"
                    }
                }
            }
        }, paymentTerminalActionHandler())

        /**
         * Endpoint for sending a command to a controllable barcode scanner
         */
        post("barcode-scanner/command", {
            description = "Endpoint for sending a command to a controllable barcode scanner"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postUtilScannerCommand"
            request {
                // The command for the scanner is posted as a JSON ScannerCommand, and a bare 200
                // acknowledges it.
                body<ScannerCommand> {
                    mediaType(ContentType.Application.Json)
                    description = "The scanner command that should be sent"
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                }
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                    body<FailedServiceResponse> {
                        description = "The identifier of what gone wrong"
                    }
                }
            }
        }, scannerCommandHandler())
    }
}

/**
 * Wraps printPreviewRoute() in a lambda typed as ServiceHandler, so that call runs only when the
 * returned lambda is invoked, not when the routes are registered.
 */
private fun printPreviewHandler(): ServiceHandler = { printPreviewRoute() }
