// Stand-in for PromotionBenefitExtendedDiscount of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBenefitExtendedDiscount(
    @property:Deprecated("USED PromotionBenefitExtendedDiscount.discountCalculations", level = DeprecationLevel.ERROR) val discountCalculations: List<PromotionBenefitExtendedDiscountDiscountCalculation>? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscount.positionSelectionCriteria", level = DeprecationLevel.ERROR) val positionSelectionCriteria: PromotionBenefitExtendedDiscountPositionSelectionCriteria? = null,
)
