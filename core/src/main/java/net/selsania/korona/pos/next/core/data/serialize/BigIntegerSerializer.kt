/*
 * Converts BigInteger values to and from a single 64-bit integer in any kotlinx.serialization
 * format, so they appear as plain numbers.
 */
package net.selsania.korona.pos.next.core.data.serialize

import java.math.BigInteger
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object BigIntegerSerializer : KSerializer<BigInteger> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("java.math.BigInteger", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder): BigInteger {
        return BigInteger.valueOf(decoder.decodeLong())
    }

    override fun serialize(encoder: Encoder, value: BigInteger) {
        // toLong keeps only the low 64 bits, so 2^64 + 5 is written as 5.
        encoder.encodeLong(value.toLong())
    }
}
