// Stand-in for Customer of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.LocalDateSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class Customer(
    @property:Deprecated("USED Customer.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED Customer.address", level = DeprecationLevel.ERROR) val address: AddressInformation? = null,
    @property:Deprecated("USED Customer.birthday", level = DeprecationLevel.ERROR) val birthday: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED Customer.cards", level = DeprecationLevel.ERROR) val cards: Set<CustomerCard>? = null,
    @property:Deprecated("USED Customer.company", level = DeprecationLevel.ERROR) val company: String? = null,
    @property:Deprecated("USED Customer.createTime", level = DeprecationLevel.ERROR) val createTime: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
    @property:Deprecated("USED Customer.customerGroup", level = DeprecationLevel.ERROR) val customerGroup: ModelReference? = null,
    @property:Deprecated("USED Customer.economicZone", level = DeprecationLevel.ERROR) val economicZone: ModelReference? = null,
    @property:Deprecated("USED Customer.email", level = DeprecationLevel.ERROR) val email: String? = null,
    @property:Deprecated("USED Customer.externalId", level = DeprecationLevel.ERROR) val externalId: String? = null,
    @property:Deprecated("USED Customer.firstname", level = DeprecationLevel.ERROR) val firstname: String? = null,
    @property:Deprecated("USED Customer.gender", level = DeprecationLevel.ERROR) val gender: @Serializable(with = Customer.GenderEnum.Serializer::class) EnumWrapper<Customer.GenderEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED Customer.informations", level = DeprecationLevel.ERROR) val informations: List<CustomerInformation>? = null,
    @property:Deprecated("USED Customer.lastReceiptTime", level = DeprecationLevel.ERROR) val lastReceiptTime: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
    @property:Deprecated("USED Customer.lastname", level = DeprecationLevel.ERROR) val lastname: String? = null,
    @property:Deprecated("USED Customer.lockDeliveryNoteSales", level = DeprecationLevel.ERROR) val lockDeliveryNoteSales: Boolean? = null,
    @property:Deprecated("USED Customer.marketingContactPermitted", level = DeprecationLevel.ERROR) val marketingContactPermitted: Boolean? = null,
    override val number: String? = null,
    @property:Deprecated("USED Customer.phone", level = DeprecationLevel.ERROR) val phone: String? = null,
    @property:Deprecated("USED Customer.privacyPolicyAccepted", level = DeprecationLevel.ERROR) val privacyPolicyAccepted: Boolean? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED Customer.taxId", level = DeprecationLevel.ERROR) val taxId: String? = null,
    @property:Deprecated("USED Customer.useEmailForDigitalReceipt", level = DeprecationLevel.ERROR) val useEmailForDigitalReceipt: Boolean? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class GenderEnum {
        FEMALE, MALE;

        object Serializer : KSerializer<EnumWrapper<GenderEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, GenderEnum::class)
    }
}
