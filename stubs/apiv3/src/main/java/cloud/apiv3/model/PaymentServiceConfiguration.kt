// Stand-in for PaymentServiceConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PaymentServiceConfiguration(
    @property:Deprecated("USED PaymentServiceConfiguration.deviceUrl", level = DeprecationLevel.ERROR) val deviceUrl: String? = null,
    @property:Deprecated("USED PaymentServiceConfiguration.merchantKey", level = DeprecationLevel.ERROR) val merchantKey: String? = null,
    @property:Deprecated("USED PaymentServiceConfiguration.merchantName", level = DeprecationLevel.ERROR) val merchantName: String? = null,
    @property:Deprecated("USED PaymentServiceConfiguration.merchantSiteId", level = DeprecationLevel.ERROR) val merchantSiteId: String? = null,
    @property:Deprecated("USED PaymentServiceConfiguration.serviceType", level = DeprecationLevel.ERROR) val serviceType: @Serializable(with = PaymentServiceConfiguration.ServiceTypeEnum.Serializer::class) EnumWrapper<PaymentServiceConfiguration.ServiceTypeEnum>? = null,
) {
    @Serializable
    enum class ServiceTypeEnum {
        CASH, CREDIT_AUTHORIZATION_TERMINAL, DEFAULT_PAYMENT_TYPE, KORONA_PREPAID, MERCHANTWARE, MERCURY;

        object Serializer : KSerializer<EnumWrapper<ServiceTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, ServiceTypeEnum::class)
    }
}
