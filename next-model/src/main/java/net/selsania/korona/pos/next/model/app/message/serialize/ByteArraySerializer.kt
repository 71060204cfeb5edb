/*
 * Converts byte arrays to and from Base64 text, so a format writes them as one string. The two
 * methods are exact inverses and keep no state.
 */
package net.selsania.korona.pos.next.model.app.message.serialize

import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ByteArraySerializer : KSerializer<ByteArray> {
  /**
   * Declared as a STRING primitive to match the encodeString and decodeString calls below.
   */
  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("ByteArrayWrapper", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: ByteArray) {
    // Example: the three bytes 1, 2, 3 encode to "AQID", and decoding "AQID" gives those bytes
    // back.
    return encoder.encodeString(value.encodeBase64())
  }


  override fun deserialize(decoder: Decoder): ByteArray {
    return decoder.decodeString().decodeBase64Bytes()
  }
}
