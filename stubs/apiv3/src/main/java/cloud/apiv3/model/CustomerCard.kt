// Stand-in for CustomerCard of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class CustomerCard(
    override val number: String? = null,
    val type: @Serializable(with = CustomerCard.TypeEnum.Serializer::class) EnumWrapper<CustomerCard.TypeEnum>? = null,
) : WithNumber {
    @Serializable
    enum class TypeEnum {
        CREDIT, DEBIT, FRIENDSBONUS;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
