/*
 * Describes a request to change one sale bundle, found by saleBundleId within contextId; every
 * other field may be absent and then decodes as null.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * The class serial name is the type name kotlinx.serialization uses when this is handled
 * polymorphically as InputActionResultSchemaInterface; price and quantity go through
 * KotlinBigDecimalSerializer, since the bignum BigDecimal has no built-in serializer.
 */
@Serializable
@SerialName("ModifySaleBundleAction")
data class ModifySaleBundleAction(
  @SerialName("contextId")
  val contextId: String,
  @SerialName("externalReferences")
  val externalReferences: Map<String, String>? = null,
  @SerialName("infoTexts")
  val infoTexts: List<InfoTextSchema>? = null,
  @SerialName("manualDiscounts")
  val manualDiscounts: List<ManualDiscountSchema>? = null,
  @Serializable(with = KotlinBigDecimalSerializer::class)
  @SerialName("price")
  val price: BigDecimal? = null,
  @Serializable(with = KotlinBigDecimalSerializer::class)
  @SerialName("quantity")
  val quantity: BigDecimal? = null,
  @SerialName("saleBundleId")
  val saleBundleId: UUID,
  @SerialName("sectorSelection")
  val sectorSelection: SectorSelectionEnum? = null,
  @SerialName("sellerReference")
  val sellerReference: ReferenceSchemaInterface? = null,
  @SerialName("serialNumbers")
  val serialNumbers: List<String>? = null,
  @SerialName("subProductSelections")
  val subProductSelections: List<SubproductInfoSchema>? = null,
  @SerialName("tagReferences")
  val tagReferences: List<ReferenceSchemaInterface>? = null,
  @SerialName("temporaryExternalReferences")
  val temporaryExternalReferences: Map<String, String>? = null,
) : InputActionResultSchemaInterface {

    /**
     * Picks which sector applies to the bundle when sectorSelection is given.
     */
    enum class SectorSelectionEnum {
        /**
         * Serialized as the exact string ALTERNATIVE.
         */
        @SerialName("ALTERNATIVE")
        ALTERNATIVE,

        /**
         * Serialized as the exact string DEFAULT.
         */
        @SerialName("DEFAULT")
        DEFAULT
    }
}
