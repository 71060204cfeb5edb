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
    val active: Boolean? = null,
    val address: AddressInformation? = null,
    val birthday: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val cards: Set<CustomerCard>? = null,
    val company: String? = null,
    val createTime: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
    val customerGroup: ModelReference? = null,
    val economicZone: ModelReference? = null,
    val email: String? = null,
    val externalId: String? = null,
    val firstname: String? = null,
    val gender: @Serializable(with = Customer.GenderEnum.Serializer::class) EnumWrapper<Customer.GenderEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val informations: List<CustomerInformation>? = null,
    val lastReceiptTime: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
    val lastname: String? = null,
    val lockDeliveryNoteSales: Boolean? = null,
    val marketingContactPermitted: Boolean? = null,
    override val number: String? = null,
    val phone: String? = null,
    val privacyPolicyAccepted: Boolean? = null,
    override val revision: Long? = null,
    val taxId: String? = null,
    val useEmailForDigitalReceipt: Boolean? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class GenderEnum {
        FEMALE, MALE;

        object Serializer : KSerializer<EnumWrapper<GenderEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, GenderEnum::class)
    }
}
