// Stand-in for ProductionType of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class ProductionType(
    val active: Boolean? = null,
    val externalSystemCall: ModelReference? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val method: @Serializable(with = ProductionType.MethodEnum.Serializer::class) EnumWrapper<ProductionType.MethodEnum>? = null,
    override val name: String? = null,
    override val number: String? = null,
    override val revision: Long? = null,
    val subProducer: ModelReference? = null,
    val trigger: @Serializable(with = ProductionType.TriggerEnum.Serializer::class) EnumWrapper<ProductionType.TriggerEnum>? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TriggerEnum {
        AFTER_BOOKING, AFTER_PAYMENT, AFTER_PAYMENT_ONLY, BEFORE_PAYMENT, IMMEDIATELY, MANUAL_ONLY;

        object Serializer : KSerializer<EnumWrapper<TriggerEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TriggerEnum::class)
    }

    @Serializable
    enum class MethodEnum {
        EXTERNAL_SYSTEM_CALL, EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK, KORONA_PREPAID, KORONA_PREPAID_PRINT, PRINT, PRINT_MERGED, TICKET_ACTIVATE, TICKET_ACTIVATE_PRINT, TICKET_PRINT, TICKET_VALIDATE, TICKET_VALIDATE_PRINT, VOUCHER_PRINT;

        object Serializer : KSerializer<EnumWrapper<MethodEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, MethodEnum::class)
    }
}
