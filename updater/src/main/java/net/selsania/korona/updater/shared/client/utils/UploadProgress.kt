package net.selsania.korona.updater.shared.client.utils

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.util.AttributeKey
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readAvailable
import io.ktor.utils.io.writeFully
import io.ktor.utils.io.writer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope

internal val UploadProgressInformerAttributeKey = AttributeKey<ProgressInformer>("UploadProgressInformer")

/**
 * Reports the bytes of this request's body sent so far; contentLength is -1 when the body has no
 * declared length. Needs the ProgressTracker plugin on the client.
 */
internal fun HttpRequestBuilder.uploadTracker(listener: suspend (bytesSentTotal: Long, contentLength: Long) -> Unit) {
    attributes.put(UploadProgressInformerAttributeKey, object : ProgressInformer {
        override suspend fun onProgress(bytesSentTotal: Long, contentLength: Long?) = listener(bytesSentTotal, contentLength ?: -1)
    })
}

/**
 * Copies this channel into a new one, telling the informer the running total after each chunk.
 */
internal fun ByteReadChannel.observable(
    context: CoroutineContext,
    contentLength: Long?,
    informer: ProgressInformer
): ByteReadChannel = GlobalScope.writer(context, true) {
    val buffer = ByteArray(8192)
    var bytesSentTotal = 0L
    while (true) {
        val read = this@observable.readAvailable(buffer, 0, buffer.size)
        if (read == -1) break
        channel.writeFully(buffer, 0, read)
        bytesSentTotal += read
        informer.onProgress(bytesSentTotal, contentLength)
    }
}.channel
