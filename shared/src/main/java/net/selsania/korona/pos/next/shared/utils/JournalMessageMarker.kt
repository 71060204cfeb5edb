/*
 * Carries a message with its POS and context ids as an SLF4J marker named after the message's
 * class, so the journal encoder can pick it out of a log event.
 */
package net.selsania.korona.pos.next.shared.utils

import java.util.UUID
import net.selsania.korona.pos.next.model.app.message.Message
import org.slf4j.Marker

data class JournalMessageMarker(
    val posId: UUID,
    val contextId: String,
    val message: Message
) : Marker {
    override fun getName() = message::class.java.simpleName

    /**
     * Throws instead of adding, so this marker never holds references.
     */
    override fun add(reference: Marker?) =
        throw UnsupportedOperationException("add is not supported")

    override fun remove(reference: Marker?) = false

    override fun hasChildren() = false

    override fun hasReferences() = false

    override fun iterator(): Iterator<Marker> = listOf<Marker>().iterator()

    override fun contains(other: Marker?) = false

    override fun contains(name: String?) = false
}
