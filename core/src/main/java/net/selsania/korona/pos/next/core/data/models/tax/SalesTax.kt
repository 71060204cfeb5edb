/*
 * Models a sales tax and converts it three ways: from the apiv3 SalesTax, back to it, and into the
 * calculations tax model. Incoming data goes through the companion's fromApiv3, which maps the
 * nested DsfinvkTaxKey through that enum's own companion and references through ModelReference.
 * toCalculations runs through toApiv3 first, so both outgoing paths share one mapping. The
 * companion is also a ReferenceConverter built on SalesTaxDao, and its toFallback builds an
 * inactive placeholder from a bare ModelReference.
 */
package net.selsania.korona.pos.next.core.data.models.tax

import cloud.apiv3.model.SalesTaxRate
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.SalesTaxDao
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.tax.toCalculations
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * The defaults let serialized data leave out the key, zone, account, rates and included flag; id
 * needs UUIDSerializer because UUID has no built-in kotlinx serializer.
 */
@Serializable
data class SalesTax(
    val active: Boolean,
    val dsfinvkTaxKey: DsfinvkTaxKey? = null,
    val economicZone: ModelReference? = null,
    val included: Boolean = false,
    val rates: List<SalesTaxRate> = emptyList(),
    val revenueAccount: ModelReference? = null,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
    override val number: String,
    override val name: String,
) : IdNumberNameModel,
    ToApiv3Convertable<cloud.apiv3.model.SalesTax>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.tax.SalesTax> {

    /**
     * Forwards to the companion so the field mapping exists only once.
     */
    override fun toApiv3(): cloud.apiv3.model.SalesTax = Companion.toApiv3(this)

    /**
     * Builds the apiv3 form and passes it, together with this model, to the calculations
     * extension; posNext is not used on this path.
     */
    override suspend fun toCalculations(posNext: PosNext): net.selsania.korona.pos.calculations.core.receipt.tax.SalesTax =
        this.toApiv3().toCalculations(this)

    /**
     * Mirrors the apiv3 DsfinvkTaxKeyEnum value for value, so conversion is a plain one-to-one
     * mapping in both directions.
     */
    enum class DsfinvkTaxKey : ToApiv3EnumConvertable<cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum> {
        AVERAGE,
        AVERAGE_OTHER_CASES,
        FULL,
        NON_TAXABLE,
        REDUCED,
        TAX_FREE,
        UNKNOWN;

        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum> {
            return Companion.toApiv3Enum(this)
        }

        companion object : Apiv3EnumConverter<DsfinvkTaxKey, cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum>() {

            /**
             * The when has no else branch, so every apiv3 value needs a match and useFallback
             * never changes the result; a value added to either enum stops compilation until it is
             * mapped here and in toApiv3.
             */
            override fun fromApiv3(input: cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum, posNext: PosNext, useFallback: Boolean): DsfinvkTaxKey {
                return when (input) {
                    cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.AVERAGE -> AVERAGE
                    cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.AVERAGE_OTHER_CASES -> AVERAGE_OTHER_CASES
                    cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.FULL -> FULL
                    cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.NON_TAXABLE -> NON_TAXABLE
                    cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.REDUCED -> REDUCED
                    cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.TAX_FREE -> TAX_FREE
                    cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.UNKNOWN -> UNKNOWN
                }
            }

            override fun toApiv3(input: DsfinvkTaxKey): cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum {
                return when (input) {
                    AVERAGE -> cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.AVERAGE
                    AVERAGE_OTHER_CASES -> cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.AVERAGE_OTHER_CASES
                    FULL -> cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.FULL
                    NON_TAXABLE -> cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.NON_TAXABLE
                    REDUCED -> cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.REDUCED
                    TAX_FREE -> cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.TAX_FREE
                    UNKNOWN -> cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum.UNKNOWN
                }
            }

            /**
             * Maps the value and then wraps it in an EnumWrapper, which is the form toApiv3 on the
             * enum returns.
             */
            override fun toApiv3Enum(input: DsfinvkTaxKey): EnumWrapper<cloud.apiv3.model.SalesTax.DsfinvkTaxKeyEnum> =
                with(EnumWrapper) { toApiv3(input).wrap() }
        }
    }

    /**
     * Hands ReferenceConverter the DAO and a lambda that forwards each apiv3 object, with its
     * database and fallback flag, to fromApiv3 below.
     */
    companion object : ReferenceConverter<SalesTax, cloud.apiv3.model.SalesTax>(
        SalesTaxDao,
        { apiv3, database, useFallback -> SalesTax.fromApiv3(apiv3, database, useFallback) }
    ),
        Apiv3Converter<SalesTax, cloud.apiv3.model.SalesTax> {

        // Missing booleans become false, a missing list becomes empty, and a missing name or
        // number becomes an empty string. Only id has no default: without it the constructor
        // cannot run, so a NextException with GENERAL_ERROR is thrown instead.
        override fun fromApiv3(input: cloud.apiv3.model.SalesTax, posNext: PosNext, useFallback: Boolean): SalesTax =
            SalesTax(
                active = input.active ?: false,
                dsfinvkTaxKey = input.dsfinvkTaxKey?.let { DsfinvkTaxKey.fromApiv3(it, posNext) },
                economicZone = input.economicZone?.let { ModelReference.fromApiv3(it, posNext) },
                included = input.included ?: false,
                rates = input.rates ?: emptyList(),
                revenueAccount = input.revenueAccount?.let { ModelReference.fromApiv3(it, posNext) },
                id = input.id ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR),
                name = input.name ?: "",
                number = input.number ?: "",
            )

        // Nested fields are converted only when present, so a null key, zone or account stays
        // null, and rates is passed on as the same list.
        override fun toApiv3(input: SalesTax): cloud.apiv3.model.SalesTax =
            cloud.apiv3.model.SalesTax(
                active = input.active,
                dsfinvkTaxKey = input.dsfinvkTaxKey?.toApiv3(),
                economicZone = input.economicZone?.toApiv3(),
                id = input.id,
                included = input.included,
                name = input.name,
                number = input.number,
                rates = input.rates,
                revenueAccount = input.revenueAccount?.toApiv3(),
            )

        // Example: a reference carrying only id X gives an inactive SalesTax with id X, name and
        // number "Deleted", no rates and included false. A reference without an id gets UUIDNIL.
        override fun toFallback(input: cloud.apiv3.model.ModelReference): SalesTax =
            SalesTax(
                active = false,
                id = input.id ?: UUIDNIL,
                name = input.name ?: "Deleted",
                number = input.number ?: "Deleted",
            )
    }
}
