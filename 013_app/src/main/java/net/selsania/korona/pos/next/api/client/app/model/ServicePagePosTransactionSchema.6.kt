package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * Holds no fields of its own and only groups the nested schemas. Its serial name
 * "ServicePagePosTransaction" is what the serialization descriptor reports, not the Kotlin class
 * name.
 */
@Serializable
@SerialName(value = "ServicePagePosTransaction")
class ServicePagePosTransactionSchema {
    /**
     * None of these properties has a default value. Under default Json settings every key must
     * therefore be present, even when its value is null, or decoding throws a missing-field error.
     */
    @Serializable
    @SerialName(value = "Results")
    data class Results(
        /**
         * Der Zeitpunkt, wann die Buchung stattfand.
         */
        @SerialName(value = "bookingTime") val bookingTime: Instant?,
        /**
         * Ermöglicht die Zuordnung von externen Entitäten durch einen beliebigen
         * Schlüssel.
         */
        @SerialName(value = "externalReferences") val externalReferences: Map<String, String>?,
        /**
         * Einzigartige ID einer Buchung
         */
        @SerialName(value = "id") val id: UUID,
        /**
         * Bon-Texte der Buchung.
         */
        @SerialName(value = "infoTexts") val infoTexts: List<InfoTextSchema>?,
        /**
         * Temporäre externe Referenzen der Buchung.
         */
        @SerialName(value = "temporaryExternalReferences") val temporaryExternalReferences: Map<String, String>?,
    ) {
        /**
         * Nested inside Results, but Results has no property of this type. Only account, amount,
         * bookingTime and id are required. The other fields default to null and may be omitted.
         * Unlike Results, bookingTime here is never null.
         */
        @Serializable
        @SerialName(value = "AccountTransactions")
        data class AccountTransactions(
            /**
             * Das Konto der Buchung.
             */
            @SerialName(value = "account") val account: IdentifierSchema,
            /**
             * Der Betrag der Buchung.
             */
            @SerialName(value = "amount")
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val amount: BigDecimal,
            /**
             * Der Zeitpunkt, wann die Buchung stattfand.
             */
            @SerialName(value = "bookingTime") val bookingTime: Instant,
            /**
             * Kann ein frei definierbarer Text zu einer Buchung sein.
             */
            @SerialName(value = "description") val description: String? = null,
            /**
             * Ermöglicht die Zuordnung von externen Entitäten durch einen beliebigen
             * Schlüssel.
             */
            @SerialName(value = "externalReferences") val externalReferences: Map<String, String>? = null,
            /**
             * Einzigartige ID einer Buchung.
             */
            @SerialName(value = "id") val id: UUID,
            /**
             * Bon-Texte der Buchung.
             */
            @SerialName(value = "infoTexts") val infoTexts: List<InfoTextSchema>? = null,
            /**
             * Seriennummern der Buchung.
             */
            @SerialName(value = "serialNumbers") val serialNumbers: List<String>? = null,
            /**
             * Temporäre externe Referenzen der Buchung.
             */
            @SerialName(value = "temporaryExternalReferences") val temporaryExternalReferences: Map<String, String>? = null,
        )
    }
}
