/*
 * Groups the fields of one transaction into a data class. Jackson reads and writes each property
 * under the capitalized key named in its JsonProperty annotation, and kotlinx serialization can
 * also handle the class.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a caller can set only the keys it needs. Only sequenceNo is a
 * var, because it overrides the Transaction property and may be assigned after construction.
 */
@Serializable
data class EBTCashTransaction(
    @JsonProperty("MerchantID")
    val merchantId: String? = null,
    @JsonProperty("TerminalID")
    val terminalId: String? = null,
    @JsonProperty("POSPackageID")
    val posPackageId: String? = null,
    @JsonProperty("SecureDevice")
    val secureDevice: String? = null,
    @JsonProperty("OperatorID")
    val operatorId: String? = null,
    @JsonProperty("UserTrace")
    val userTrace: String? = null,
    @JsonProperty("TranType")
    val tranType: String? = null,
    @JsonProperty("CardType")
    val cardType: String? = null,
    @JsonProperty("TranCode")
    val tranCode: String? = null,
    @JsonProperty("InvoiceNo")
    val invoiceNo: String? = null,
    @JsonProperty("RefNo")
    val refNo: String? = null,
    @Polymorphic
    @JsonProperty("Amount")
    val amount: Amount? = null,
    @JsonProperty("SequenceNo")
    override var sequenceNo: String? = null,
    @JsonProperty("TranDeviceID")
    val tranDeviceId: String? = null,
    @JsonProperty("Account")
    val account: Account? = null
): Transaction
