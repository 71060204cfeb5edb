/*
 * Models the result of a payment transaction as nullable, mutable properties. Each property maps
 * to an XML element through JAXB annotations and can also be encoded with kotlinx.serialization.
 * The nested classes follow the nesting of the XML: additional parameters contain the amount
 * details and the signature data, and the EMV block contains the application information. Every
 * monetary value goes through BigDecimalSerializer, which writes it as text so it is never turned
 * into a floating-point number. Elements missing from the input leave their properties null.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius

import jakarta.xml.bind.annotation.XmlElement
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable
class TransactionResult : BasicResult() {

    @XmlElement(name = "AccountNumber")
    @Serializable
    var accountNumber: String? = null

    @XmlElement(name = "AdditionalParameters")
    var additionalParameters: AdditionalParameters? = null

    /**
     * kotlinx.serialization has no built-in serializer for BigDecimal, so each BigDecimal property
     * names the custom serializer explicitly.
     */
    @XmlElement(name = "AmountApproved")
    @Serializable(with = BigDecimalSerializer::class)
    var amountApproved: BigDecimal? = null

    @XmlElement(name = "AuthorizationCode")
    var authorizationCode: String? = null

    @XmlElement(name = "Cardholder")
    var cardholder: String? = null

    @XmlElement(name = "EMV")
    var emv: Emv? = null

    @XmlElement(name = "EntryMode")
    var entryMode: String? = null

    @XmlElement(name = "ErrorMessage")
    var errorMessage: String? = null

    @XmlElement(name = "PaymentType")
    var paymentType: String? = null

    @XmlElement(name = "ResponseType")
    var responseType: String? = null

    @XmlElement(name = "Token")
    var token: String? = null

    @XmlElement(name = "TransactionDate")
    var transactionDate: String? = null

    @XmlElement(name = "TransactionType")
    var transactionType: String? = null

    @XmlElement(name = "ValidationKey")
    var validationKey: String? = null

    /**
     * The amount details and the signature data sit one level down, under the AdditionalParameters
     * element, not directly on the result.
     */
    @Serializable
    class AdditionalParameters {

        @XmlElement(name = "AmountDetails")
        var amountDetails: AmountDetails? = null

        @XmlElement(name = "SignatureData")
        var signatureData: String? = null

        companion object {

            private const val serialVersionUID = -4477994367965423083L
        }
    }

    @Serializable
    class AmountDetails {

        /**
         * Each amount here stays null when its element is absent, so a missing tip stays null and
         * is not read as zero.
         */
        @XmlElement(name = "Cashback")
        @Serializable(with = BigDecimalSerializer::class)
        var cashback: BigDecimal? = null

        @XmlElement(name = "Donation")
        @Serializable(with = BigDecimalSerializer::class)
        var donation: BigDecimal? = null

        @XmlElement(name = "Surcharge")
        @Serializable(with = BigDecimalSerializer::class)
        var surcharge: BigDecimal? = null

        @XmlElement(name = "UserTip")
        @Serializable(with = BigDecimalSerializer::class)
        var userTip: BigDecimal? = null

        companion object {

            private const val serialVersionUID = 336152618622754064L
        }
    }

    @Serializable
    class Emv {

        @XmlElement(name = "ApplicationInformation")
        var applicationInformation: EmvApplicationInformation? = null

        @XmlElement(name = "AuthorizationResponseCode")
        var authorizationResponseCode: String? = null

        @XmlElement(name = "PINStatement")
        var pinStatement: String? = null

        // Bound and serialized only, no accessors
        @XmlElement(name = "PosEntryMode")
        private var posEntryMode: String? = null

        companion object {

            private const val serialVersionUID = -974704632812799313L
        }
    }

    /**
     * The EMV application fields are kept as raw strings with no parsing or validation.
     */
    @Serializable
    class EmvApplicationInformation {

        @XmlElement(name = "Aid")
        var aid: String? = null

        @XmlElement(name = "ApplicationInterchangeProfile")
        var applicationInterchangeProfile: String? = null

        @XmlElement(name = "ApplicationLabel")
        var applicationLabel: String? = null

        @XmlElement(name = "ApplicationTransactionCounter")
        var applicationTransactionCounter: String? = null

        @XmlElement(name = "ApplicationVersionNumber")
        var applicationVersionNumber: String? = null
    }

    object BigDecimalSerializer : KSerializer<BigDecimal> {

        /**
         * The STRING kind makes formats such as JSON write the value as a quoted string, so 12.50
         * is written as "12.50" and keeps its scale.
         */
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("BigDecimal", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: BigDecimal) {
            // toString may use scientific notation, for example "1E+3" for BigDecimal("1E+3"). The
            // string constructor in deserialize accepts that form, so both the value and the scale
            // survive the round trip.
            encoder.encodeString(value.toString())
        }

        /**
         * Text that is not a valid decimal makes the BigDecimal constructor throw
         * NumberFormatException.
         */
        override fun deserialize(decoder: Decoder): BigDecimal = BigDecimal(decoder.decodeString())
    }
}
