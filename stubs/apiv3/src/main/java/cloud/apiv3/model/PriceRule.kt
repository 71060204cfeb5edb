// Stand-in for PriceRule of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class PriceRule(
    @property:Deprecated("USED PriceRule.assortment", level = DeprecationLevel.ERROR) val assortment: ModelReference? = null,
    @property:Deprecated("USED PriceRule.calculation", level = DeprecationLevel.ERROR) val calculation: PriceRuleCalculation? = null,
    @property:Deprecated("USED PriceRule.condition", level = DeprecationLevel.ERROR) val condition: PriceRuleCondition? = null,
    @property:Deprecated("USED PriceRule.discountLevel", level = DeprecationLevel.ERROR) val discountLevel: ModelReference? = null,
    @property:Deprecated("USED PriceRule.priceGroup", level = DeprecationLevel.ERROR) val priceGroup: ModelReference? = null,
    @property:Deprecated("USED PriceRule.validityPeriod", level = DeprecationLevel.ERROR) val validityPeriod: PriceRuleValidityPeriod? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED PriceRule.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber
