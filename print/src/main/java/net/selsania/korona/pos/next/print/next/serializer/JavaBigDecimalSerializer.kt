/*
 * Lets kotlinx.serialization read and write BigDecimal values as ordinary double numbers, so a
 * format sees a plain floating-point field.
 */
package net.selsania.korona.pos.next.print.next.serializer

import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object JavaBigDecimalSerializer : KSerializer<BigDecimal> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("BigDecimal", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: BigDecimal) {
        // The value passes through its plain, non-exponent string and then a Double, so digits
        // beyond double precision are rounded to the nearest double.
        encoder.encodeDouble(value.toPlainString().toDouble())
    }

    /**
     * Rebuilds from Double.toString, so the scale follows the double's shortest text: 1.50 comes
     * back as 1.5.
     */
    override fun deserialize(decoder: Decoder): BigDecimal = BigDecimal(decoder.decodeDouble().toString())
}
