/*
 * Maps an XML reply with root element "xmp" onto Kotlin data classes through JAXB field binding,
 * holding an optional error block and an optional response block. Response values stay raw
 * strings, and the ExtData text is split into a map on demand by the companion's parser.
 */
package net.selsania.korona.pos.payment.device.dejavoo

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAnyElement
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlMixed
import javax.xml.bind.annotation.XmlRootElement

/**
 * Field access lets JAXB bind straight to the backing fields of these read-only properties.
 */
@XmlRootElement(name = "xmp")
@XmlAccessorType(XmlAccessType.FIELD)
data class TransactionResponse(
    @XmlElement(name = "error")
    val error: Error?,
    @XmlElement(name = "response")
    val response: Response?
) {

    /**
     * The message text sits as mixed content next to the code element, so it arrives as a list of
     * pieces rather than one string.
     */
    @XmlRootElement(name = "error")
    @XmlAccessorType(XmlAccessType.FIELD)
    data class Error(
        @XmlElement(name = "code")
        val code: String?,
        @XmlAnyElement
        @XmlMixed
        val errorMessage: List<String>?
    )

    /**
     * No value here is converted: amounts, flags and codes all remain text for callers to
     * interpret.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    data class Response(
        @XmlElement(name = "AuthCode")
        val authCode: String?,
        @XmlElement(name = "CardToken")
        val cardToken: String?,
        @XmlElement(name = "CardType")
        val cardType: String?,
        @XmlElement(name = "CashBack")
        val cashBack: String?,
        @XmlElement(name = "CashBackString")
        val cashBackString: String?,
        @XmlElement(name = "CVMResult")
        val cvmResult: String?,
        @XmlElement(name = "EMVData")
        val emvData: String?,
        @XmlElement(name = "ExtData")
        val extData: String?,
        @XmlElement(name = "HostSpecific")
        val hostSpecific: String?,
        @XmlElement(name = "InvNum")
        val invNum: String?,
        @XmlElement(name = "Last4")
        val last4: String?,
        @XmlElement(name = "MerchantId")
        val merchantId: String?,
        @XmlElement(name = "MerchantName")
        val merchantName: String?,
        @XmlElement(name = "Message")
        val message: String?,
        @XmlElement(name = "PaymentType")
        val paymentType: String?,
        @XmlElement(name = "PNRef")
        val pnRef: String?,
        @XmlElement(name = "Records")
        val records: String?,
        @XmlElement(name = "RefId")
        val refId: String?,
        @XmlElement(name = "RegisterId")
        val registerId: String?,
        @XmlElement(name = "RespMSG")
        val respMsg: String?,
        @XmlElement(name = "ResultCode")
        val resultCode: String?,
        @XmlElement(name = "SN")
        val serialNumber: String?,
        @XmlElement(name = "Sign")
        val sign: String?,
        @XmlElement(name = "Token")
        val token: String?,
        @XmlElement(name = "TransNum")
        val transNum: String?,
        @XmlElement(name = "TransType")
        val transType: String?,
        @XmlElement(name = "Voided")
        val voided: String?
    )

    companion object {
        // Parses "key=value,key=value" pairs; entries without '=' are stored under "unknownKey"
        fun parseExtData(text: String?): Map<String, String> {
            // Null input becomes an empty string, which splits to one empty entry, so the result
            // is then {"unknownKey": ""} rather than an empty map.
            return (text ?: "").split(",").associate {
                // A limit of two keeps later '=' signs in the value, so "a=b=c" gives "a" to
                // "b=c".
                val arr = it.split("=", ignoreCase = true, limit = 2)
                // For "Tip=1.00,Sig" the map is {"Tip": "1.00", "unknownKey": "Sig"}; with
                // repeated keys, associate keeps only the last pair.
                when {
                    arr.size > 1 -> arr[0] to arr[1]
                    arr.size == 1 -> "unknownKey" to arr[0]
                    else -> "unknownKey" to "unknownKey"
                }
            }
        }
    }
}
