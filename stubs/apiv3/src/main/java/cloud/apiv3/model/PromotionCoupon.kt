// Stand-in for PromotionCoupon of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionCoupon(
    val organizationalUnits: List<ModelReference>? = null,
    val text: String? = null,
    val validity: PromotionCouponValidity? = null,
    val codeType: @Serializable(with = PromotionCoupon.CodeTypeEnum.Serializer::class) EnumWrapper<PromotionCoupon.CodeTypeEnum>? = null,
) {
    @Serializable
    enum class CodeTypeEnum {
        BARCODE, CODEWORD, QR_CODE;

        object Serializer : KSerializer<EnumWrapper<CodeTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, CodeTypeEnum::class)
    }
}
