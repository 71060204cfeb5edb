/*
 * Registers a "util" group of POS service endpoints under the receiving Ktor route and attaches
 * OpenAPI documentation to each one through the swagger DSL's get and post builders. Each call
 * takes a relative path, then a documentation block giving tags, security scheme, operation id,
 * request shape and responses, then the handler produced by a factory call. The documentation
 * block only describes the endpoint, while the request is served by the handler passed as the last
 * argument. Of the nine distinct paths, eight are POST and print-preview is GET.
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
 * Works as an extension on Route, so the caller decides the prefix: if it is mounted under
 * "service", the first endpoint resolves to "service/util/sync-master-data". Each handler factory
 * call, such as syncMasterDataHandler(), is evaluated once here while the route tree is built, so
 * the object it returns serves every later request to that path.
 */
fun Route.routeServiceApiUtil() { route("util") {
    // Documents no request body, only an empty 200 or a FailedServiceResponse on 400.
    post(
        "sync-master-data",
        {
            description = "Starts syncing the master data"
            tags = listOf("service")
            // Names the security scheme shown for this operation in the generated spec, and every
            // endpoint in this group repeats the same name, so renaming the scheme means editing
            // all nine blocks.
            securitySchemeName = "pos-bearer-auth"
            // Operation ids must stay unique across the spec; all but postUtilScannerCommand
            // follow the method, then "Util", then the camel-cased path, while that one drops the
            // "barcode" part of its path.
            operationId = "postUtilSyncMasterData"
            // Each entry pairs a status code with its documentation; the 400 entry carries a
            // FailedServiceResponse whose content identifies what went wrong.
            response {
                HttpStatusCode.OK to { description = "Success" }
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                    body<FailedServiceResponse> {
                        description = "The identifier of what gone wrong"
                    }
                }
            }
        },
        syncMasterDataHandler()
    )

    // Has the same documented contract as sync-master-data: no request body, an empty 200, and a
    // FailedServiceResponse on 400.
    post(
        "cash-drawer/open",
        {
            description = "Endpoint for opening cash drawer manually"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postUtilCashDrawerOpen"
            response {
                HttpStatusCode.OK to { description = "Success" }
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                    body<FailedServiceResponse> {
                        description = "The identifier of what gone wrong"
                    }
                }
            }
        },
        cashDrawerOpenHandler()
    )

    // Success returns no body, so the rendered output is only available through print-preview.
    post("print", {
        description = "Endpoint for printing a custom HTML5 page with CSS 2.1"
        tags = listOf("service")
        securitySchemeName = "pos-bearer-auth"
        operationId = "postUtilPrint"

        // Combines a query flag with a raw HTML string body rather than a JSON model.
        request {
            // By its description, an absent flag counts as true, so only the HTML body is sent and
            // the template supplies the rest; with false the caller sends a whole document. This
            // text is duplicated verbatim in print-preview, so edits should touch both.
            queryParameter<Boolean>("usePrintTemplate") {
                description =
                    "Determines whether to use the CustomPrint.ftl print template or not (default = true). " +
                    "If set to true, you only need to pass the body of the HTML to be printed. " +
                    "If set to false, you will need to pass the whole HTML document."
            }
            body<String> {
                description = "The HTML to print"
                mediaType(ContentType.Text.Html)
            }
        }
        response {
            HttpStatusCode.OK to { description = "Success" }
            HttpStatusCode.BadRequest to {
                description = "Bad request"
                body<FailedServiceResponse> {
                    description = "The identifier of what gone wrong"
                }
            }
        }
    }, printHandler())

    get("print-preview", {
        description = "Endpoint for rendering a print preview for a custom HTML5 page with CSS 2.1"
        tags = listOf("service")
        securitySchemeName = "pos-bearer-auth"
        operationId = "getUtilPrintPreview"

        // Mirrors the print request exactly, with only the body description differing.
        request {
            queryParameter<Boolean>("usePrintTemplate") {
                description =
                    "Determines whether to use the CustomPrint.ftl print template or not (default = true). " +
                    "If set to true, you only need to pass the body of the HTML to be printed. " +
                    "If set to false, you will need to pass the whole HTML document."
            }
            body<String> {
                description = "The HTML for print preview"
                mediaType(ContentType.Text.Html)
            }
        }
        response {
            // Unlike print, success returns a PrintPreview serialized as JSON instead of an empty
            // response.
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
    }, printPreviewHandler())

    post("log-message", {
        description = "Endpoint for logging a message for a given Log-Level"
        tags = listOf("service")
        securitySchemeName = "pos-bearer-auth"
        operationId = "postUtilLogMessage"
        request {
            // The message and its level arrive together in one JSON object.
            body<LogMessageRequest> {
                description = "The message and the Log-Level to log a message."
                mediaType(ContentType.Application.Json)
            }
        }
        response {
            HttpStatusCode.OK to { description = "Success" }
            // Unlike the other endpoints, this 400 documents no body, so the generated spec
            // promises no FailedServiceResponse here.
            HttpStatusCode.BadRequest to { description = "Bad request" }
        }
    }, logMessageHandler())

    // Takes the counted amount for one payment method and answers with the difference between that
    // amount and the calculated one.
    post("check-difference/payment-method", {
        description = "Endpoint for checking the total difference between a cash counting and the calculated amount"
        tags = listOf("service")
        securitySchemeName = "pos-bearer-auth"
        operationId = "postUtilCheckDifferencePaymentMethod"
        request {
            body<CheckDifferencePaymentMethod> {
                description = "The counted amount for the specific payment method"
                mediaType(ContentType.Application.Json)
            }
        }
        response {
            HttpStatusCode.OK to {
                description = "Success"
                body<CheckDifferencePaymentMethodResult> {
                    description = "The difference between the counted amount and the calculated amount"
                    mediaType(ContentType.Application.Json)
                }
            }
            // This is the only 400 with a specific description, and the only error body that
            // declares a JSON media type.
            HttpStatusCode.BadRequest to {
                description = "Counting out of bounds"
                body<FailedServiceResponse> {
                    description = "The identifier of what gone wrong"
                    mediaType(ContentType.Application.Json)
                }
            }
        }
    }, checkDifferencePaymentMethodHandler())

    // The signal light, payment terminal and barcode scanner endpoints share one shape: a JSON
    // command body, an empty 200, and a FailedServiceResponse on 400, with only the body type and
    // handler differing.
    post("signal-light/state", {
        description = "Endpoint for setting signal light state"
        tags = listOf("service")
        securitySchemeName = "pos-bearer-auth"
        operationId = "postUtilSignalLightState"
        request {
            body<SignalLightState> {
                description = "The signal light state that should be set"
                mediaType(ContentType.Application.Json)
            }
        }
        response {
            HttpStatusCode.OK to { description = "Success" }
            HttpStatusCode.BadRequest to {
                description = "Bad request"
                body<FailedServiceResponse> {
                    description = "The identifier of what gone wrong"
                }
            }
        }
    }, signalLightStateHandler())

    // Takes a PaymentTerminalAction selecting the special terminal action to perform.
    post("payment-terminal/action", {
        description = "Endpoint for performing a special payment terminal action"
        tags = listOf("service")
        securitySchemeName = "pos-bearer-auth"
        operationId = "postUtilPaymentTerminalAction"
        request {
            body<PaymentTerminalAction> {
                description = "The payment terminal action that should be performed"
                mediaType(ContentType.Application.Json)
            }
        }
        response {
            HttpStatusCode.OK to { description = "Success" }
            HttpStatusCode.BadRequest to {
                description = "Bad request"
                body<FailedServiceResponse> {
                    description = "The identifier of what gone wrong"
                }
            }
        }
    }, paymentTerminalActionHandler())

    // The path says "barcode-scanner", while the body type and operation id use the shorter
    // ScannerCommand name.
    post("barcode-scanner/command", {
        description = "Endpoint for sending a command to a controllable barcode scanner"
        tags = listOf("service")
        securitySchemeName = "pos-bearer-auth"
        operationId = "postUtilScannerCommand"
        request {
            body<ScannerCommand> {
                description = "The scanner command that should be sent"
                mediaType(ContentType.Application.Json)
            }
        }
        response {
            HttpStatusCode.OK to { description = "Success" }
            HttpStatusCode.BadRequest to {
                description = "Bad request"
                body<FailedServiceResponse> {
                    description = "The identifier of what gone wrong"
                }
            }
        }
    }, scannerCommandHandler())
} }
