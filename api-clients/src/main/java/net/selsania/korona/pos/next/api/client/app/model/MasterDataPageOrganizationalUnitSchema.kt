/*
 * Models one page of organizational units from a master-data listing so that kotlinx.serialization
 * can decode it. The outer class holds the paging counters and a list of Results. Each Result
 * nests small value types for its address, price groups, bank data, identification, opening hours
 * and related units. Besides the outer counters and a unit's name, every property is nullable and
 * defaults to null, so a JSON object that leaves out a key decodes to null instead of failing.
 * Opening-hours times are read and written as ISO-8601 time strings such as 08:30.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.LocalTime
import kotlinx.datetime.serializers.LocalTimeIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The four counters and the results list have no defaults, so decoding fails if any of them is
 * missing. Nothing checks them against each other: a page with currentPage 3 and pagesTotal 2
 * decodes as given. The class-level serial name only names the descriptor and does not change any
 * JSON key.
 */
@SerialName("MasterDataPageOrganizationalUnit")
@Serializable
data class MasterDataPageOrganizationalUnitSchema(
    val currentPage: Int,
    val pagesTotal: Int,
    val results: List<Results>,
    val resultsPage: Int,
    val resultsTotal: Int
) {
    /**
     * One organizational unit. name is the only required property, so a missing name throws during
     * decoding, while any other absent key leaves its property null. openingHours and
     * validAlternativePosProfiles keep an absent list (null) apart from an empty one.
     */
    @SerialName("Results")
    @Serializable
    data class Results(
        val active: Boolean? = null,
        val address: Address? = null,
        val alternativePriceGroup: AlternativePriceGroup? = null,
        val bankInformation: BankInformation? = null,
        val costCenter: CostCenter? = null,
        val economicZone: EconomicZone? = null,
        val ehNumber: Long? = null,
        val id: UUID? = null,
        val identification: Identification? = null,
        val name: String,
        val number: String? = null,
        val openingHours: List<OpeningHours>? = null,
        val orgFromOrder: Boolean? = null,
        val parentOrganizationalUnit: ParentOrganizationalUnit? = null,
        val priceGroup: PriceGroup? = null,
        val receiptShareEnabled: Boolean? = null,
        val revision: Long? = null,
        val taxOfficeNumber: String? = null,
        val validAlternativePosProfiles: List<ValidAlternativePosProfiles>? = null,
        val warehouse: Boolean? = null
    ) {
        /**
         * Every address field is an optional string. Each explicit serial name equals its property
         * name, so a renamed property keeps its JSON key only while its annotation stays
         * unchanged.
         */
        @Serializable
        @SerialName(value = "Address")
        public data class Address(
            @SerialName(value = "addressLine1")
            val addressLine1: String? = null,
            @SerialName(value = "addressLine2")
            val addressLine2: String? = null,
            @SerialName(value = "city")
            val city: String? = null,
            @SerialName(value = "company")
            val company: String? = null,
            @SerialName(value = "country")
            val country: String? = null,
            @SerialName(value = "department")
            val department: String? = null,
            @SerialName(value = "state")
            val state: String? = null,
            @SerialName(value = "zipCode")
            val zipCode: String? = null
        )

        /**
         * Alternative price group.
         *
         * @param id Price group id.
         * @param name Name of the price group.
         * @param number Number of the price group.
         */
        @Serializable
        @SerialName("AlternativePriceGroup")
        public data class AlternativePriceGroup(
            /**
             * Price group id.
             */
            @SerialName("id")
            public val id: UUID? = null,
            /**
             * Name of the price group.
             */
            @SerialName("name")
            public val name: String? = null,
            /**
             * Number of the price group.
             */
            @SerialName("number")
            public val number: String? = null,
        )

        /**
         * Bank details stay raw strings. No format check is made on iban, bic or the account
         * numbers, so any string decodes.
         */
        @Serializable
        @SerialName("BankInformation")
        data class BankInformation(
            val accountNumber: String? = null,
            val bank: String? = null,
            val bankNumber: String? = null,
            val bic: String? = null,
            val iban: String? = null,
        )

        /**
         * The id is bound explicitly to the UUID library's default serializer. id, name and number
         * decode independently of one another, so a reference may carry a number with no id.
         */
        @Serializable
        @SerialName("CostCenter")
        data class CostCenter(

            @Serializable(with = Serializer.Default::class)
            @SerialName(value = "id")
            val id: UUID? = null,

            @SerialName(value = "name")
            val name: String? = null,

            @SerialName(value = "number")
            val number: String? = null
        )

        /**
         * Has the same shape and decoding behavior as CostCenter. Each of the three parts may be
         * null on its own.
         */
        @Serializable
        @SerialName("EconomicZone")
        data class EconomicZone(

            @Serializable(with = Serializer.Default::class)
            @SerialName(value = "id")
            val id: UUID? = null,

            @SerialName(value = "name")
            val name: String? = null,

            @SerialName(value = "number")
            val number: String? = null
        )

        // Identification data of an organizational unit (GLN and tax details).
        @Serializable
        @SerialName("Identification")
        data class Identification(
            @SerialName("gln")
            val gln: String? = null,
            @SerialName("taxId")
            val taxId: String? = null,
            @SerialName("taxNumber")
            val taxNumber: String? = null,
        )

        /**
         * A single opening-hours entry: a time range on an optional weekday.
         */
        @Serializable
        @SerialName(value = "OpeningHours")
        data class OpeningHours(

            @Serializable(with = LocalTimeIso8601Serializer::class)
            @SerialName(value = "from") val from: LocalTime? = null,
            @Serializable(with = LocalTimeIso8601Serializer::class)
            @SerialName(value = "to") val to: LocalTime? = null,
            @SerialName(value = "weekDay") val weekDay: WeekDayEnum? = null

        ) {
            /**
             * Values: FRIDAY,MONDAY,SATURDAY,SUNDAY,THURSDAY,TUESDAY,WEDNESDAY
             */
            enum class WeekDayEnum {
                /**
                 * The constants are listed alphabetically, not in week order, so ordinal and
                 * compareTo do not follow the calendar: FRIDAY has ordinal 0 and MONDAY has
                 * ordinal 1. By default, any weekDay string not listed here makes decoding fail.
                 */
                @SerialName(value = "FRIDAY") FRIDAY,
                @SerialName(value = "MONDAY") MONDAY,
                @SerialName(value = "SATURDAY") SATURDAY,
                @SerialName(value = "SUNDAY") SUNDAY,
                @SerialName(value = "THURSDAY") THURSDAY,
                @SerialName(value = "TUESDAY") TUESDAY,
                @SerialName(value = "WEDNESDAY") WEDNESDAY;


            }
        }

        /**
         *
         *
         * Values: id,name,number
         */
        @Serializable
        @SerialName(value = "ParentOrganizationalUnit")
        data class ParentOrganizationalUnit(

            @SerialName(value = "id")
            val id: UUID? = null,

            @SerialName(value = "name")
            val name: String? = null,

            @SerialName(value = "number")
            val number: String? = null

        )

        /**
         *
         *
         * Values: id,name,number
         */
        @Serializable
        @SerialName(value = "PriceGroup")
        data class PriceGroup(

            @SerialName(value = "id")
            val id: UUID? = null,

            @SerialName(value = "name")
            val name: String? = null,

            @SerialName(value = "number")
            val number: String? = null

        )

        /**
         * Unlike its siblings, this is a plain class rather than a data class. Two instances with
         * the same id, name and number are therefore not equal, and toString does not show their
         * values.
         */
        @Serializable
        @SerialName(value = "StructuralOrganizationalUnit")
        public class StructuralOrganizationalUnit (
            public val id: kotlinx.uuid.UUID? = null,
            /** The display name of the department  */
            public val name: kotlin.String? = null,
            public val number: kotlin.String? = null
        )

        /**
         * One entry of validAlternativePosProfiles: a profile reference with an id, name and
         * number, each of which is optional.
         */
        @Serializable
        @SerialName(value = "ValidAlternativePosProfiles")
        public data class ValidAlternativePosProfiles (
            public val id: kotlinx.uuid.UUID? = null,
            /** The display name of the alternative POS profile  */
            public val name: kotlin.String? = null,
            public val number: kotlin.String? = null
        )
    }
}
