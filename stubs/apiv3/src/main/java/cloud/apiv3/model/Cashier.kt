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
    val active: Boolean? = null,
    val alias: String? = null,
    val backgroundColor: Int? = null,
    val bonusPoints: Long? = null,
    val cashierRole: ModelReference? = null,
    val createTime: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
    val deactivated: Boolean? = null,
    val email: String? = null,
    val firstname: String? = null,
    val gender: @Serializable(with = Cashier.GenderEnum.Serializer::class) EnumWrapper<Cashier.GenderEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val lastReceiptTime: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
    val loginCode: String? = null,
    val loginPassword: String? = null,
    override val number: String? = null,
    val organizationalUnitSpecificNumbers: Set<OrganizationalUnitSpecificNumber>? = null,
    val organizationalUnits: Set<ModelReference>? = null,
    val permissions: Set<@Serializable(with = Cashier.PermissionsEnum.Serializer::class) EnumWrapper<Cashier.PermissionsEnum>>? = null,
    val role: String? = null,
    val surname: String? = null,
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
