/*
 * Holds one page of customer records exchanged as JSON through kotlinx.serialization. Each record
 * is held in the nested Results class, together with its sub-objects. A decoder first reads the
 * five paging fields of the outer class. It then builds one Results for each array element, going
 * down into Address, Cards, CustomerGroup, EconomicZone and Informations. The outer fields have no
 * defaults, so each must be present, while every field below Results defaults to null and may be
 * missing.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This serial name names the descriptor, not a JSON key. The four counters are plain Ints with no
 * range checks, and nothing here ties resultsPage to the size of results.
 */
@SerialName(value = "MasterDataPageCustomer")
@Serializable
data class MasterDataPageCustomerSchema (

    @SerialName(value = "currentPage")
    val currentPage: kotlin.Int,

    @SerialName(value = "pagesTotal")
    val pagesTotal: kotlin.Int,

    @SerialName(value = "results")
    val results: kotlin.collections.List<MasterDataPageCustomerSchema.Results>,

    @SerialName(value = "resultsPage")
    val resultsPage: kotlin.Int,

    @SerialName(value = "resultsTotal")
    val resultsTotal: kotlin.Int

) {

    /**
     * birthday and Informations.date use the ISO-8601 Instant serializer, which needs a time and
     * an offset. createTime and lastReceiptTime use the date-only LocalDate serializer, so a bare
     * date string decodes for them but fails for birthday.
     */
    @SerialName(value = "Results")
    @Serializable

    data class Results (

        @SerialName(value = "active")
        val active: kotlin.Boolean? = null,

        @SerialName(value = "address")
        val address: Address? = null,

        @SerialName(value = "birthday")
        @Serializable(with = kotlinx.datetime.serializers.InstantIso8601Serializer::class)
        val birthday: kotlinx.datetime.Instant? = null,

        @SerialName(value = "cards")
        val cards: kotlin.collections.List<Cards>? = null,

        @SerialName(value = "company")
        val company: kotlin.String? = null,

        @SerialName(value = "createTime")
        @Serializable(with = kotlinx.datetime.serializers.LocalDateIso8601Serializer::class)
        val createTime: kotlinx.datetime.LocalDate? = null,

        @SerialName(value = "customerGroup")
        val customerGroup: CustomerGroup? = null,

        @SerialName(value = "economicZone")
        val economicZone: EconomicZone? = null,

        @SerialName(value = "email")
        val email: kotlin.String? = null,

        @SerialName(value = "externalId")
        val externalId: kotlin.String? = null,

        @SerialName(value = "firstname")
        val firstname: kotlin.String? = null,

        @SerialName(value = "gender")
        val gender: GenderEnum? = null,

        @SerialName(value = "id")
        @Serializable(with = kotlinx.uuid.Serializer.Default::class)
        val id: kotlinx.uuid.UUID? = null,

        @SerialName(value = "informations")
        val informations: kotlin.collections.List<Informations>? = null,

        @SerialName(value = "lastReceiptTime")
        @Serializable(with = kotlinx.datetime.serializers.LocalDateIso8601Serializer::class)
        val lastReceiptTime: kotlinx.datetime.LocalDate? = null,

        @SerialName(value = "lastname")
        val lastname: kotlin.String? = null,

        @SerialName(value = "lockDeliveryNoteSales")
        val lockDeliveryNoteSales: kotlin.Boolean? = null,

        @SerialName(value = "marketingContactPermitted")
        val marketingContactPermitted: kotlin.Boolean? = null,

        @SerialName(value = "number")
        val number: kotlin.String? = null,

        @SerialName(value = "phone")
        val phone: kotlin.String? = null,

        @SerialName(value = "privacyPolicyAccepted")
        val privacyPolicyAccepted: kotlin.Boolean? = null,

        @SerialName(value = "revision")
        val revision: kotlin.Long? = null,

        @SerialName(value = "sendXInvoice")
        val sendXInvoice: kotlin.Boolean? = null,

        @SerialName(value = "taxId")
        val taxId: kotlin.String? = null,

        @SerialName(value = "useEmailForDigitalReceipt")
        val useEmailForDigitalReceipt: kotlin.Boolean? = null

    ) {

        /**
         * 
         * Values: FEMALE,MALE
         */
        enum class GenderEnum {

            /**
             * Gender decodes only from the exact strings FEMALE or MALE. An absent key leaves
             * gender null, while any other string makes decoding fail under default Json settings.
             */
            @SerialName(value = "FEMALE") FEMALE,
            @SerialName(value = "MALE") MALE;
        }

        // An address object with no keys still decodes, giving all eight fields null.
        @SerialName(value = "Address")
        @Serializable

        data class Address (

            @SerialName(value = "addressLine1")
            val addressLine1: kotlin.String? = null,

            @SerialName(value = "addressLine2")
            val addressLine2: kotlin.String? = null,

            @SerialName(value = "city")
            val city: kotlin.String? = null,

            @SerialName(value = "company")
            val company: kotlin.String? = null,

            @SerialName(value = "country")
            val country: kotlin.String? = null,

            @SerialName(value = "department")
            val department: kotlin.String? = null,

            @SerialName(value = "state")
            val state: kotlin.String? = null,

            @SerialName(value = "zipCode")
            val zipCode: kotlin.String? = null

        )

        // The card number is kept as a string, so leading zeros survive decoding.
        @SerialName(value = "Cards")
        @Serializable

        data class Cards (

            @SerialName(value = "number")
            val number: kotlin.String? = null,

            @SerialName(value = "type")
            val type: TypeEnum? = null

        ) {

            /**
             * 
             * Values: CREDIT,DEBIT,FRIENDSBONUS
             */
            enum class TypeEnum {

                /**
                 * Each SerialName pins the wire value, so renaming a constant alone does not
                 * change what is read or written.
                 */
                @SerialName(value = "CREDIT") CREDIT,
                @SerialName(value = "DEBIT") DEBIT,
                @SerialName(value = "FRIENDSBONUS") FRIENDSBONUS;
            }

        }

        // This has the same id, name and number shape as EconomicZone but is a separate type, so
        // neither can be passed where the other is expected.
        @SerialName(value = "CustomerGroup")
        @Serializable

        data class CustomerGroup (

            @SerialName(value = "id")
            @Serializable(with = kotlinx.uuid.Serializer.Default::class)
            val id: kotlinx.uuid.UUID? = null,

            @SerialName(value = "name")
            val name: kotlin.String? = null,

            @SerialName(value = "number")
            val number: kotlin.String? = null

        )

        @SerialName(value = "EconomicZone")
        @Serializable

        data class EconomicZone (

            @SerialName(value = "id")
            @Serializable(with = kotlinx.uuid.Serializer.Default::class)
            val id: kotlinx.uuid.UUID? = null,

            @SerialName(value = "name")
            val name: kotlin.String? = null,

            @SerialName(value = "number")
            val number: kotlin.String? = null

        )

        // A missing date stays null rather than failing, but a present one must be a full instant.
        @SerialName(value = "Informations")
        @Serializable

        data class Informations (

            @SerialName(value = "creatorName")
            val creatorName: kotlin.String? = null,

            @SerialName(value = "date")
            @Serializable(with = kotlinx.datetime.serializers.InstantIso8601Serializer::class)
            val date: kotlinx.datetime.Instant? = null,

            @SerialName(value = "text")
            val text: kotlin.String? = null

        )

    }

}
