// Stand-in for CashierRole of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class CashierRole(
    val active: Boolean? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val name: String? = null,
    override val number: String? = null,
    val permissions: Set<@Serializable(with = CashierRole.PermissionsEnum.Serializer::class) EnumWrapper<CashierRole.PermissionsEnum>>? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class PermissionsEnum {
        BLANK_RECEIPT, CANCEL_ITEM, CANCEL_LAST_RECEIPT_ITEM, CANCEL_RECEIPT, CASH_DRAWER, DELETE_RECEIPT, EXTERNAL_POINT_OF_SALE, FOREIGN_RECEIPT, MDE_ADMIN, PRICE, REPORTS, RETURN, REVISION, TERMINATE_BREAK_LOCK;

        object Serializer : KSerializer<EnumWrapper<PermissionsEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, PermissionsEnum::class)
    }
}
