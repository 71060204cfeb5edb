// Stand-in for PromotionBenefitExtendedDiscount of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBenefitExtendedDiscount(
    val discountCalculations: List<PromotionBenefitExtendedDiscountDiscountCalculation>? = null,
    val positionSelectionCriteria: PromotionBenefitExtendedDiscountPositionSelectionCriteria? = null,
)
