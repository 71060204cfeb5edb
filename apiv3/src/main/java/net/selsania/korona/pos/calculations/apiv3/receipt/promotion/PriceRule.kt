/*
 * Converts API v3 price rule models into the core calculation PriceRule. The price rule's
 * toCalculations builds a reference, a validity period, a receipt condition and a sale condition.
 * It delegates to the condition, validity-period and repetition converters below, then passes
 * everything to the core createPriceRule. Missing optional parts fall back to the core ALWAYS, ALL
 * or DEFAULT constants rather than failing. The two internal overloads turn API references and
 * enums into the core types and call the core factories of the same name.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.promotion

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.PriceRuleCalculation
import cloud.apiv3.model.PriceRuleCondition
import cloud.apiv3.model.PriceRuleTimeValidityRepetitionInterval
import cloud.apiv3.model.PriceRuleValidityPeriod

import java.math.BigDecimal
import java.util.UUID

import net.selsania.korona.pos.calculations.apiv3.masterdata.toAssortmentReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCommodityGroupReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCustomerGroupReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toPriceGroupReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toPriceRuleReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toProductReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toTagReference
import net.selsania.korona.pos.calculations.core.createLimit
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountLevel
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType
import net.selsania.korona.pos.calculations.core.receipt.promotion.PriceRule
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPriceRule
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPriceRuleConditionSelection
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPriceRuleReceiptCondition
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPriceRuleRepetition
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPriceRuleSaleCondition
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPriceRuleValidityPeriod

fun cloud.apiv3.model.PriceRule.toCalculations(
    discountLevel: Int? = null,
): PriceRule {
    // A missing id, name or number is replaced by a fixed default, so a reference is built even
    // from an incomplete model.
    val reference = ModelReference(
        id ?: UUID(0, 0),
        name.orEmpty(),
        number.orEmpty(),
    ).toPriceRuleReference()
    // Without a validity period the rule is treated as always valid.
    val validity = validityPeriod?.toCalculations() ?: PriceRule.ValidityPeriod.ALWAYS
    // The condition carries at most one customer group and the rule at most one price group. Each
    // is wrapped into a list of zero or one element because the receipt condition takes
    // collections.
    val customerGroups = condition?.customerGroup?.let { listOf(it) } ?: emptyList()
    val priceGroups = priceGroup?.let { listOf(it) } ?: emptyList()
    val receiptCondition = createPriceRuleReceiptCondition(
        priceGroups = priceGroups,
        customerGroups = customerGroups
    )
    // The rule's assortment only reaches the core model through the sale condition. With no
    // condition the result is SaleCondition.ALL and the assortment is dropped.
    val saleCondition = condition?.toCalculations(assortment)
        ?: PriceRule.SaleCondition.ALL
    return createPriceRule(
        reference = reference,
        validityPeriod = validity,
        receiptCondition = receiptCondition,
        saleCondition = saleCondition,
        discountLevel = discountLevel?.let {
            // An explicit level is wrapped as Direct, so 2 gives Direct(2), while null gives
            // DiscountLevel.DEFAULT.
            DiscountLevel.Direct(it)
        } ?: DiscountLevel.DEFAULT,
        operation = when (calculation?.operator?.knownValue) {
            PriceRuleCalculation.OperatorEnum.ADDITION -> DiscountOperationType.ADDITION
            PriceRuleCalculation.OperatorEnum.SUBTRACTION -> DiscountOperationType.SUBTRACTION
            PriceRuleCalculation.OperatorEnum.MULTIPLICATION -> DiscountOperationType.MULTIPLICATION
            PriceRuleCalculation.OperatorEnum.DIVISION -> DiscountOperationType.DIVISION
            PriceRuleCalculation.OperatorEnum.SUBSTITUTION -> DiscountOperationType.SUBSTITUTION
            // A missing calculation or operator, or a null knownValue, maps to PERCENT. Together
            // with the zero operand default below, a rule without a calculation becomes a percent
            // operation with operand 0.
            PriceRuleCalculation.OperatorEnum.PERCENT, null -> DiscountOperationType.PERCENT
        },
        operand = calculation?.operand ?: BigDecimal.ZERO,
    )
}

/**
 * The position type decides which kind of selection is made. The product, commodity group and tag
 * references are still all passed through as given, whatever the type. minAmount becomes the
 * minimum quantity.
 */
fun PriceRuleCondition.toCalculations(
    assortment: ModelReference? = null,
): PriceRule.SaleCondition =
    createPriceRuleSaleCondition(
        conditionSelection = createPriceRuleConditionSelection(
            type = when (positionType?.knownValue) {
                PriceRuleCondition.PositionTypeEnum.PRODUCT -> PriceRule.ConditionSelection.Type.OF_PRODUCT
                PriceRuleCondition.PositionTypeEnum.PRODUCTS_OF_COMMODITY_GROUP -> PriceRule.ConditionSelection.Type.OF_COMMODITY_GROUP
                PriceRuleCondition.PositionTypeEnum.PRODUCTS_WITH_TAG -> PriceRule.ConditionSelection.Type.OF_TAG
                // A null position type is treated the same as NONE.
                PriceRuleCondition.PositionTypeEnum.NONE, null -> PriceRule.ConditionSelection.Type.NONE
            },
            product = product?.toProductReference(),
            commodityGroup = commodityGroup?.toCommodityGroupReference(),
            tag = tag?.toTagReference(),
        ),
        minQuantity = minAmount,
        assortment = assortment?.toAssortmentReference(),
        saleTag = saleTag?.toTagReference(),
    )

/**
 * Each bound may be null, so an absent date or time-of-day interval gives a limit with both ends
 * null. A missing repetition means Repetition.ALWAYS.
 */
fun PriceRuleValidityPeriod.toCalculations(): PriceRule.ValidityPeriod = createPriceRuleValidityPeriod(
    dateInterval = createLimit(
        from = dateInterval?.from,
        to = dateInterval?.to,
    ),
    timeOfDayInterval = createLimit(
        from = timeOfDayInterval?.from,
        to = timeOfDayInterval?.to,
    ),
    repetition = repetitionInterval?.toCalculations() ?: PriceRule.Repetition.ALWAYS,
)

/**
 * Unwraps the API enum through knownValue and hands it to the internal overload below.
 */
fun PriceRuleTimeValidityRepetitionInterval.toCalculations(): PriceRule.Repetition =
    createPriceRuleRepetition(
        interval = interval,
        type = type?.knownValue,
    )

/**
 * Maps each API reference to the core price-group or customer-group reference, keeping input
 * order, before calling the core factory.
 */
internal fun createPriceRuleReceiptCondition(
    priceGroups: Collection<ModelReference>,
    customerGroups: Collection<ModelReference>,
) = createPriceRuleReceiptCondition(
    priceGroups = priceGroups.map { it.toPriceGroupReference() },
    customerGroups = customerGroups.map { it.toCustomerGroupReference() },
)

internal fun createPriceRuleRepetition(
    interval: Int? = null,
    type: PriceRuleTimeValidityRepetitionInterval.TypeEnum?,
) = createPriceRuleRepetition(
    type = when (type) {
        // A null type defaults to DAILY and a null interval to 1. For example, WEEKLY with no
        // interval becomes a weekly repetition with interval 1.
        PriceRuleTimeValidityRepetitionInterval.TypeEnum.DAILY, null -> PriceRule.Repetition.Type.DAILY
        PriceRuleTimeValidityRepetitionInterval.TypeEnum.WEEKLY -> PriceRule.Repetition.Type.WEEKLY
        PriceRuleTimeValidityRepetitionInterval.TypeEnum.MONTHLY -> PriceRule.Repetition.Type.MONTHLY
    },
    interval = interval ?: 1,
)
