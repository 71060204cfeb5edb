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
    val symbol: String? = null,
    val active: Boolean? = null,
    val centName: String? = null,
    val decimalPlaces: Int? = null,
    val denominations: List<CurrencyDenomination>? = null,
    val exchangeRates: List<CurrencyExchangeRate>? = null,
    val key: String? = null,
    val maxPaymentInput: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val systemCurrency: Boolean? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber
