// Stand-in for ReceiptLayoutConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class ReceiptLayoutConfiguration(
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
    val fiscalDataFormat: @Serializable(with = ReceiptLayoutConfiguration.FiscalDataFormatEnum.Serializer::class) EnumWrapper<ReceiptLayoutConfiguration.FiscalDataFormatEnum>? = null,
    val showProductNumbers: Boolean? = null,
    val showReceiptNumberBarcode: Boolean? = null,
    val showReducedCustomerInformation: Boolean? = null,
    val showReducedReceiptInformation: Boolean? = null,
    val showRemovedItems: Boolean? = null,
    val showTotalDiscount: Boolean? = null,
    val showArticleCount: Boolean? = null,
    val footerLogo: ModelReference? = null,
    val headerLogo: ModelReference? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class FiscalDataFormatEnum {
        QR_CODE, TEXT, TEXT_AND_QR_CODE;

        object Serializer : KSerializer<EnumWrapper<FiscalDataFormatEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, FiscalDataFormatEnum::class)
    }
}
