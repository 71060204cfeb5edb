/*
 * Maps an arbitrary-precision decimal to a double and back, so formats write it as a plain number.
 * Any precision a double cannot hold is lost on the way.
 */
package net.selsania.korona.pos.next.model.app.message.serialize

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.ionspin.kotlin.bignum.decimal.toBigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object KotlinBigDecimalSerializer : KSerializer<BigDecimal> {
  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("BigDecimal", PrimitiveKind.DOUBLE)

  override fun serialize(encoder: Encoder, value: BigDecimal) {
    // The value is written out as plain digits and parsed as a double, so digits beyond a double's
    // precision get rounded.
    return encoder.encodeDouble(value.toPlainString().toDouble())
  }

  override fun deserialize(decoder: Decoder): BigDecimal {
    return decoder.decodeDouble().toBigDecimal()
  }
}
