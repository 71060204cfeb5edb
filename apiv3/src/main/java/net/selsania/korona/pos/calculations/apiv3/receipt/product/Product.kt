/*
 * Adapts API master data into calculation core objects. Cashier verification requirements become
 * typed core verification requirements, each variant built from the same reference, question text,
 * failure text and trigger. Product builders accept API model references, turn them into core
 * reference types and then delegate to the core createProduct. Absent fields are replaced with
 * neutral values such as empty text, a zero UUID, age 0 and the ALWAYS trigger, so no variant is
 * built with nulls.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.product

import cloud.apiv3.model.CashierVerificationRequirement
import cloud.apiv3.model.ModelReference

import java.util.UUID

import net.selsania.korona.pos.calculations.apiv3.masterdata.toAssortmentReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCommodityGroupReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toProductReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toTagReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toVerificationRequirementReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.Sector
import net.selsania.korona.pos.calculations.core.receipt.product.Product
import net.selsania.korona.pos.calculations.core.receipt.product.ProductDescription
import net.selsania.korona.pos.calculations.core.receipt.product.ProductPrice
import net.selsania.korona.pos.calculations.core.receipt.product.Subproduct
import net.selsania.korona.pos.calculations.core.receipt.product.createProduct
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPrice
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationRequirement

fun CashierVerificationRequirement.toCalculations(): VerificationRequirement<*> {
    // Dispatches on the known type value. A missing type, or one whose knownValue is null, falls
    // into the OK branch, so every requirement converts to some variant.
    return when (type?.knownValue) {
        CashierVerificationRequirement.TypeEnum.AGE -> VerificationRequirement.OfAge(
            requiredAge ?: 0,
            ModelReference(
                id ?: UUID(0, 0),
                name.orEmpty(),
                number.orEmpty()
            ).toVerificationRequirementReference(),
            questionText.orEmpty(),
            failureText.orEmpty(),
            triggerOn?.knownValue
                ?.toCalculations()
                ?: VerificationRequirement.Trigger.ALWAYS
        )

        // Grouping null with OK makes OK the fallback. For example, a requirement with no type but
        // a question text produces OfOk carrying that question and the ALWAYS trigger.
        CashierVerificationRequirement.TypeEnum.OK,
        null -> VerificationRequirement.OfOk(
            ModelReference(
                id ?: UUID(0, 0),
                name.orEmpty(),
                number.orEmpty()
            ).toVerificationRequirementReference(),
            questionText.orEmpty(),
            failureText.orEmpty(),
            triggerOn?.knownValue
                ?.toCalculations()
                ?: VerificationRequirement.Trigger.ALWAYS
        )

        // answerOptions is copied with toList, and an absent collection gives an empty option
        // list.
        CashierVerificationRequirement.TypeEnum.OPTION_SELECTION -> {
            VerificationRequirement.OfOptionSelection(
                answerOptions.orEmpty().toList(),
                ModelReference(
                    id ?: UUID(0, 0),
                    name.orEmpty(),
                    number.orEmpty()
                ).toVerificationRequirementReference(),
                questionText.orEmpty(),
                failureText.orEmpty(),
                triggerOn?.knownValue
                    ?.toCalculations()
                    ?: VerificationRequirement.Trigger.ALWAYS
            )
        }

        CashierVerificationRequirement.TypeEnum.YES_NO -> VerificationRequirement.OfYesNo(
            ModelReference(
                id ?: UUID(0, 0),
                name.orEmpty(),
                number.orEmpty()
            ).toVerificationRequirementReference(),
            questionText.orEmpty(),
            failureText.orEmpty(),
            triggerOn?.knownValue
                ?.toCalculations()
                ?: VerificationRequirement.Trigger.ALWAYS
        )
    }
}

/**
 * Maps API triggers one to one onto core triggers: RETURN becomes ON_RETURN and SELL becomes
 * ON_SALE. Because this when is an expression over an enum, it must stay exhaustive, so adding an
 * API value without a branch fails compilation.
 */
fun CashierVerificationRequirement.TriggerOnEnum.toCalculations(): VerificationRequirement.Trigger {
    return when (this) {
        CashierVerificationRequirement.TriggerOnEnum.ALWAYS -> VerificationRequirement.Trigger.ALWAYS
        CashierVerificationRequirement.TriggerOnEnum.RETURN -> VerificationRequirement.Trigger.ON_RETURN
        CashierVerificationRequirement.TriggerOnEnum.SELL -> VerificationRequirement.Trigger.ON_SALE
    }
}

/**
 * Overload for API references. Product, commodity group and assortment references are converted to
 * their core types, and tags are mapped one by one. Price and special price collections are copied
 * into lists, and a null independentSubArticleDiscounts is passed on as false. The call inside
 * resolves to the imported core createProduct, because its arguments are core reference types
 * rather than ModelReference.
 */
fun createProduct(
    reference: ModelReference,
    commodityGroup: ModelReference,
    assortment: ModelReference,
    sector: Sector,
    alternativeSector: Sector? = null,
    discountable: Boolean,
    independentSubArticleDiscounts: Boolean?,
    prices: Collection<ProductPrice>,
    subProducts: List<Subproduct> = emptyList(),
    specialPrices: Collection<SpecialPrice> = emptyList(),
    descriptions: List<ProductDescription> = emptyList(),
    verificationRequirements: Collection<VerificationRequirement<*>> = emptyList(),
    tags: Collection<ModelReference> = emptyList(),
    receiptInfoTexts: Collection<InfoText.Defined> = emptyList()
): Product = createProduct(
    reference = reference.toProductReference(),
    commodityGroup = commodityGroup.toCommodityGroupReference(),
    assortment = assortment.toAssortmentReference(),
    sector = sector,
    alternativeSector = alternativeSector,
    discountable = discountable,
    independentSubArticleDiscounts = independentSubArticleDiscounts ?: false,
    prices = prices.toList(),
    specialPrices = specialPrices.toList(),
    subProducts = subProducts,
    descriptions = descriptions,
    verificationRequirements = verificationRequirements,
    tags = tags.map { it.toTagReference() },
    receiptInfoTexts = receiptInfoTexts
)

/**
 * Minimal overload. Only the product reference is converted, and every other property is left to
 * what the core createProduct supplies when given just a reference.
 */
fun createProduct(
    reference: ModelReference
): Product = createProduct(
    reference = reference.toProductReference()
)
