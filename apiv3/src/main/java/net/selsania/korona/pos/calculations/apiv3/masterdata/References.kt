/*
 * Turns caller-supplied lookup functions, each mapping a Resolving.Key to a nullable apiv3
 * ModelReference, into the typed Resolving entries of a core References object.
 * createKeyReferences takes one lookup per master-data kind and passes each to the private
 * toResolving extension, together with the ModelReference conversion for that kind. The Resolving
 * that toResolving builds runs the caller's lookup with the key, wraps a null answer as an empty
 * Optional, and otherwise maps the found ModelReference to its typed reference. Each Resolving is
 * built from its own lookup, and no state is shared between lookups. Nothing here caches results,
 * so the caller's lookup runs every time the Resolving's lambda is invoked.
 */
package net.selsania.korona.pos.calculations.apiv3.masterdata

import cloud.apiv3.model.ModelReference
import java.util.Optional
import net.selsania.korona.pos.calculations.core.masterdata.MasterDataObjectReference
import net.selsania.korona.pos.calculations.core.masterdata.References
import net.selsania.korona.pos.calculations.core.masterdata.Resolving

/**
 * Every parameter defaults to a lambda returning null, so callers pass only the kinds they can
 * resolve by name. For example, createKeyReferences(productReference = lookup) gives a References
 * whose product entry yields Optional of the converted reference when lookup finds one. Its
 * cashier entry, like every other kind's, always yields an empty Optional. The References
 * constructor receives its arguments by position. If a kind is added or moved, the parameter list,
 * the call below and the constructor's parameter order must change together. Otherwise a resolver
 * would land in another kind's slot, or the call would no longer compile.
 */
fun createKeyReferences(
        accountReference: (Resolving.Key) -> ModelReference? = { null },
        additionalReceiptInfoTypeReference: (Resolving.Key) -> ModelReference? = { null },
        assortmentReference: (Resolving.Key) -> ModelReference? = { null },
        buttonLayoutReference: (Resolving.Key) -> ModelReference? = { null },
        cashDrawerReference: (Resolving.Key) -> ModelReference? = { null },
        cashierReference: (Resolving.Key) -> ModelReference? = { null },
        commodityGroupReference: (Resolving.Key) -> ModelReference? = { null },
        currencyReference: (Resolving.Key) -> ModelReference? = { null },
        customerGroupReference: (Resolving.Key) -> ModelReference? = { null },
        customerReference: (Resolving.Key) -> ModelReference? = { null },
        economicZoneReference: (Resolving.Key) -> ModelReference? = { null },
        externalSystemCallReference: (Resolving.Key) -> ModelReference? = { null },
        fiscalUnitReference: (Resolving.Key) -> ModelReference? = { null },
        infoTextReference: (Resolving.Key) -> ModelReference? = { null },
        itemSequenceReference: (Resolving.Key) -> ModelReference? = { null },
        languageReference: (Resolving.Key) -> ModelReference? = { null },
        organizationalUnitReference: (Resolving.Key) -> ModelReference? = { null },
        paymentMethodReference: (Resolving.Key) -> ModelReference? = { null },
        posReference: (Resolving.Key) -> ModelReference? = { null },
        priceGroupReference: (Resolving.Key) -> ModelReference? = { null },
        priceRuleReference: (Resolving.Key) -> ModelReference? = { null },
        productionTypeReference: (Resolving.Key) -> ModelReference? = { null },
        productReference: (Resolving.Key) -> ModelReference? = { null },
        promotionReference: (Resolving.Key) -> ModelReference? = { null },
        salesTaxReference: (Resolving.Key) -> ModelReference? = { null },
        sectorReference: (Resolving.Key) -> ModelReference? = { null },
        specialPriceConfigurationReference: (Resolving.Key) -> ModelReference? = { null },
        tagReference: (Resolving.Key) -> ModelReference? = { null },
        verificationRequirementReference: (Resolving.Key) -> ModelReference? = { null },
        voucherDefinitionReference: (Resolving.Key) -> ModelReference? = { null }
): References = References(
        accountReference.toResolving(ModelReference::toAccountReference),
        additionalReceiptInfoTypeReference.toResolving(ModelReference::toAdditionalReceiptInfoTypeReference),
        assortmentReference.toResolving(ModelReference::toAssortmentReference),
        buttonLayoutReference.toResolving(ModelReference::toButtonLayoutReference),
        cashDrawerReference.toResolving(ModelReference::toCashDrawerReference),
        cashierReference.toResolving(ModelReference::toCashierReference),
        commodityGroupReference.toResolving(ModelReference::toCommodityGroupReference),
        currencyReference.toResolving(ModelReference::toCurrencyReference),
        customerGroupReference.toResolving(ModelReference::toCustomerGroupReference),
        customerReference.toResolving(ModelReference::toCustomerReference),
        economicZoneReference.toResolving(ModelReference::toEconomicZoneReference),
        externalSystemCallReference.toResolving(ModelReference::toExternalSystemCallReference),
        fiscalUnitReference.toResolving(ModelReference::toFiscalUnitReference),
        infoTextReference.toResolving(ModelReference::toInfoTextReference),
        itemSequenceReference.toResolving(ModelReference::toItemSequenceReference),
        languageReference.toResolving(ModelReference::toLanguageReference),
        organizationalUnitReference.toResolving(ModelReference::toOrganizationalUnitReference),
        paymentMethodReference.toResolving(ModelReference::toPaymentMethodReference),
        posReference.toResolving(ModelReference::toPosReference),
        priceGroupReference.toResolving(ModelReference::toPriceGroupReference),
        priceRuleReference.toResolving(ModelReference::toPriceRuleReference),
        productionTypeReference.toResolving(ModelReference::toProductionTypeReference),
        productReference.toResolving(ModelReference::toProductReference),
        promotionReference.toResolving(ModelReference::toPromotionReference),
        salesTaxReference.toResolving(ModelReference::toSalesTaxReference),
        sectorReference.toResolving(ModelReference::toSectorReference),
        specialPriceConfigurationReference.toResolving(ModelReference::toSpecialPriceConfigurationReference),
        tagReference.toResolving(ModelReference::toTagReference),
        verificationRequirementReference.toResolving(ModelReference::toVerificationRequirementReference),
        voucherDefinitionReference.toResolving(ModelReference::toVoucherDefinitionReference)
)

// Looks up the model reference for a key and converts a found one into its typed form
private fun <T : MasterDataObjectReference<T>> ((Resolving.Key) -> ModelReference?).toResolving(toTypedReference: (ModelReference) -> T): Resolving<Resolving.Key, T> =
        Resolving { key -> Optional.ofNullable(this(key)).map { toTypedReference(it) } }
