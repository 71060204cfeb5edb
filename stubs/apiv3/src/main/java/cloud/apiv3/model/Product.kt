// Stand-in for Product of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class Product(
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
    val assortment: ModelReference? = null,
    val commodityGroup: ModelReference? = null,
    val codes: List<ProductCode>? = null,
    val tags: List<ModelReference>? = null,
    val alternativeSector: ModelReference? = null,
    val containers: List<ProductContainer>? = null,
    val deactivated: Boolean? = null,
    val description: String? = null,
    val discountable: Boolean? = null,
    val independentSubArticleDiscounts: Boolean? = null,
    val maxPrice: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val minPrice: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val packagingQuantity: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val priceChangeable: Boolean? = null,
    val prices: List<ProductPrice>? = null,
    val salesLock: Boolean? = null,
    val sector: ModelReference? = null,
    val serialNumberRequired: Boolean? = null,
    val specialPrices: List<ProductSpecialPrice>? = null,
    val subproducts: List<ProductSubproduct>? = null,
    val verificationRequirements: List<ModelReference>? = null,
    val image: ModelReference? = null,
    val mediaUrls: Set<ProductMediaUrl>? = null,
    val productionType: ModelReference? = null,
    val ticketDefinition: ModelReference? = null,
) : WithRevision, WithName, WithNumber
