// Stand-in for PaymentServiceConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PaymentServiceConfiguration(
    val deviceUrl: String? = null,
    val merchantKey: String? = null,
    val merchantName: String? = null,
    val merchantSiteId: String? = null,
    val serviceType: @Serializable(with = PaymentServiceConfiguration.ServiceTypeEnum.Serializer::class) EnumWrapper<PaymentServiceConfiguration.ServiceTypeEnum>? = null,
) {
    @Serializable
    enum class ServiceTypeEnum {
        CASH, CREDIT_AUTHORIZATION_TERMINAL, DEFAULT_PAYMENT_TYPE, KORONA_PREPAID, MERCHANTWARE, MERCURY;

        object Serializer : KSerializer<EnumWrapper<ServiceTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, ServiceTypeEnum::class)
    }
}
