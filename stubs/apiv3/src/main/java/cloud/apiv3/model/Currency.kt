// Stand-in for Currency of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class Currency(
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val number: String? = null,
    override val name: String? = null,
    @property:Deprecated("USED Currency.symbol", level = DeprecationLevel.ERROR) val symbol: String? = null,
    @property:Deprecated("USED Currency.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED Currency.centName", level = DeprecationLevel.ERROR) val centName: String? = null,
    @property:Deprecated("USED Currency.decimalPlaces", level = DeprecationLevel.ERROR) val decimalPlaces: Int? = null,
    @property:Deprecated("USED Currency.denominations", level = DeprecationLevel.ERROR) val denominations: List<CurrencyDenomination>? = null,
    @property:Deprecated("USED Currency.exchangeRates", level = DeprecationLevel.ERROR) val exchangeRates: List<CurrencyExchangeRate>? = null,
    @property:Deprecated("USED Currency.key", level = DeprecationLevel.ERROR) val key: String? = null,
    @property:Deprecated("USED Currency.maxPaymentInput", level = DeprecationLevel.ERROR) val maxPaymentInput: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED Currency.systemCurrency", level = DeprecationLevel.ERROR) val systemCurrency: Boolean? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber
