// Stand-in for PosPageLayout of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PosPageLayout(
    val page: @Serializable(with = PosPageLayout.PageEnum.Serializer::class) EnumWrapper<PosPageLayout.PageEnum>? = null,
    val quickButtonLayout: ModelReference? = null,
    val tabOne: ModelReference? = null,
    val tabThree: ModelReference? = null,
    val tabTwo: ModelReference? = null,
) {
    @Serializable
    enum class PageEnum {
        RECEIPT_ARCHIVE, BOOKING, PAYMENT, RECEIPTS, BALANCE;

        object Serializer : KSerializer<EnumWrapper<PageEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, PageEnum::class)
    }
}
