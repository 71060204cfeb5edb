/*
 * Receives running totals of bytes sent, along with the body's length or null when it is unknown.
 */
package net.selsania.korona.updater.shared.client.utils

internal interface ProgressInformer {
    suspend fun onProgress(
        bytesSentTotal: Long,
        contentLength: Long?
    )
}
