// Stand-in for Cashier of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.LocalDateSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.time.LocalDate
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class Cashier(
    @property:Deprecated("USED Cashier.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED Cashier.alias", level = DeprecationLevel.ERROR) val alias: String? = null,
    @property:Deprecated("USED Cashier.backgroundColor", level = DeprecationLevel.ERROR) val backgroundColor: Int? = null,
    @property:Deprecated("USED Cashier.bonusPoints", level = DeprecationLevel.ERROR) val bonusPoints: Long? = null,
    @property:Deprecated("USED Cashier.cashierRole", level = DeprecationLevel.ERROR) val cashierRole: ModelReference? = null,
    @property:Deprecated("USED Cashier.createTime", level = DeprecationLevel.ERROR) val createTime: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
    @property:Deprecated("USED Cashier.deactivated", level = DeprecationLevel.ERROR) val deactivated: Boolean? = null,
    @property:Deprecated("USED Cashier.email", level = DeprecationLevel.ERROR) val email: String? = null,
    @property:Deprecated("USED Cashier.firstname", level = DeprecationLevel.ERROR) val firstname: String? = null,
    @property:Deprecated("USED Cashier.gender", level = DeprecationLevel.ERROR) val gender: @Serializable(with = Cashier.GenderEnum.Serializer::class) EnumWrapper<Cashier.GenderEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED Cashier.lastReceiptTime", level = DeprecationLevel.ERROR) val lastReceiptTime: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
    val loginCode: String? = null,
    @property:Deprecated("USED Cashier.loginPassword", level = DeprecationLevel.ERROR) val loginPassword: String? = null,
    override val number: String? = null,
    @property:Deprecated("USED Cashier.organizationalUnitSpecificNumbers", level = DeprecationLevel.ERROR) val organizationalUnitSpecificNumbers: Set<OrganizationalUnitSpecificNumber>? = null,
    @property:Deprecated("USED Cashier.organizationalUnits", level = DeprecationLevel.ERROR) val organizationalUnits: Set<ModelReference>? = null,
    @property:Deprecated("USED Cashier.permissions", level = DeprecationLevel.ERROR) val permissions: Set<@Serializable(with = Cashier.PermissionsEnum.Serializer::class) EnumWrapper<Cashier.PermissionsEnum>>? = null,
    @property:Deprecated("USED Cashier.role", level = DeprecationLevel.ERROR) val role: String? = null,
    @property:Deprecated("USED Cashier.surname", level = DeprecationLevel.ERROR) val surname: String? = null,
    override val revision: Long? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class GenderEnum {
        FEMALE, MALE;

        object Serializer : KSerializer<EnumWrapper<GenderEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, GenderEnum::class)
    }

    @Serializable
    enum class PermissionsEnum {
        BLANK_RECEIPT, CANCEL_ITEM, CANCEL_LAST_RECEIPT_ITEM, CANCEL_RECEIPT, CASH_DRAWER, DELETE_RECEIPT, EXTERNAL_POINT_OF_SALE, FOREIGN_RECEIPT, MDE_ADMIN, PRICE, REPORTS, RETURN, REVISION, TERMINATE_BREAK_LOCK;

        object Serializer : KSerializer<EnumWrapper<PermissionsEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, PermissionsEnum::class)
    }
}
