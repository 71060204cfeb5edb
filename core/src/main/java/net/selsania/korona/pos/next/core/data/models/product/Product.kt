/*
 * Converts a master-data product between the apiv3 model, this serializable model, the
 * calculations model and receipt sales. The companion's fromApiv3 fills in defaults and drops
 * incomplete entries, and toApiv3 writes the fields straight back. toCalculations resolves the
 * sector and the verification requirements through posNext and fails when the sector cannot be
 * found. toSaleBundle picks a sector selection, builds the main sale with toSale, then adds
 * subproduct sales. When an existing bundle is passed in, the new bundle keeps that bundle's id
 * and position and its sale's id and booking time.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.model.ProductionType
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.ProductDao
import cloud.apiv3.store.dao.ProductionTypeDao
import java.math.BigDecimal
import java.math.MathContext
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.product.createProduct
import net.selsania.korona.pos.calculations.apiv3.receipt.product.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.product.Product as CalculationsProduct
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.updateExternalProducerState
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIdOrNull
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIds
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationRequirement
import net.selsania.korona.pos.next.core.data.models.discount.Discount
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.sector.Sector
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * A product of the master data, as the sale managers and the calculations see it.
 */
@Serializable
data class Product(
    val alternativeSector: ModelReference? = null,
    val assortment: ModelReference? = null,
    val commodityGroup: ModelReference? = null,
    val containers: List<Container> = emptyList(),
    val deactivated: Boolean? = null,
    val description: String? = null,
    val discountable: Boolean = false,
    val independentSubArticleDiscounts: Boolean? = null,
    @Serializable(with = BigDecimalSerializer::class) val maxPrice: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) val minPrice: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) val packagingQuantity: BigDecimal? = null,
    val priceChangeable: Boolean = false,
    val prices: List<ProductPrice> = emptyList(),
    val productionType: ModelReference? = null,
    val revision: Long = 0,
    val salesLock: Boolean? = null,
    val sector: ModelReference? = null,
    val serialNumberRequired: Boolean? = null,
    val specialPrices: List<ProductSpecialPrice> = emptyList(),
    val subproducts: List<ProductSubproduct> = emptyList(),
    val tags: List<ModelReference> = emptyList(),
    val ticketDefinition: ModelReference? = null,
    val verificationRequirements: List<ModelReference> = emptyList(),
    @Serializable(with = UUIDSerializer::class) override val id: UUID,
    override val number: String,
    override val name: String,
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.Product>, ToCalculationsConvertable<CalculationsProduct> {

    /**
     * Both fields stay nullable. Unlike discountable and priceChangeable, defaultContainer is not
     * forced to false, so null and false are still told apart. The companion maps it to and from
     * ProductContainer by position, default flag first and product reference second.
     */
    @Serializable
    data class Container(
        val defaultContainer: Boolean? = null,
        val product: ModelReference? = null,
    )

    /**
     * The receipt text: the description where the product has one, else its name.
     */
    fun description(): String = description ?: name

    /**
     * Delegates to the companion's toApiv3(input), so converting through the instance or through
     * the companion gives the same result.
     */
    override fun toApiv3(): cloud.apiv3.model.Product = toApiv3(this)

    /**
     * The sector must resolve; prices without a price group are left to the calculations.
     */
    override suspend fun toCalculations(posNext: PosNext): CalculationsProduct {
        // A null reference gives null, and so does a reference whose id does not resolve through
        // fromReferenceIdOrNull. The required sector below turns that null into a NextException
        // naming the product number, while an unresolved alternative sector is simply passed on as
        // null.
        suspend fun sector(reference: ModelReference?) = reference?.let { posNext.fromReferenceIdOrNull(it.id, Sector)?.toCalculations(posNext) }
        // A missing commodity group or assortment is sent as ReferenceConverter.EMPTY, not as
        // null. Verification requirements are loaded by id as CashierVerificationRequirement
        // models, then converted to apiv3 and on to the calculations form. Prices, subproducts and
        // special prices are converted one by one, in list order.
        return createProduct(
            reference = toApiv3Reference(),
            commodityGroup = (commodityGroup ?: ReferenceConverter.EMPTY).toApiv3(),
            assortment = (assortment ?: ReferenceConverter.EMPTY).toApiv3(),
            sector = sector(sector) ?: throw NextException("Sector of product $number not found", MessageKey.GENERAL_ERROR),
            alternativeSector = sector(alternativeSector),
            discountable = discountable,
            independentSubArticleDiscounts = independentSubArticleDiscounts,
            prices = prices.map { it.toCalculations(posNext) },
            subProducts = subproducts.map { it.toCalculations(posNext) },
            specialPrices = specialPrices.map { it.toCalculations(posNext) },
            verificationRequirements = posNext.fromReferenceIds(verificationRequirements.map { it.id }, CashierVerificationRequirement)
                .map { it.toApiv3().toCalculations() },
            tags = tags.map { it.toApiv3() },
        )
    }

    /**
     * One sale of this product. [parentQuantity] is the quantity of the bundle the sale belongs to,
     * so the sale's bundle quantity is its share per bundle unit.
     */
    fun toSale(
        posNext: PosNext,
        quantity: BigDecimal,
        indent: Int? = null,
        infoTexts: List<InfoText> = emptyList(),
        productDescription: String? = description(),
        unitPrice: BigDecimal? = null,
        parentQuantity: BigDecimal = quantity,
        putReference: String? = number,
        sellerReference: ModelReference? = null,
        serialNumbers: List<String> = emptyList(),
        externalReferences: Map<String, String> = emptyMap(),
        temporaryExternalReferences: Map<String, String> = emptyMap(),
        fixedDiscounts: List<Discount> = emptyList(),
        tags: List<ModelReference> = this.tags,
        sectorSelection: Sale.SectorSelection = Sale.SectorSelection.DEFAULT,
    ): Sale = Sale(
        bundleQuantity = if (parentQuantity.signum() == 0) BigDecimal.ONE else quantity.divide(parentQuantity, MathContext.DECIMAL64),
        commodityGroupReference = commodityGroup,
        customPrice = unitPrice?.let { TotalPrice(base = it) },
        description = productDescription,
        discounts = fixedDiscounts.map { it.copy(type = Discount.Type.FIXED) },
        externalReferences = externalReferences,
        indent = indent,
        infoTexts = infoTexts,
        temporaryExternalReferences = temporaryExternalReferences,
        productReference = toModelReference(),
        // The production type's producers (with its sub producers) start in INIT.
        producers = productionType?.id?.let { ProductToSaleFromReferenceLookup(posNext, it, ProductionTypeDao)() as? ProductionType }
            ?.let { Producer.fromApiv3(it, posNext, true).updateExternalProducerState(Producer.ProducerState.INIT) }.orEmpty(),
        quantity = quantity,
        recognitionNumber = putReference,
        sectorSelection = sectorSelection,
        sectorSelectionReference = if (sectorSelection.useAlternativeSector) alternativeSector ?: sector else sector,
        sellerReference = sellerReference,
        serialNumbers = serialNumbers.toSet(),
        tagReferences = tags,
        ticketDefinitionReference = ticketDefinition,
        id = UUID.randomUUID(),
        number = number,
    )

    /**
     * The bundle of one product line: the sale itself, then the product's own subproducts and the
     * selected ones as additional sales. An edited [saleBundle] keeps its id.
     */
    fun toSaleBundle(
        pos: Pos,
        quantity: BigDecimal,
        price: BigDecimal?,
        serialNumbers: List<String>?,
        description: String?,
        externalReferences: Map<String, String>?,
        temporaryExternalReferences: Map<String, String>?,
        sellerReference: ModelReference?,
        infoTexts: List<InfoText>?,
        recognitionNumber: String,
        subProductInfos: List<SubproductInfo>,
        sectorSelection: Sale.SectorSelection?,
        saleBundle: SaleBundle?,
        tags: List<ModelReference>?,
        posNext: PosNext,
    ): SaleBundle {
        // An explicit selection from the caller wins. Only when it is null does the POS flag
        // choose between ALTERNATIVE and DEFAULT. toSale then uses the selection's
        // useAlternativeSector to pick alternativeSector, falling back to sector when that is
        // null.
        val selection = sectorSelection
            ?: if (pos.useAlternativeSector) Sale.SectorSelection.ALTERNATIVE else Sale.SectorSelection.DEFAULT
        // No parentQuantity is passed, so it defaults to quantity and the main sale's
        // bundleQuantity works out to 1. For example, quantity 3 gives 3 / 3 = 1, and quantity 0
        // takes the signum branch, which also gives ONE. Indent is left null. When an existing
        // bundle is being edited, the fresh sale takes over the old sale's id and booking time.
        // Otherwise it keeps the random UUID that toSale assigns.
        val sale = toSale(
            posNext = posNext,
            quantity = quantity,
            infoTexts = infoTexts.orEmpty(),
            productDescription = description ?: description(),
            unitPrice = price,
            putReference = recognitionNumber,
            sellerReference = sellerReference,
            serialNumbers = serialNumbers.orEmpty(),
            externalReferences = externalReferences.orEmpty(),
            temporaryExternalReferences = temporaryExternalReferences.orEmpty(),
            tags = tags ?: this.tags,
            sectorSelection = selection,
        ).let { if (saleBundle != null) it.copy(id = saleBundle.sale.id, bookingTime = saleBundle.sale.bookingTime) else it }
        // The product's own subproducts come first, then the selected ones. Each SubproductInfo is
        // flattened by collectSubProductSelectionsRecursively into (info, indent) pairs, and each
        // pair becomes one additional sale at that indent. Both paths receive the line quantity
        // and the seller reference, so subproduct sales follow the same seller as the main sale.
        val additionalSales = subproducts.toSales(pos, quantity, 1, sellerReference, quantity, posNext) +
            subProductInfos.flatMap { it.collectSubProductSelectionsRecursively(quantity, 1) }
                .map { (info, indent) -> info.resolveAsAdditionalSalesForSaleBundle(indent, sellerReference, quantity, posNext) }
        // The bundle quantity is the line quantity itself. A new bundle gets position 0 and a
        // random id. An edited bundle keeps its position and id, so its place on the receipt does
        // not change.
        return SaleBundle(
            sale = sale,
            additionalSales = additionalSales,
            quantity = quantity,
            position = saleBundle?.position ?: 0,
            id = saleBundle?.id ?: UUID.randomUUID(),
        )
    }

    /**
     * The companion serves as a ReferenceConverter built on ProductDao. Its lambda forwards to
     * fromApiv3 below, so products loaded by reference are mapped the same way as products
     * converted directly. It is also the Apiv3Converter for both directions, and its toFallback
     * gives the placeholder used for a reference that no longer resolves.
     */
    companion object :
        ReferenceConverter<Product, cloud.apiv3.model.Product>(ProductDao, { input, posNext, useFallback ->
            Product.fromApiv3(input, posNext, useFallback)
        }),
        Apiv3Converter<Product, cloud.apiv3.model.Product> {
        // A missing id throws; missing lists become empty and a missing number or name "".
        override fun fromApiv3(input: cloud.apiv3.model.Product, posNext: PosNext, useFallback: Boolean) = Product(
            alternativeSector = ModelReference.fromApiv3OrNull(input.alternativeSector, posNext),
            assortment = ModelReference.fromApiv3OrNull(input.assortment, posNext),
            commodityGroup = ModelReference.fromApiv3OrNull(input.commodityGroup, posNext),
            containers = input.containers.orEmpty().map {
                // Each container keeps its default flag as received. Its product reference may end
                // up null here, and unlike tags and verification requirements, such containers are
                // kept in the list rather than dropped.
                Container(it.defaultContainer, ModelReference.fromApiv3OrNull(it.product, posNext))
            },
            deactivated = input.deactivated,
            description = input.description,
            discountable = input.discountable == true,
            independentSubArticleDiscounts = input.independentSubArticleDiscounts,
            maxPrice = input.maxPrice,
            minPrice = input.minPrice,
            packagingQuantity = input.packagingQuantity,
            priceChangeable = input.priceChangeable == true,
            // prices without a value are skipped
            prices = input.prices.orEmpty().filter { it.value != null }.map { ProductPrice.fromApiv3(it, posNext) },
            productionType = ModelReference.fromApiv3OrNull(input.productionType, posNext),
            revision = input.revision ?: 0,
            salesLock = input.salesLock,
            sector = ModelReference.fromApiv3OrNull(input.sector, posNext),
            serialNumberRequired = input.serialNumberRequired,
            specialPrices = input.specialPrices.orEmpty().filter { it.value != null && it.specialPriceConfiguration != null }
                .map { ProductSpecialPrice.fromApiv3(it, posNext) },
            subproducts = input.subproducts.orEmpty().map { ProductSubproduct.fromApiv3(it, posNext) },
            tags = input.tags.orEmpty().mapNotNull { ModelReference.fromApiv3OrNull(it, posNext) },
            ticketDefinition = ModelReference.fromApiv3OrNull(input.ticketDefinition, posNext),
            verificationRequirements = input.verificationRequirements.orEmpty().mapNotNull { ModelReference.fromApiv3OrNull(it, posNext) },
            id = input.id ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR),
            number = input.number ?: "",
            name = input.name ?: "",
        )

        // Copies every field back one to one, and nulls only where this model allows them. A round
        // trip through fromApiv3 and back can still differ from the input. Prices without a value
        // and special prices lacking a value or configuration are gone, and unresolved tags and
        // verification requirements have been dropped. A missing discountable or priceChangeable
        // comes back as false, a missing revision as 0, and missing lists as empty lists.
        override fun toApiv3(input: Product) = cloud.apiv3.model.Product(
            id = input.id,
            revision = input.revision,
            number = input.number,
            name = input.name,
            assortment = input.assortment?.toApiv3(),
            commodityGroup = input.commodityGroup?.toApiv3(),
            tags = input.tags.map { it.toApiv3() },
            alternativeSector = input.alternativeSector?.toApiv3(),
            containers = input.containers.map { cloud.apiv3.model.ProductContainer(it.defaultContainer, it.product?.toApiv3()) },
            deactivated = input.deactivated,
            description = input.description,
            discountable = input.discountable,
            independentSubArticleDiscounts = input.independentSubArticleDiscounts,
            maxPrice = input.maxPrice,
            minPrice = input.minPrice,
            packagingQuantity = input.packagingQuantity,
            priceChangeable = input.priceChangeable,
            prices = input.prices.map { it.toApiv3() },
            salesLock = input.salesLock,
            sector = input.sector?.toApiv3(),
            serialNumberRequired = input.serialNumberRequired,
            specialPrices = input.specialPrices.map { it.toApiv3() },
            subproducts = input.subproducts.map { it.toApiv3() },
            verificationRequirements = input.verificationRequirements.map { it.toApiv3() },
            productionType = input.productionType?.toApiv3(),
            ticketDefinition = input.ticketDefinition?.toApiv3(),
        )

        // Stands in for a deleted product: the nil UUID without an id, "Deleted" as number and name.
        override fun toFallback(input: cloud.apiv3.model.ModelReference) = Product(
            id = input.id ?: UUIDNIL,
            number = input.number ?: DELETED,
            name = input.name ?: DELETED,
        )
    }
}
