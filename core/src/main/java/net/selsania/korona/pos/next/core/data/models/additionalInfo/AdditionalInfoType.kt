/*
 * Holds the settings of an additional receipt info type and converts them between this app model,
 * the apiv3 AdditionalReceiptInfoType, and the calculations model. The companion does the apiv3
 * conversions in both directions. When reading from apiv3, missing values are filled with
 * defaults. It can also build a placeholder from a bare apiv3 ModelReference. Calculations output
 * is not mapped directly: the instance is first turned into its apiv3 form and then run through
 * that form's toCalculations extension. A nested enum handles the point-of-sale include/exclude
 * mode in the same three directions.
 */
package net.selsania.korona.pos.next.core.data.models.additionalInfo

import cloud.apiv3.model.AdditionalReceiptInfoType
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.AdditionalReceiptInfoTypeDao
import java.math.BigDecimal
import java.util.LinkedHashSet
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.additionalinfo.toCalculations
import net.selsania.korona.pos.calculations.core.SelectionSet
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfoType as CalculationsAdditionalReceiptInfoType
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Kotlinx-serializable model whose BigDecimal and UUID fields need the explicit serializers named
 * here, since kotlinx has no built-in serializer for either type.
 */
@Serializable
data class AdditionalInfoType(
    val active: Boolean,
    val cashierInputRequired: Boolean,
    val customerGroups: Set<ModelReference>,
    val description: String,
    @Serializable(with = BigDecimalSerializer::class) val minItemQuantity: BigDecimal,
    @Serializable(with = BigDecimalSerializer::class) val minTotal: BigDecimal,
    val options: List<String>,
    val organizationalUnits: Set<ModelReference>,
    val pointsOfSale: Set<ModelReference>,
    val pointsOfSaleSelectionMode: PointsOfSaleSelectionMode,
    val required: Boolean,
    val revision: Long,
    val tag: ModelReference,
    val additionalInfoValidity: AdditionalInfoValidity,
    @Serializable(with = UUIDSerializer::class) override val id: UUID,
    override val number: String,
) : IdNumberModel, ToApiv3Convertable<AdditionalReceiptInfoType>,
    ToCalculationsConvertable<CalculationsAdditionalReceiptInfoType> {

    /**
     * The companion is both the ReferenceConverter for this type, backed by
     * AdditionalReceiptInfoTypeDao, and its Apiv3Converter. The lambda passed to the base class
     * forwards the apiv3 object, posNext and useFallback unchanged to fromApiv3 below.
     */
    companion object : ReferenceConverter<AdditionalInfoType, AdditionalReceiptInfoType>(
        dao = AdditionalReceiptInfoTypeDao,
        { input, posNext, useFallback -> AdditionalInfoType.fromApiv3(input, posNext, useFallback) }
    ), Apiv3Converter<AdditionalInfoType, AdditionalReceiptInfoType> {

        // Copies each field across. The three reference sets are mapped into LinkedHashSet so the
        // apiv3 sets keep the same iteration order as the input sets. additionalInfoValidity is
        // written to the apiv3 field named validity.
        override fun toApiv3(input: AdditionalInfoType): AdditionalReceiptInfoType {
            return AdditionalReceiptInfoType(
                id = input.id,
                active = input.active,
                cashierInputRequired = input.cashierInputRequired,
                customerGroups = input.customerGroups.mapTo(LinkedHashSet()) { it.toApiv3() },
                description = input.description,
                minItemQuantity = input.minItemQuantity,
                minTotal = input.minTotal,
                number = input.number,
                options = input.options,
                organizationalUnits = input.organizationalUnits.mapTo(LinkedHashSet()) { it.toApiv3() },
                pointsOfSale = input.pointsOfSale.mapTo(LinkedHashSet()) { it.toApiv3() },
                pointsOfSaleSelectionMode = input.pointsOfSaleSelectionMode.toApiv3(),
                required = input.required,
                revision = input.revision,
                tag = input.tag.toApiv3(),
                validity = input.additionalInfoValidity.toApiv3()
            )
        }

        // Builds the model from a possibly sparse apiv3 object, where every field may be null.
        override fun fromApiv3(
            input: AdditionalReceiptInfoType,
            posNext: PosNext,
            useFallback: Boolean
        ): AdditionalInfoType {
            // A missing id is the only case that fails, with a NextException keyed GENERAL_ERROR.
            // Every other gap gets a default. Booleans are true only when the source is exactly
            // true, so null gives false. Numbers default to zero, with revision as 0L. Strings and
            // lists default to empty, and reference sets become empty sets. The selection mode
            // defaults to INCLUDE and validity to AdditionalInfoValidity(). For example, {id=X,
            // active=null, minTotal=null} yields id X, active false and minTotal 0.
            return AdditionalInfoType(
                id = input.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                active = input.active == true,
                cashierInputRequired = input.cashierInputRequired == true,
                customerGroups = input.customerGroups
                    ?.mapTo(LinkedHashSet()) { ModelReference.fromApiv3(input = it, posNext) } ?: emptySet(),
                description = input.description.orEmpty(),
                minItemQuantity = input.minItemQuantity ?: BigDecimal.ZERO,
                minTotal = input.minTotal ?: BigDecimal.ZERO,
                number = input.number.orEmpty(),
                options = input.options.orEmpty(),
                organizationalUnits = input.organizationalUnits
                    ?.mapTo(LinkedHashSet()) { ModelReference.fromApiv3(input = it, posNext) } ?: emptySet(),
                pointsOfSale = input.pointsOfSale
                    ?.mapTo(LinkedHashSet()) { ModelReference.fromApiv3(input = it, posNext) } ?: emptySet(),
                pointsOfSaleSelectionMode = input.pointsOfSaleSelectionMode
                    ?.let { mode -> PointsOfSaleSelectionMode.fromApiv3(input = mode, posNext) }
                    ?: PointsOfSaleSelectionMode.INCLUDE,
                required = input.required == true,
                revision = input.revision ?: 0L,
                tag = ModelReference.fromApiv3OrDefault(input.tag, posNext),
                additionalInfoValidity = input.validity
                    ?.let { validity -> AdditionalInfoValidity.fromApiv3(input = validity, posNext) }
                    ?: AdditionalInfoValidity()
            )
        }

        // Builds an inactive placeholder that carries only the reference's id and number. A null
        // id becomes UUIDNIL and a null number becomes "Deleted". Unlike fromApiv3, the selection
        // mode here is EXCLUDE rather than INCLUDE.
        override fun toFallback(input: cloud.apiv3.model.ModelReference): AdditionalInfoType {
            return AdditionalInfoType(
                active = false,
                cashierInputRequired = false,
                customerGroups = setOf(),
                description = "",
                minItemQuantity = BigDecimal.valueOf(0),
                minTotal = BigDecimal.valueOf(0),
                options = listOf(),
                organizationalUnits = setOf(),
                pointsOfSale = setOf(),
                pointsOfSaleSelectionMode = PointsOfSaleSelectionMode.EXCLUDE,
                required = false,
                revision = 0L,
                tag = EMPTY,
                additionalInfoValidity = AdditionalInfoValidity(),
                id = input.id ?: UUIDNIL,
                number = input.number ?: "Deleted"
            )
        }
    }

    /**
     * Delegates to the companion so the instance and static paths produce identical apiv3 objects.
     */
    override fun toApiv3(): AdditionalReceiptInfoType = Companion.toApiv3(this)

    /**
     * The display name is the description, not the number.
     */
    override fun withName(): String = this.description

    /**
     * Takes the route this model → apiv3 AdditionalReceiptInfoType → calculations extension. Any
     * field that toApiv3 drops or alters therefore also affects the calculations result.
     */
    override suspend fun toCalculations(posNext: PosNext): CalculationsAdditionalReceiptInfoType =
        toApiv3().toCalculations()

    /**
     * Whether the pointsOfSale set lists the points of sale to include or the ones to exclude. It
     * maps one-to-one onto the apiv3 enum and onto SelectionSet.Type.
     */
    enum class PointsOfSaleSelectionMode : ToApiv3EnumConvertable<AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum>,
        ToCalculationsConvertable<SelectionSet.Type> {
        INCLUDE,
        EXCLUDE;

        companion object :
            Apiv3EnumConverter<PointsOfSaleSelectionMode, AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum>() {
            override fun fromApiv3(
                input: AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): PointsOfSaleSelectionMode {
                // This when has no else branch, so a constant added to the apiv3 enum stops this
                // mapping from compiling until it is handled here.
                return when (input) {
                    AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum.INCLUDE -> INCLUDE
                    AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum.EXCLUDE -> EXCLUDE
                }
            }

            override fun toApiv3(input: PointsOfSaleSelectionMode): AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum {
                return when (input) {
                    INCLUDE -> AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum.INCLUDE
                    EXCLUDE -> AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum.EXCLUDE
                }
            }

            /**
             * Wraps the single mapped constant in an EnumWrapper that holds its name, a
             * one-element array with the value, and the apiv3 enum class. For example, EXCLUDE
             * becomes EnumWrapper("EXCLUDE", [EXCLUDE], PointsOfSaleSelectionModeEnum::class).
             */
            override fun toApiv3Enum(input: PointsOfSaleSelectionMode): EnumWrapper<AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum> {
                val value = toApiv3(input)
                return EnumWrapper(
                    value.name,
                    arrayOf(value),
                    AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum::class
                )
            }
        }

        // The instance form returns the wrapper from toApiv3Enum, not the bare apiv3 enum
        // constant.
        override fun toApiv3(): EnumWrapper<AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum> {
            return Companion.toApiv3Enum(this)
        }

        // A direct constant-to-constant mapping with no use of posNext. INCLUDE becomes
        // SelectionSet.Type.INCLUDE and EXCLUDE becomes SelectionSet.Type.EXCLUDE.
        override suspend fun toCalculations(posNext: PosNext): SelectionSet.Type {
            return when (this) {
                INCLUDE -> SelectionSet.Type.INCLUDE
                EXCLUDE -> SelectionSet.Type.EXCLUDE
            }
        }
    }
}
