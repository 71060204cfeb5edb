/*
 * Converts BigDecimal values for kotlinx.serialization by passing them through a Double, and
 * separately renders them as plain decimal strings.
 */
package net.selsania.korona.pos.cloud.integration.pos

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.ionspin.kotlin.bignum.decimal.toBigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object BigDecimalSerializer : KSerializer<BigDecimal> {
    /**
     * Declaring the DOUBLE kind makes formats treat the value as a number rather than a string.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("BigDecimal", PrimitiveKind.DOUBLE)

    /**
     * Null input gives null; the plain form has no exponent.
     */
    fun serializeToString(value: BigDecimal?): String? {
        return value?.toPlainString()
    }

    override fun serialize(encoder: Encoder, value: BigDecimal) {
        // The encoded number keeps only Double precision.
        encoder.encodeDouble(value.toPlainString().toDouble())
    }

    override fun deserialize(decoder: Decoder): BigDecimal {
        return decoder.decodeDouble().toBigDecimal()
    }
}
