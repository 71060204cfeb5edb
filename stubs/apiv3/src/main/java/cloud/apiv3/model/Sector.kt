// Stand-in for Sector of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class Sector(
    val active: Boolean? = null,
    val revenueAccounts: List<SectorRevenueAccountItem>? = null,
    val salesTaxes: List<SectorSalesTaxItem>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val name: String? = null,
    override val number: String? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber
