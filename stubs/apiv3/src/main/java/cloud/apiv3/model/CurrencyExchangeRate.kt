// Stand-in for CurrencyExchangeRate of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class CurrencyExchangeRate(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val factor: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val validFrom: Unk? = null,
)
