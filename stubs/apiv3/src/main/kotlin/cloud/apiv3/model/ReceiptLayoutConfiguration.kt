// Stand-in for ReceiptLayoutConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class ReceiptLayoutConfiguration(
    val fiscalDataFormat: @Serializable(with = ReceiptLayoutConfiguration.FiscalDataFormatEnum.Serializer::class) EnumWrapper<ReceiptLayoutConfiguration.FiscalDataFormatEnum>? = null,
) {
    @Serializable
    enum class FiscalDataFormatEnum {
        QR_CODE, TEXT, TEXT_AND_QR_CODE;

        object Serializer : KSerializer<EnumWrapper<FiscalDataFormatEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, FiscalDataFormatEnum::class)
    }
}
