// Stand-in for PosPageLayout of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PosPageLayout(
    @property:Deprecated("USED PosPageLayout.page", level = DeprecationLevel.ERROR) val page: @Serializable(with = PosPageLayout.PageEnum.Serializer::class) EnumWrapper<PosPageLayout.PageEnum>? = null,
    @property:Deprecated("USED PosPageLayout.quickButtonLayout", level = DeprecationLevel.ERROR) val quickButtonLayout: ModelReference? = null,
    @property:Deprecated("USED PosPageLayout.tabOne", level = DeprecationLevel.ERROR) val tabOne: ModelReference? = null,
    @property:Deprecated("USED PosPageLayout.tabThree", level = DeprecationLevel.ERROR) val tabThree: ModelReference? = null,
    @property:Deprecated("USED PosPageLayout.tabTwo", level = DeprecationLevel.ERROR) val tabTwo: ModelReference? = null,
) {
    @Serializable
    enum class PageEnum {
        RECEIPT_ARCHIVE, BOOKING, PAYMENT, RECEIPTS, BALANCE;

        object Serializer : KSerializer<EnumWrapper<PageEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, PageEnum::class)
    }
}
