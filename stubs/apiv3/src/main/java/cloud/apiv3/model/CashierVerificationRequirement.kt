// Stand-in for CashierVerificationRequirement of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class CashierVerificationRequirement(
    val active: Boolean? = null,
    val answerOptions: Set<String>? = null,
    val failureText: String? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val name: String? = null,
    override val number: String? = null,
    val questionText: String? = null,
    val requiredAge: Int? = null,
    override val revision: Long? = null,
    val triggerOn: @Serializable(with = CashierVerificationRequirement.TriggerOnEnum.Serializer::class) EnumWrapper<CashierVerificationRequirement.TriggerOnEnum>? = null,
    val type: @Serializable(with = CashierVerificationRequirement.TypeEnum.Serializer::class) EnumWrapper<CashierVerificationRequirement.TypeEnum>? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        AGE, OK, OPTION_SELECTION, YES_NO;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }

    @Serializable
    enum class TriggerOnEnum {
        ALWAYS, RETURN, SELL;

        object Serializer : KSerializer<EnumWrapper<TriggerOnEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TriggerOnEnum::class)
    }
}
