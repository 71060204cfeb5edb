// Stand-in for the serializers in cloud.apiv3.model.serializer of the back-office API client library:
// the back office writes these types as JSON strings (ISO-8601 for times and dates, Base64 for bytes).
package cloud.apiv3.model.serializer

import cloud.apiv3.model.wrapper.ByteArrayWrapper
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonUnquotedLiteral
import kotlinx.serialization.json.jsonPrimitive

/** A value written as a string; [deserialize] also reads such a string directly (e.g. a query parameter). */
abstract class StringSerializer<T : Any>(name: String) : KSerializer<T> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)

    abstract fun serialize(value: T): String

    abstract fun deserialize(value: String): T

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeString(serialize(value))

    override fun deserialize(decoder: Decoder): T = deserialize(decoder.decodeString())
}

object UUIDSerializer : StringSerializer<UUID>("cloud.apiv3.UUID") {
    override fun serialize(value: UUID): String = value.toString()

    override fun deserialize(value: String): UUID = UUID.fromString(value)
}

object OffsetDateTimeSerializer : StringSerializer<OffsetDateTime>("cloud.apiv3.OffsetDateTime") {
    // always with seconds, which toString leaves out when they are zero
    override fun serialize(value: OffsetDateTime): String = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value)

    override fun deserialize(value: String): OffsetDateTime = OffsetDateTime.parse(value)
}

object LocalDateSerializer : StringSerializer<LocalDate>("cloud.apiv3.LocalDate") {
    override fun serialize(value: LocalDate): String = value.toString()

    override fun deserialize(value: String): LocalDate = LocalDate.parse(value)
}

object LocalTimeSerializer : StringSerializer<LocalTime>("cloud.apiv3.LocalTime") {
    override fun serialize(value: LocalTime): String = value.toString()

    override fun deserialize(value: String): LocalTime = LocalTime.parse(value)
}

object InstantSerializer : StringSerializer<Instant>("cloud.apiv3.Instant") {
    override fun serialize(value: Instant): String = value.toString()

    override fun deserialize(value: String): Instant = Instant.parse(value)
}

object ByteArrayWrapperSerializer : StringSerializer<ByteArrayWrapper>("cloud.apiv3.ByteArrayWrapper") {
    override fun serialize(value: ByteArrayWrapper): String = Base64.getEncoder().encodeToString(value.byteArray)

    override fun deserialize(value: String): ByteArrayWrapper = ByteArrayWrapper(Base64.getDecoder().decode(value))
}

@OptIn(ExperimentalSerializationApi::class)
/** Amounts go out as JSON numbers without losing digits, and are read from numbers or strings. */
object BigDecimalSerializer : KSerializer<BigDecimal> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("cloud.apiv3.BigDecimal", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: BigDecimal) {
        if (encoder is JsonEncoder) encoder.encodeJsonElement(JsonUnquotedLiteral(value.toPlainString()))
        else encoder.encodeString(value.toPlainString())
    }

    override fun deserialize(decoder: Decoder): BigDecimal =
        if (decoder is JsonDecoder) BigDecimal(decoder.decodeJsonElement().jsonPrimitive.content)
        else BigDecimal(decoder.decodeString())
}
