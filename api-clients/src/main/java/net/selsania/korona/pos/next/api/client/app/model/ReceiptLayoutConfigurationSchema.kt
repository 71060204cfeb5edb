/*
 * Holds one receipt layout configuration as exchanged through kotlinx.serialization. The outer
 * data class carries flags, counts and identifiers. Two nested data classes reference the header
 * and footer logos, and two enums limit the fiscal data format and item grouping to fixed values.
 * Every property is nullable and defaults to null, so a payload that leaves out any key still
 * decodes, and a caller can build an instance with only the fields it knows. No type here has
 * behaviour; each only maps JSON keys to Kotlin properties.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level serial name renames only the serial descriptor, which matters for polymorphic
 * type tags; the JSON keys come from the property-level serial names.
 */
@Serializable
@SerialName(value = "ReceiptLayoutConfiguration")
data class ReceiptLayoutConfigurationSchema (

    @SerialName(value = "active")
    val active: kotlin.Boolean? = null,

    @SerialName(value = "depositSummary")
    val depositSummary: kotlin.Boolean? = null,

    @SerialName(value = "fiscalDataFormat")
    val fiscalDataFormat: ReceiptLayoutConfigurationSchema.FiscalDataFormatEnum? = null,

    @SerialName(value = "footerLogo")
    val footerLogo: ReceiptLayoutConfigurationSchema.FooterLogo? = null,

    @SerialName(value = "footerLogoNumber")
    val footerLogoNumber: kotlin.Int? = null,

    @SerialName(value = "headerLogo")
    val headerLogo: ReceiptLayoutConfigurationSchema.HeaderLogo? = null,

    @SerialName(value = "headerLogoNumber")
    val headerLogoNumber: kotlin.Int? = null,

    @Serializable(with = kotlinx.uuid.Serializer.Default::class)
    @SerialName(value = "id")
    val id: kotlinx.uuid.UUID? = null,

    @SerialName(value = "itemGrouping")
    val itemGrouping: ReceiptLayoutConfigurationSchema.ItemGroupingEnum? = null,

    @SerialName(value = "name")
    val name: kotlin.String? = null,

    @SerialName(value = "number")
    val number: kotlin.String? = null,

    @SerialName(value = "revision")
    val revision: kotlin.Long? = null,

    @SerialName(value = "showArticleCount")
    val showArticleCount: kotlin.Boolean? = null,

    @SerialName(value = "showOptionalFiscalData")
    val showOptionalFiscalData: kotlin.Boolean? = null,

    @SerialName(value = "showPricesOnDeliveryNotes")
    val showPricesOnDeliveryNotes: kotlin.Boolean? = null,

    @SerialName(value = "showProductNumbers")
    val showProductNumbers: kotlin.Boolean? = null,

    @SerialName(value = "showReceiptNumberBarcode")
    val showReceiptNumberBarcode: kotlin.Boolean? = null,

    @SerialName(value = "showRecommendedRetailPriceThreshold")
    val showRecommendedRetailPriceThreshold: kotlin.Int? = null,

    @SerialName(value = "showReducedCustomerInformation")
    val showReducedCustomerInformation: kotlin.Boolean? = null,

    @SerialName(value = "showReducedReceiptInformation")
    val showReducedReceiptInformation: kotlin.Boolean? = null,

    @SerialName(value = "showRemovedItems")
    val showRemovedItems: kotlin.Boolean? = null,

    @SerialName(value = "showTaxName")
    val showTaxName: kotlin.Boolean? = null,

    @SerialName(value = "showTotalDiscount")
    val showTotalDiscount: kotlin.Boolean? = null

) {

    // Each entry's serial name equals its constant name, so the wire strings are QR_CODE, TEXT and
    // TEXT_AND_QR_CODE; keep the annotation values if a constant is renamed.
    enum class FiscalDataFormatEnum {
        @SerialName(value = "QR_CODE") QR_CODE,
        @SerialName(value = "TEXT") TEXT,
        @SerialName(value = "TEXT_AND_QR_CODE") TEXT_AND_QR_CODE,
    }

    // References a logo by id, name and number; like the outer id, this id is encoded and decoded
    // by the kotlinx.uuid default serializer.
    @Serializable
    @SerialName(value = "FooterLogo")
    data class FooterLogo (

        @Serializable(with = kotlinx.uuid.Serializer.Default::class)
        @SerialName(value = "id")
        val id: kotlinx.uuid.UUID? = null,

        @SerialName(value = "name")
        val name: kotlin.String? = null,

        @SerialName(value = "number")
        val number: kotlin.String? = null

    ) {

    }

    // Has the same three fields as FooterLogo but is a separate type, so the compiler rejects a
    // header reference passed where a footer reference is expected.
    @Serializable
    @SerialName(value = "HeaderLogo")
    data class HeaderLogo (

        @Serializable(with = kotlinx.uuid.Serializer.Default::class)
        @SerialName(value = "id")
        val id: kotlinx.uuid.UUID? = null,

        @SerialName(value = "name")
        val name: kotlin.String? = null,

        @SerialName(value = "number")
        val number: kotlin.String? = null

    ) {

    }

    // As in FiscalDataFormatEnum, the serial names match the constant names.
    enum class ItemGroupingEnum {
        @SerialName(value = "ASSORTMENT") ASSORTMENT,
        @SerialName(value = "COMMODITY_GROUP") COMMODITY_GROUP,
        @SerialName(value = "NONE") NONE,
    }

}
