/*
 * Ktor client plugin that adds a phase directly after Render in the request pipeline. In that
 * phase, a request whose attributes hold an upload progress informer has its rendered body
 * replaced by an ObservableBody, while other requests pass through untouched.
 */
package net.selsania.korona.updater.shared.client.utils

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.http.content.OutgoingContent
import io.ktor.util.AttributeKey
import io.ktor.util.pipeline.PipelinePhase

class ProgressTracker {
    private fun handle(scope: HttpClient) {
        val observableBodyPhase = PipelinePhase("ObservableBody")
        // Placing the phase after Render means the body is already an OutgoingContent when it is
        // cast below.
        scope.requestPipeline.insertPhaseAfter(HttpRequestPipeline.Phases.Render, observableBodyPhase)
        // Requests carrying an upload informer get their rendered body wrapped to report progress
        scope.requestPipeline.intercept(observableBodyPhase) { content ->
            val listener =
                context.attributes.getOrNull(UploadProgressInformerAttributeKey) ?: return@intercept
            val observableContent =
                ObservableBody(content as OutgoingContent, context.executionContext, listener)
            proceedWith(observableContent)
        }
    }

    companion object Plugin : HttpClientPlugin<Unit, ProgressTracker> {
        override val key: AttributeKey<ProgressTracker> = AttributeKey("ProgressTracker")

        /**
         * The plugin has no settings, so prepare ignores the block; each install registers the
         * phase on that client.
         */
        override fun prepare(block: Unit.() -> Unit): ProgressTracker {
            return ProgressTracker()
        }

        override fun install(plugin: ProgressTracker, scope: HttpClient) {
            plugin.handle(scope)
        }
    }
}
