/*
 * Encodes decimals through the double-based serializer with no extra checks. On decode, it accepts
 * a value only if the value has at most two fraction digits and an integer part of at most twelve
 * characters. Otherwise it throws SerializationException.
 */
package net.selsania.korona.pos.next.model.app.message.serialize

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object StudioKotlinBigDecimalSerializer : KSerializer<BigDecimal> {
  /**
   * Largest count of digits allowed after the decimal point when decoding.
   */
  const val MAX_SCALE: Int = 2
  /**
   * Upper bound on the text length of the truncated integer part.
   */
  const val MAX_DIGITS: Int = 12

  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("BigDecimal", PrimitiveKind.DOUBLE)

  override fun serialize(encoder: Encoder, value: BigDecimal) {
    return KotlinBigDecimalSerializer.serialize(encoder, value)
  }

  override fun deserialize(decoder: Decoder): BigDecimal {
    val value = KotlinBigDecimalSerializer.deserialize(decoder)
    // The limits apply only when decoding. Both parts are measured as text, so a minus sign
    // counts: -99999999999 (11 nines) just fits.
    if (value.toPlainString().substringAfter('.', "").length <= MAX_SCALE && value.toBigInteger().toString().length <= MAX_DIGITS) {
      return value
    } else {
      throw SerializationException("The number '$value' is out of the allowed constraints: Digits: $MAX_DIGITS, Scale: $MAX_SCALE")
    }
  }
}
