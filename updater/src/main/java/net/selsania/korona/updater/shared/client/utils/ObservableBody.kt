/*
 * Wraps an outgoing request body so that reading it goes through the observable channel extension,
 * together with the call context, declared length and a ProgressInformer. On each read the body is
 * turned into a ByteReadChannel by its kind. Content type, length, status, headers and properties
 * are forwarded unchanged to the wrapped body.
 */
package net.selsania.korona.updater.shared.client.utils

import io.ktor.client.call.UnsupportedContentTypeException
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import io.ktor.util.AttributeKey
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.writer
import kotlinx.coroutines.GlobalScope
import kotlin.coroutines.CoroutineContext

internal class ObservableBody(
    private val delegate: OutgoingContent,
    private val callContext: CoroutineContext,
    private val informer: ProgressInformer
) : OutgoingContent.ReadChannelContent() {
    /**
     * Computed anew on every access, so each readFrom call builds a fresh channel. Byte arrays are
     * wrapped directly and no-content bodies become an empty channel. Protocol upgrades and other
     * wrappers raise UnsupportedContentTypeException.
     */
    private val content: ByteReadChannel
        get() = when (delegate) {
            is OutgoingContent.ByteArrayContent -> ByteReadChannel(delegate.bytes())
            is OutgoingContent.ProtocolUpgrade -> throw UnsupportedContentTypeException(delegate)
            is OutgoingContent.NoContent -> ByteReadChannel.Empty
            is OutgoingContent.ReadChannelContent -> delegate.readFrom()
            is OutgoingContent.WriteChannelContent -> GlobalScope.writer(callContext, true) {
                delegate.writeTo(channel)
            }.channel
            is OutgoingContent.ContentWrapper -> throw UnsupportedContentTypeException(delegate)
        }
    override val contentType: ContentType?
        get() = delegate.contentType
    override val contentLength: Long?
        get() = delegate.contentLength
    override val status: HttpStatusCode?
        get() = delegate.status
    override val headers: Headers
        get() = delegate.headers

    override fun <T : Any> getProperty(key: AttributeKey<T>): T? = delegate.getProperty(key)

    override fun <T : Any> setProperty(key: AttributeKey<T>, value: T?) = delegate.setProperty(key, value)
    /**
     * A null contentLength is passed through as is when the length is unknown.
     */
    override fun readFrom(): ByteReadChannel = content.observable(callContext, contentLength, informer)
}
