/*
 * Stand-in for the ktor-health-check plugin (package ktor_health_check; no build of it for Ktor 3
 * is served): answers GET /healthz (liveness) and GET /readyz (readiness) with a JSON object of
 * the registered checks, 200 when all pass and 500 otherwise. With no check registered the
 * answer is 200 and `{}`.
 */
package ktor_health_check

import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.createApplicationPlugin
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.response.respondText
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class HealthConfiguration {
    internal val healthChecks = linkedMapOf<String, suspend () -> Boolean>()
    internal val readyChecks = linkedMapOf<String, suspend () -> Boolean>()

    /** Adds a liveness check shown under [name] at /healthz. */
    fun healthCheck(name: String, check: suspend () -> Boolean) {
        healthChecks[name] = check
    }

    /** Adds a readiness check shown under [name] at /readyz. */
    fun readyCheck(name: String, check: suspend () -> Boolean) {
        readyChecks[name] = check
    }
}

val Health = createApplicationPlugin("Health", ::HealthConfiguration) {
    val checksByPath = mapOf("/healthz" to pluginConfig.healthChecks, "/readyz" to pluginConfig.readyChecks)
    onCall { call ->
        if (call.request.httpMethod != HttpMethod.Get) return@onCall
        val checks = checksByPath[call.request.path()] ?: return@onCall
        val results = checks.mapValues { (_, check) -> runCatching { check() }.getOrDefault(false) }
        val body = buildJsonObject { results.forEach { (name, ok) -> put(name, JsonPrimitive(ok)) } }
        val status = if (results.values.all { it }) HttpStatusCode.OK else HttpStatusCode.InternalServerError
        call.respondText(body.toString(), ContentType.Application.Json, status)
    }
}
