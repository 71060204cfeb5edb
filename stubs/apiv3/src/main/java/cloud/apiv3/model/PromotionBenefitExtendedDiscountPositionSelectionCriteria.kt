// Stand-in for PromotionBenefitExtendedDiscountPositionSelectionCriteria of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBenefitExtendedDiscountPositionSelectionCriteria(
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelectionCriteria.amountRange", level = DeprecationLevel.ERROR) val amountRange: ValueRange? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelectionCriteria.maxIterations", level = DeprecationLevel.ERROR) val maxIterations: Int? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelectionCriteria.priceRange", level = DeprecationLevel.ERROR) val priceRange: ValueRange? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelectionCriteria.selections", level = DeprecationLevel.ERROR) val selections: List<PromotionBenefitExtendedDiscountPositionSelection>? = null,
)
