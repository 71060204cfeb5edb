/*
 * Encodes Logback events as journal lines: an event carrying a JournalMessageMarker becomes one
 * JSON object holding the message with timing, direction, trace and id fields, ending in the
 * platform line separator. Null or unmarked events and the header and footer yield empty bytes, so
 * the output holds only journal lines.
 */
package net.selsania.korona.pos.next.shared.utils

import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.encoder.EncoderBase
import java.time.Instant
import java.time.ZoneId
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.Message
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.serialize.posNextSerializersModule

class JournalJsonEncoder : EncoderBase<ILoggingEvent>() {
    /**
     * Uses the shared serializers module so the polymorphic Message inside an entry can be
     * encoded, and encodeDefaults keeps default-valued fields in every line.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        encodeDefaults = true
        serializersModule = posNextSerializersModule
    }

    @Serializable
    data class JournalEntry(
        val timestamp: Long,
        val formattedTimestamp: String,
        val type: Type,
        val traceID: String,
        val contextId: String,
        val posId: String,
        val message: Message
    ) {
        enum class Type {
            INCOMING,
            OUTGOING
        }
    }

    override fun headerBytes() = ByteArray(0)

    override fun footerBytes() = ByteArray(0)

    override fun encode(event: ILoggingEvent?): ByteArray {
        if (event == null) return ByteArray(0)

        // Only the first JournalMessageMarker is used, and any later ones on the same event are
        // ignored.
        return event.markerList
            ?.firstOrNull { it is JournalMessageMarker }
            ?.let { marker ->
                val journalMarker = marker as JournalMessageMarker

                with(Instant.ofEpochMilli(event.timeStamp)) {
                    val entry = JournalEntry(
                        timestamp = event.timeStamp,
                        formattedTimestamp = atOffset(ZoneId.systemDefault().rules.getOffset(this))
                                .toString(),
                        type = when (journalMarker.message) {
                            is ClientSendable -> JournalEntry.Type.INCOMING
                            is ServerSendable -> JournalEntry.Type.OUTGOING
                        },
                        traceID = getTraceID()?.traceID ?: "",
                        contextId = journalMarker.contextId,
                        posId = journalMarker.posId.toString(),
                        message = journalMarker.message
                    )

                    val json = json.encodeToString(JournalEntry.serializer(), entry)
                    (json + System.lineSeparator()).toByteArray()
                }
            } ?: ByteArray(0)
    }
}
