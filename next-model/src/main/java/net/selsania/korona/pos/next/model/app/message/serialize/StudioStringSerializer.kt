package net.selsania.korona.pos.next.model.app.message.serialize

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Plain strings on the wire, like StudioKotlinBigDecimalSerializer for decimals: a decoded text
 * that is exported to the back office must fit its text fields.
 */
object StudioStringSerializer : KSerializer<String> {
  const val MAX_LENGTH: Int = 255

  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("StudioString", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: String) {
    encoder.encodeString(value)
  }

  override fun deserialize(decoder: Decoder): String {
    val value = decoder.decodeString()
    if (value.length <= MAX_LENGTH) {
      return value
    } else {
      throw SerializationException("The text '$value' is out of the allowed constraints: Length: $MAX_LENGTH")
    }
  }
}
