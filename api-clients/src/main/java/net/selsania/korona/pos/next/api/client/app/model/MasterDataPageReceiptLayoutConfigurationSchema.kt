package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dokument master data strony referencji ReceiptLayoutConfiguration
 *
 * @param currentPage Numer bieżącej strony.
 * @param pagesTotal Całkowita liczba stron.
 * @param results Lista dokumentów master data.
 * @param resultsPage Ilość wyników na stronę.
 * @param resultsTotal Całkowita liczba wyników.
 */
@Serializable
@SerialName(value = "MasterDataPageReceiptLayoutConfiguration")
data class MasterDataPageReceiptLayoutConfigurationSchema(

  /* Numer bieżącej strony. */
  @SerialName(value = "currentPage") val currentPage: kotlin.Int,

  /* Całkowita liczba stron. */
  @SerialName(value = "pagesTotal") val pagesTotal: kotlin.Int,

  /* Lista dokumentów master data. */
  @SerialName(value = "results") val results: kotlin.collections.List<MasterDataPageReceiptLayoutConfigurationSchema.Results>,

  /* Ilość wyników na stronę. */
  @SerialName(value = "resultsPage") val resultsPage: kotlin.Int,

  /* Całkowita liczba wyników. */
  @SerialName(value = "resultsTotal") val resultsTotal: kotlin.Int
) {

    /**
     * Every field is nullable with a null default, so a result that omits any key still decodes.
     * An absent flag arrives as null, not false, so callers can tell "not sent" apart from an
     * explicit false.
     */
    @Serializable
    @SerialName(value = "Results")
    data class Results(

        /* Czy dokument jest aktywny. */
        @SerialName(value = "active") val active: kotlin.Boolean? = null,

        /* Czy drukować podsumowanie kaucji. */
        @SerialName(value = "depositSummary") val depositSummary: kotlin.Boolean? = null,

        @SerialName(value = "fiscalDataFormat") val fiscalDataFormat: Results.FiscalDataFormatEnum? = null,

        @SerialName(value = "footerLogo") val footerLogo: MasterDataPageReceiptLayoutConfigurationSchema.Results.FooterLogo? = null,

        /* Numer kolejności logo stopki. */
        @SerialName(value = "footerLogoNumber") val footerLogoNumber: kotlin.Int? = null,

        @SerialName(value = "headerLogo") val headerLogo: MasterDataPageReceiptLayoutConfigurationSchema.Results.HeaderLogo? = null,

        /* Numer kolejności logo nagłówka. */
        @SerialName(value = "headerLogoNumber") val headerLogoNumber: kotlin.Int? = null,

        @SerialName(value = "id") val id: kotlinx.uuid.UUID? = null,

        @SerialName(value = "itemGrouping") val itemGrouping: Results.ItemGroupingEnum? = null,

        /* Nazwa dokumentu master data. */
        @SerialName(value = "name") val name: kotlin.String? = null,

        /* Numer dokumentu master data. */
        @SerialName(value = "number") val number: kotlin.String? = null,

        /* Wersja dokumentu master data. */
        @SerialName(value = "revision") val revision: kotlin.Long? = null,

        /* Czy drukować liczbę artykułów. */
        @SerialName(value = "showArticleCount") val showArticleCount: kotlin.Boolean? = null,

        /* Czy drukować opcjonalne dane fiskalne. */
        @SerialName(value = "showOptionalFiscalData") val showOptionalFiscalData: kotlin.Boolean? = null,

        /* Czy drukować ceny na dokumentach dostawy. */
        @SerialName(value = "showPricesOnDeliveryNotes") val showPricesOnDeliveryNotes: kotlin.Boolean? = null,

        /* Czy drukować numery produktów. */
        @SerialName(value = "showProductNumbers") val showProductNumbers: kotlin.Boolean? = null,

        /* Czy drukować kod kreskowy numeru paragonu. */
        @SerialName(value = "showReceiptNumberBarcode") val showReceiptNumberBarcode: kotlin.Boolean? = null,

        /* Próg wyświetlania zalecanej ceny detalicznej. */
        @SerialName(value = "showRecommendedRetailPriceThreshold") val showRecommendedRetailPriceThreshold: kotlin.Int? = null,

        /* Czy drukować zredukowane informacje o kliencie. */
        @SerialName(value = "showReducedCustomerInformation") val showReducedCustomerInformation: kotlin.Boolean? = null,

        /* Czy drukować zredukowane informacje o paragonie. */
        @SerialName(value = "showReducedReceiptInformation") val showReducedReceiptInformation: kotlin.Boolean? = null,

        /* Czy drukować usunięte artykuły. */
        @SerialName(value = "showRemovedItems") val showRemovedItems: kotlin.Boolean? = null,

        /* Czy drukować nazwę podatku. */
        @SerialName(value = "showTaxName") val showTaxName: kotlin.Boolean? = null,

        /* Czy drukować całkowite rabaty. */
        @SerialName(value = "showTotalDiscount") val showTotalDiscount: kotlin.Boolean? = null

    ) {

        /**
        * Format danych fiskalnych.
        *
        * Values: QR_CODE,TEXT,TEXT_AND_QR_CODE
        */

        enum class FiscalDataFormatEnum {

            /**
             * Each SerialName fixes the JSON string, so a constant can be renamed in Kotlin
             * without changing what is read or written. With default Json settings, a
             * fiscalDataFormat string outside these three values makes the whole page fail to
             * decode rather than yielding null.
             */
            @SerialName(value = "QR_CODE") QR_CODE,
            @SerialName(value = "TEXT") TEXT,
            @SerialName(value = "TEXT_AND_QR_CODE") TEXT_AND_QR_CODE;

        }

        // This has the same shape as HeaderLogo but is a separate type. All three fields are
        // optional, so a logo reference may carry any subset of id, name and number.
        @Serializable
        @SerialName(value = "FooterLogo")
        data class FooterLogo(

            @SerialName(value = "id") val id: kotlinx.uuid.UUID? = null,

            @SerialName(value = "name") val name: kotlin.String? = null,

            @SerialName(value = "number") val number: kotlin.String? = null

        ) {

        }

        // This mirrors FooterLogo field for field, and a change to one class does not carry over
        // to the other.
        @Serializable
        @SerialName(value = "HeaderLogo")
        data class HeaderLogo(

            @SerialName(value = "id") val id: kotlinx.uuid.UUID? = null,

            @SerialName(value = "name") val name: kotlin.String? = null,

            @SerialName(value = "number") val number: kotlin.String? = null

        ) {

        }

        /**
        * Sposób grupowania pozycji.
        *
        * Values: ASSORTMENT,COMMODITY_GROUP,NONE
        */

        enum class ItemGroupingEnum {

            /**
             * NONE is an explicit value from the server. It is distinct from itemGrouping being
             * null when the key is missing.
             */
            @SerialName(value = "ASSORTMENT") ASSORTMENT,
            @SerialName(value = "COMMODITY_GROUP") COMMODITY_GROUP,
            @SerialName(value = "NONE") NONE;

        }
    }

}
