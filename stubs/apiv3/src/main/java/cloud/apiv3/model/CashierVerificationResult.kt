// Stand-in for CashierVerificationResult of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.time.OffsetDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class CashierVerificationResult(
    val dateOfBirth: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val failed: Boolean? = null,
    val finishTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val requirement: ModelReference? = null,
    val selectedOption: String? = null,
    val type: @Serializable(with = CashierVerificationResult.TypeEnum.Serializer::class) EnumWrapper<CashierVerificationResult.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        AGE, OK, OPTION_SELECTION, YES_NO;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
