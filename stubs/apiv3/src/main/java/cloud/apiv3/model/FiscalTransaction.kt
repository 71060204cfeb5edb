// Stand-in for FiscalTransaction of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.ByteArrayWrapperSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.wrapper.ByteArrayWrapper
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class FiscalTransaction(
    @property:Deprecated("USED FiscalTransaction.errorDescription", level = DeprecationLevel.ERROR) val errorDescription: String? = null,
    @property:Deprecated("USED FiscalTransaction.failed", level = DeprecationLevel.ERROR) val failed: Boolean? = null,
    @property:Deprecated("USED FiscalTransaction.finishTime", level = DeprecationLevel.ERROR) val finishTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED FiscalTransaction.firstProcessTime", level = DeprecationLevel.ERROR) val firstProcessTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED FiscalTransaction.fiscalUnit", level = DeprecationLevel.ERROR) val fiscalUnit: ModelReference? = null,
    @property:Deprecated("USED FiscalTransaction.printTexts", level = DeprecationLevel.ERROR) val printTexts: List<String>? = null,
    @property:Deprecated("USED FiscalTransaction.number", level = DeprecationLevel.ERROR) val number: Long? = null,
    @property:Deprecated("USED FiscalTransaction.printLink", level = DeprecationLevel.ERROR) val printLink: String? = null,
    @property:Deprecated("USED FiscalTransaction.printQrCode", level = DeprecationLevel.ERROR) val printQrCode: String? = null,
    @property:Deprecated("USED FiscalTransaction.processData", level = DeprecationLevel.ERROR) val processData: String? = null,
    @property:Deprecated("USED FiscalTransaction.processType", level = DeprecationLevel.ERROR) val processType: String? = null,
    @property:Deprecated("USED FiscalTransaction.signature", level = DeprecationLevel.ERROR) val signature: @Serializable(with = ByteArrayWrapperSerializer::class) ByteArrayWrapper? = null,
    @property:Deprecated("USED FiscalTransaction.signatureCounter", level = DeprecationLevel.ERROR) val signatureCounter: Long? = null,
    @property:Deprecated("USED FiscalTransaction.startTime", level = DeprecationLevel.ERROR) val startTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
)
