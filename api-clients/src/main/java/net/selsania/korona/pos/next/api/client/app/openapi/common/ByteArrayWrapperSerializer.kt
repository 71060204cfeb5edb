/*
 * Serializes a ByteArrayWrapper as a single Base64 string, both inside a serial format and
 * standalone through serializeToString.
 */
package net.selsania.korona.pos.next.api.client.app.openapi.common

import io.ktor.utils.io.core.toByteArray
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalEncodingApi::class)
public object ByteArrayWrapperSerializer: ExtendedSerializer<ByteArrayWrapper> {

    /**
     * Declared as a primitive string, so formats such as JSON write the bytes as one plain string
     * value.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor(
            serialName = "net.selsania.korona.openapi.common.ByteArrayWrapper",
            kind = PrimitiveKind.STRING,
        )

    override fun serialize(encoder: Encoder, value: ByteArrayWrapper) =
        encoder.encodeString(Base64.Default.encode(value.byteArray))

    /**
     * A null wrapper yields null; otherwise this is the same Base64 text that serialize writes.
     */
    override fun serializeToString(value: ByteArrayWrapper?): String? =
        value?.byteArray?.let { Base64.Default.encode(it) }

    /**
     * Decodes the Base64 text back to raw bytes; Base64.Default throws IllegalArgumentException on
     * malformed input.
     */
    override fun deserialize(decoder: Decoder): ByteArrayWrapper =
        ByteArrayWrapper(Base64.Default.decode(decoder.decodeString().toByteArray()))

}
