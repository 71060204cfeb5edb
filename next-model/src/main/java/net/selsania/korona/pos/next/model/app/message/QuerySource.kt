/*
 * Names the two places a query can run, locally or at the backoffice, and serializes the enum as
 * an EnumWrapper<QuerySource> by forwarding every serializer call to one shared
 * EnumWrapperSerializer.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

/**
 * Defines the possible query sources.
 */
@SerialName("QuerySource")
@JsonSchema.Definition(id = "QuerySource")
enum class QuerySource {
    /**
     * Query locally.
     */
    LOCAL,

    /**
     * Query the backoffice.
     */
    BACKOFFICE;

    /**
     * Works on EnumWrapper<QuerySource> rather than the bare enum.
     */
    object Serializer : KSerializer<EnumWrapper<QuerySource>> {
        /**
         * Built from a lambda over all QuerySource entries plus the enum class.
         */
        private val delegate =
            EnumWrapperSerializer({ QuerySource.entries.toTypedArray() }, QuerySource::class)

        /**
         * Reads the delegate's descriptor on each access, so it always matches what serialize and
         * deserialize produce.
         */
        override val descriptor: SerialDescriptor
            get() = delegate.descriptor

        override fun serialize(
            encoder: Encoder,
            value: EnumWrapper<QuerySource>
        ) = delegate.serialize(encoder, value)

        override fun deserialize(
            decoder: Decoder
        ): EnumWrapper<QuerySource> = delegate.deserialize(decoder)
    }
}
