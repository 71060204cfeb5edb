// Stand-in for FiscalUnitCertificateInfo of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.ByteArrayWrapperSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.wrapper.ByteArrayWrapper
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class FiscalUnitCertificateInfo(
    val expirationDate: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val data: @Serializable(with = ByteArrayWrapperSerializer::class) ByteArrayWrapper? = null,
)
