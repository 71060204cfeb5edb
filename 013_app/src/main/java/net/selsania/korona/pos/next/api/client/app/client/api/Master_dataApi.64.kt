package net.selsania.korona.pos.next.api.client.app.client.api

import kotlinx.serialization.SerialName

/**
 * Declares the nested enums for sort directions and write modes of the master data endpoints.
 */
class Master_dataApi {

    /**
     * Possible enum values
     */
    enum class PostCashierWriteModeEnum {
        /**
         * The SerialName fixes the string written to and read from the endpoint, so renaming this
         * constant in Kotlin does not change the wire value, while editing the string does.
         */
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        /**
         * DEFAULT is an ordinary constant whose serial name is the literal "DEFAULT". Nothing in
         * this class makes it the value used when a write mode is left out.
         */
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetCashierRoleSortDirectionEnum {
        /**
         * Every sort direction enum carries the same two strings, but each is its own type. A
         * value of one cannot be passed where another is expected, even though the serialized text
         * is identical.
         */
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostCashierRoleWriteModeEnum {
        /**
         * Kotlin sees no link between this enum and PostCashierWriteModeEnum. A constant added to
         * one is not added to the other, so each copy has to be edited on its own.
         */
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetCashierVerificationRequirementSortDirectionEnum {
        /**
         * kotlinx.serialization encodes these enums by their serial names, not their ordinals, so
         * reordering the constants leaves the encoded values unchanged. It does change ordinal and
         * entries order for any code that relies on them.
         */
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostCashierVerificationRequirementWriteModeEnum {
        /**
         * When decoded with kotlinx.serialization, a string that matches none of the three serial
         * names here makes decoding fail instead of falling back to DEFAULT.
         */
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetCommodityGroupSortDirectionEnum {
        /**
         * The serial names are exact, case-sensitive matches, so "ascending" does not decode to
         * ASCENDING.
         */
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostCommodityGroupWriteModeEnum {
        /**
         * Each constant's serial name equals its Kotlin name. The SerialName is still what binds
         * the wire string, so the two can drift apart if only one is changed.
         */
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetCurrencySortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostCurrencyWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetCustomerSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostCustomerWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetCustomerGroupSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostCustomerGroupWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetExternalSystemCallSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostExternalSystemCallWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetImageSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostImageWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetInfoTextSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostInfoTextWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetLanguageSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostLanguageWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetOrganizationalUnitSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostOrganizationalUnitWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetPaymentMethodSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostPaymentMethodWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetPosSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostPosWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetProductSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostProductWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetReceiptLayoutConfigurationSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostReceiptLayoutConfigurationWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetSalesTaxSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostSalesTaxWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetSectorSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostSectorWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Possible enum values
     */
    enum class GetTagSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Possible enum values
     */
    enum class PostTagWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        /**
         * The trailing comma after the last constant is allowed by Kotlin, so a new constant can
         * be appended below it without touching this line.
         */
        @SerialName(value = "DEFAULT") DEFAULT,
    }
}
