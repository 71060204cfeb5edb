// Stand-in for FiscalTransaction of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.ByteArrayWrapperSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.wrapper.ByteArrayWrapper
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class FiscalTransaction(
    val errorDescription: String? = null,
    val failed: Boolean? = null,
    val finishTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val firstProcessTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val fiscalUnit: ModelReference? = null,
    val printTexts: List<String>? = null,
    val number: Long? = null,
    val printLink: String? = null,
    val printQrCode: String? = null,
    val processData: String? = null,
    val processType: String? = null,
    val signature: @Serializable(with = ByteArrayWrapperSerializer::class) ByteArrayWrapper? = null,
    val signatureCounter: Long? = null,
    val startTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
)
