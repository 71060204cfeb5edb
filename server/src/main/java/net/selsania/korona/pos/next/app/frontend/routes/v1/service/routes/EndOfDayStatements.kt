/*
 * Declares the service API routes for end-of-day statements, with OpenAPI documentation attached
 * to each operation. Under "end-of-day-statements" it adds three operations: a paged GET listing,
 * a GET print preview by id, and a POST that runs a statement. Each `get`/`post` call takes two
 * arguments. The first is a documentation block describing tags, the bearer security scheme,
 * parameters and responses. The second is a request body that obtains a ServiceHandler and applies
 * it to the current call.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import java.util.UUID
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.OpenApiRequest
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.get
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.post
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.CashCounting
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.EndOfDayStatement
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.ServicePageEndOfDayStatement
import net.selsania.korona.pos.next.model.app.message.PrintPreview
import net.selsania.korona.pos.next.model.app.message.QuerySource

/**
 * Declares the required "source" query parameter in one place, so both GET operations describe it
 * identically. The POST operation does not declare it.
 */
private fun OpenApiRequest.querParameterSource() {
    queryParameter<QuerySource>("source"){
        description = "source of the end of day statement (BACKOFFICE: online, LOCAL: offline)"
        required = true
    }
}
fun Route.routeServiceApiEndOfDayStatements() {
    route("end-of-day-statements") {
        get("", {
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "getEndOfDayStatements"
            description = "Endpoint for querying the finished end of day statements for the pos"
            request {
                querParameterSource()
                // Both paging parameters are optional. Their defaults of 1 and 100 appear only in
                // the description text, and nothing in this block applies them.
                queryParameter<Int>("page") {
                    description = "number of the page to fetch (default: 1)"
                }

                queryParameter<Int>("size") {
                    description = "amount of objects to return per page (default: 100)"
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    body<ServicePageEndOfDayStatement> {
                        mediaType(ContentType.Application.Json)
                        description = "The page of finished end of day statements"
                    }
                }

                // The documentation states no response body for 400 on the listing, unlike the
                // other two operations.
                HttpStatusCode.BadRequest to {
                    description = "Failure"
                }

                // The listing is the only operation that documents 504 for an unreachable
                // backoffice. The other two operations document only 200 and 400.
                HttpStatusCode.GatewayTimeout to {
                    description = "Backoffice not reachable"
                }
            }
        }) {
            // The handler factory is called anew on each request, and the ServiceHandler it
            // returns is applied to the current request context.
            endOfDayStatementsGetHandler()(this)
        }
        get("/{id}/print-preview", {
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "getEndOfDayStatementByIdPrintPreview"
            description = "Endpoint for getting the print-preview of a specific end of day statement by id"
            request {
                querParameterSource()
                // The schema types the id as a UUID. It is a path parameter, so it is always
                // present when this route matches.
                pathParameter<UUID>("id") {
                    description = "The id of the end of day statement to preview"
                    required = true
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    body<PrintPreview> {
                        mediaType(ContentType.Application.Json)
                        description = "The rendered end of day statement as print-preview"
                    }
                }
                HttpStatusCode.BadRequest to {
                    description = "Bad Request"
                    body<FailedServiceResponse> {
                        mediaType(ContentType.Application.Json)
                        description = "The identifier for what gone wrong"
                    }
                }
            }

        }) {
            // This follows the same per-request pattern as the listing, using the local wrapper
            // defined below.
            printPreviewHandler()(this)
        }
        post("", {
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postEndOfDayStatements"
            description = "Endpoint for executing the end of day statement for the pos"

            request {
                // The JSON body is the cash counting described as required for each payment
                // method. The documentation declares no query parameters for this operation.
                body<CashCounting> {
                    mediaType(ContentType.Application.Json)
                    description = "The cash counting for each payment method, that is required."
                }
            }

            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    body<EndOfDayStatement> {
                        mediaType(ContentType.Application.Json)
                        description = "The result of the end of day statement"
                    }
                }

                HttpStatusCode.BadRequest to {
                    description = "Bad Request"
                    body<FailedServiceResponse> {
                        mediaType(ContentType.Application.Json)
                        description = "The identifier for what gone wrong"
                    }
                }
            }
        }) {
            // The POST handler is obtained and applied per request, the same way as the two GET
            // handlers.
            postEndOfDayStatementsHandler()(this)
        }
    }
}

/**
 * Wraps respondEndOfDayStatement in a ServiceHandler, so the print-preview route can invoke it in
 * the same factory-then-apply form as the other handlers.
 */
private fun printPreviewHandler(): ServiceHandler = { respondEndOfDayStatement() }
