/*
 * Builds an embedded CIO HTTP server that lists managed service programs under /sv and redirects
 * requests for /sv/<name>/... to the host and port of that service's execution.
 * serviceRedirectServer only creates the server; it does not start it. It installs JSON content
 * negotiation and routes every HTTP method on the tailcard path to redirectToService. That handler
 * reads the service's context from the manager on each request, so status and port changes take
 * effect without rebuilding the server. If construction throws, the error is logged and null is
 * returned, so callers must check for null before starting.
 */
package net.selsania.korona.updater.shared.server

import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.defaultheaders.DefaultHeaders
import io.ktor.server.response.respond
import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.head
import io.ktor.server.routing.options
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.util.createFromCall
import kotlinx.serialization.json.Json
import net.selsania.korona.update.enums.ExecutionStatus
import net.selsania.korona.updater.shared.manager.ServiceProgramManagerImpl
import net.selsania.korona.updater.shared.utils.LOG

fun serviceRedirectServer(
    serviceManager: ServiceProgramManagerImpl,
    host: String,
    port: Int,
): EmbeddedServer<CIOApplicationEngine, CIOApplicationEngine.Configuration>? = runCatching {
    embeddedServer(CIO, port = port, host = host) {
        install(DefaultHeaders) {
            header("X-Engine", "Ktor")
        }

        // These JSON settings shape the /sv listing: default-valued fields are written out and the
        // output is indented.
        install(ContentNegotiation) {
            json(
                Json {
                    ignoreUnknownKeys = true
                    isLenient = true
                    encodeDefaults = true
                    prettyPrint = true
                },
            )
        }

        routing {
            route("/sv") {
                // Bare /sv returns every known service with its status as JSON.
                get {
                    // The list is built fresh from the manager on every request, so it reflects
                    // current statuses rather than those at startup.
                    val list =
                        serviceManager.list().map {
                            ServiceProgram(
                                it.context.serviceName,
                                it.context.status,
                            )
                        }
                    call.respond(list)
                }
                get("/{serviceProgramName...}") {
                    redirectToService(serviceManager)
                }
                post("/{serviceProgramName...}") {
                    redirectToService(serviceManager)
                }
                put("/{serviceProgramName...}") {
                    redirectToService(serviceManager)
                }
                delete("/{serviceProgramName...}") {
                    redirectToService(serviceManager)
                }
                patch("/{serviceProgramName...}") {
                    redirectToService(serviceManager)
                }
                head("/{serviceProgramName...}") {
                    redirectToService(serviceManager)
                }
                options("/{serviceProgramName...}") {
                    redirectToService(serviceManager)
                }
            }
        }
    }
}.onFailure {
    LOG.error("Failed to initialize service-redirect server!", it)
}.getOrNull()

/**
 * Looks up the execution by the first path segment and answers 404 unless it is RUNNING with a
 * known port; otherwise it redirects.
 */
private suspend fun RoutingContext.redirectToService(serviceManager: ServiceProgramManagerImpl) {
    // For the tailcard route, this yields only the first segment after /sv, e.g. "foo" for
    // /sv/foo/api/x.
    val svName = call.parameters["serviceProgramName"]
    val execution = svName?.let { serviceManager.findExecutionByServiceName(it) }
    // A missing parameter and an unknown service name both produce the same 404.
    if (svName == null || execution == null) {
        call.respond(HttpStatusCode.NotFound, "Service program not found!")
        return
    }
    val status = execution.context.status
    // Only RUNNING services are forwarded; any other status is reported with 404.
    if (status == ExecutionStatus.RUNNING) {
        val servicePort = execution.context.servicePortOrNull
        if (servicePort != null) {
            // createFromCall copies scheme, path and query from the incoming request, so only
            // host, port and path need replacing below.
            val builder = URLBuilder.createFromCall(call)
            // If the context has no host, the redirect falls back to localhost.
            builder.host = execution.context.serviceHostOrNull ?: "localhost"
            builder.port = servicePort
            // Remove the "", "sv" and service-name segments from the forwarded path
            builder.pathSegments =
                builder.pathSegments.dropWhile { it.isEmpty() }.drop(2)
            // For example, GET /sv/foo/api/x?q=1 with port 8081 and no host becomes a redirect to
            // localhost:8081/api/x?q=1, using the request's original scheme.
            val redirectUrl = builder.build()
            // Temporary redirect (302), so clients do not cache it after the service moves port.
            call.respondRedirect(redirectUrl, false)
        } else {
            // A running service without a port cannot be redirected, so it is also reported as
            // 404.
            call.respond(HttpStatusCode.NotFound, "Service program has no configured port!")
        }
    } else {
        call.respond(HttpStatusCode.NotFound, "Service program not ready, status: $status!")
    }
}
