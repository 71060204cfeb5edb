/*
 * Models a customer record as kotlinx.serialization data classes, so a JSON customer object
 * decodes into CustomerSchema and its nested Address, Cards, CustomerGroup, EconomicZone and
 * Informations types. Every property is nullable with a null default, so a key missing from the
 * payload yields null instead of a decoding error. UUID ids go through the kotlinx.uuid default
 * serializer, and enum constants map to wire strings through SerialName.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer

/**
 * The class-level SerialName only names the descriptor Customer; JSON keys still follow the
 * property names, and the immutable instance is changed through copy().
 */
@Serializable
@SerialName(value = "Customer")

data class CustomerSchema (

    val active: kotlin.Boolean? = null,

    val address: Address? = null,

    val birthday: kotlinx.datetime.Instant? = null,

    val cards: kotlin.collections.List<Cards>? = null,

    val company: kotlin.String? = null,

    val createTime: kotlinx.datetime.LocalDate? = null,

    val customerGroup: CustomerGroup? = null,

    val economicZone: EconomicZone? = null,

    val email: kotlin.String? = null,

    val externalId: kotlin.String? = null,

    val firstname: kotlin.String? = null,

    val gender: GenderEnum? = null,

    @Serializable(with = Serializer.Default::class)
    val id: kotlinx.uuid.UUID? = null,

    val informations: kotlin.collections.List<Informations>? = null,

    val lastReceiptTime: kotlinx.datetime.LocalDate? = null,

    val lastname: kotlin.String? = null,

    val lockDeliveryNoteSales: kotlin.Boolean? = null,

    val marketingContactPermitted: kotlin.Boolean? = null,

    val number: kotlin.String? = null,

    val phone: kotlin.String? = null,

    val privacyPolicyAccepted: kotlin.Boolean? = null,

    val revision: kotlin.Long? = null,

    val sendXInvoice: kotlin.Boolean? = null,

    val taxId: kotlin.String? = null,

    val useEmailForDigitalReceipt: kotlin.Boolean? = null

) {

    /**
     * All address parts are optional strings with no format checks, so a partial address such as
     * only city and zipCode decodes unchanged.
     */
    @Serializable
    @SerialName(value = "Address")
    
    data class Address (

        val addressLine1: kotlin.String? = null,

        val addressLine2: kotlin.String? = null,

        val city: kotlin.String? = null,

        val company: kotlin.String? = null,

        val country: kotlin.String? = null,

        val department: kotlin.String? = null,

        val state: kotlin.String? = null,

        val zipCode: kotlin.String? = null

    ) {

    }

    /**
     * The cards list may be null, empty or hold several cards; number stays a string, so leading
     * zeros survive.
     */
    @Serializable
    @SerialName(value = "Cards")
    
    data class Cards (

        val number: kotlin.String? = null,

        val type: TypeEnum? = null

    ) {

        /**
         * Values: CREDIT,DEBIT,FRIENDSBONUS
         */
        enum class TypeEnum {
            /**
             * Each wire string equals the constant name, so under default Json settings any other
             * type value fails decoding.
             */
            @SerialName(value = "CREDIT") CREDIT,
            @SerialName(value = "DEBIT") DEBIT,
            @SerialName(value = "FRIENDSBONUS") FRIENDSBONUS,
        }

    }

    @Serializable
    @SerialName(value = "CustomerGroup")
    
    data class CustomerGroup (

        @Serializable(with = Serializer.Default::class)
        val id: kotlinx.uuid.UUID? = null,

        val name: kotlin.String? = null,

        val number: kotlin.String? = null

    ) {

    }

    @Serializable
    @SerialName(value = "EconomicZone")
    
    data class EconomicZone (

        @Serializable(with = Serializer.Default::class)
        val id: kotlinx.uuid.UUID? = null,

        val name: kotlin.String? = null,

        val number: kotlin.String? = null

    ) {

    }

    /**
     * Values: FEMALE,MALE
     */
    enum class GenderEnum {
        /**
         * A missing or null gender decodes to null, but any string other than FEMALE or MALE fails
         * under default Json settings.
         */
        @SerialName(value = "FEMALE") FEMALE,
        @SerialName(value = "MALE") MALE,
    }

    /**
     * The date is an Instant, so it needs a full timestamp, unlike the date-only LocalDate fields
     * on the customer.
     */
    @Serializable
    @SerialName(value = "Informations")
    
    data class Informations (

        val creatorName: kotlin.String? = null,

        val date: kotlinx.datetime.Instant? = null,

        val text: kotlin.String? = null

    ) {

    }

}
